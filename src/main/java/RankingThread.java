import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * SmsQueryClient's worker for refresh(): asks the address property for the ten best scores and
 * fills line 0 of labels and values, or leaves an error text. busy is cleared last.
 */
final class RankingThread extends Thread {
    private SmsQueryClient client;

    RankingThread(SmsQueryClient client, Object unused) {
        this.client = client;
    }

    public final void run() {
        String reply;
        String name;
        String[][] labels;
        int[][] values;

        SmsQueryClient.setBody(client, new StringBuffer("keyword=").append(SmsQueryClient.getKeyword(client))
                .append("&Shortcode=").append(SmsQueryClient.getShortcode(client)).toString());
        reply = request(client);

        if (reply != null) {
            labels = SmsQueryClient.getLabels(client);
            values = SmsQueryClient.getValues(client);
            try {
                // A reply is <name>label</name><score>value</score> up to ten times; a miss on
                // name ends the list.
                for (int i = 0; i < 10; i++) {
                    name = SmsQueryClient.lookupTag(client, reply, "name");
                    if (name == null) break;
                    labels[0][i] = name;
                    // A missing or non-numeric score throws here. Entries already filled stay, and
                    // the error is set.
                    values[0][i] = Integer.parseInt(SmsQueryClient.lookupTag(client, reply, "score"));
                }
            } catch (Exception e) {
                client.error = "M\u00e3 l\u1ed7i";
            }
        }

        // ready is false when the request or the parse failed. busy goes last so a poller sees the
        // final ready and error.
        client.ready = client.error == null;
        client.busy = false;
    }

    /**
     * GET address?body and the UTF-8 reply, or null with error set. An <error>text</error> in the
     * reply becomes the error and the result is null.
     */
    static String request(SmsQueryClient client) {
        String reply;
        String errorText;

        // Cleared first so a failed open leaves no earlier connection for readUtf8 to read.
        SmsQueryClient.setConnection(client, null);
        try {
            SmsQueryClient.setConnection(client, (HttpConnection) Connector.open(new StringBuffer(SmsQueryClient.getAddress(client))
                    .append('?').append(SmsQueryClient.getBody(client)).toString()));
        } catch (Exception e) {
        }

        // With no connection readUtf8 sets the client's "no connection" error.
        reply = SmsQueryClient.readUtf8(client);
        try {
            // With no connection this throws and is ignored.
            SmsQueryClient.getConnection(client).close();
        } catch (Exception e) {
        }
        SmsQueryClient.setConnection(client, null);

        // An error tag in the reply wins over the rest of its content.
        errorText = SmsQueryClient.findTag(client, reply, "error");
        if (errorText != null) {
            client.error = errorText;
            return null;
        }
        return reply;
    }
}
