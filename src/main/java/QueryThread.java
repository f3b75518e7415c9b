/**
 * SmsQueryClient's worker for startQuery(n): uploads n as the score together with keyword and
 * Shortcode; uploaded tells that the server took it. busy is cleared last.
 */
final class QueryThread extends Thread {
    private SmsQueryClient client;

    QueryThread(SmsQueryClient client, Object unused) {
        this.client = client;
    }

    public final void run() {
        SmsQueryClient.setBody(client, new StringBuffer("keyword=").append(SmsQueryClient.getKeyword(client))
                .append("&Shortcode=").append(SmsQueryClient.getShortcode(client))
                .append("&score=").append(SmsQueryClient.getScoreToUpload(client)).toString());
        RankingThread.request(client);
        // Set before busy is cleared, so whoever waits for busy to drop reads a final uploaded.
        client.uploaded = client.error == null;
        client.busy = false;
    }
}
