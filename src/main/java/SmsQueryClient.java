/*
 * Reads the address, Shortcode and keyword properties at construction and records an error code
 * when one is missing. startQuery and refresh each set busy, clear error and start a worker thread
 * that is handed this client. The static accessors take a client and read or set its private
 * fields. readResponse collects the reply byte by byte and decodes it, and extractTag pulls values
 * out of it, keeping its scan position in searchPos between calls. getRows flattens row 0 of
 * labels and values into twenty display strings.
 */
import java.io.InputStream;

import javax.microedition.io.HttpConnection;

public final class SmsQueryClient {
    private String[] lines;
    private String shortcode;
    private String body;
    private String keyword;
    private String address = null;
    private HttpConnection connection;
    private String tagName;
    /**
     * One row per title line with ten slots each; getRows reads only row 0.
     */
    private String[][] labels;
    private int[][] values;
    private int searchPos;
    private int scoreToUpload;
    /**
     * startQuery clears uploaded and refresh clears ready; both set busy and clear error.
     */
    public boolean uploaded;
    public boolean busy;
    public boolean ready;
    public String error;

    /**
     * Each missing property overwrites error, so the last failed check wins; with no address and
     * no keyword, error ends as "Error 409".
     */
    public SmsQueryClient() {
        address = SoundPlayer.readProperty("address");
        if (address == null) error = "Error 407";
        shortcode = SoundPlayer.readProperty("Shortcode");
        if (shortcode == null) error = "Error 408";
        keyword = SoundPlayer.readProperty("keyword");
        if (keyword == null) error = "Error 409";
    }

    /**
     * Only the first call has an effect. Only titles[0] is kept, and an empty array throws
     * ArrayIndexOutOfBoundsException.
     */
    public final void initLines(String[] titles) {
        if (lines != null) return;
        lines = new String[1];
        lines[0] = titles[0];
        labels = new String[lines.length][10];
        values = new int[lines.length][10];
    }

    /**
     * Stores the score for getScoreToUpload and returns -1 at once, without waiting for the
     * thread.
     */
    public final byte startQuery(int score) {
        uploaded = false;
        busy = true;
        error = null;
        scoreToUpload = score;
        new QueryThread(this, null).start();
        return -1;
    }

    /**
     * Fresh 1x10 arrays drop earlier rows before the thread starts; lines must already exist
     * through initLines, or lines.length throws NullPointerException.
     */
    public final void refresh() {
        ready = false;
        busy = true;
        error = null;
        labels = new String[lines.length][10];
        values = new int[lines.length][10];
        new RankingThread(this, null).start();
    }

    public final String getLine(int n) {
        if (lines == null || n < 0 || n >= lines.length)
            return null;
        return lines[n];
    }

    /**
     * Entry i fills slot 2i with its value as text and slot 2i+1 with its label; a value of zero
     * or less leaves slot 2i null. For example values[0][3] = 150 gives result[6] = "150".
     */
    public final String[] getRows() {
        if (lines == null || 0 > lines.length)
            return null;

        String[] result = new String[20];

        for (int i = 9; i >= 0; i--) {
            if (values[0][i] > 0)
                result[i * 2] = new StringBuffer(String.valueOf(values[0][i])).toString();
            result[i * 2 + 1] = labels[0][i];
        }
        return result;
    }

    public final int getLineCount() {
        if (lines == null) return 0;
        return lines.length;
    }

    /**
     * Returns null with the connection-failure message in error when no connection is set, the
     * stream fails or no byte arrives. On success error is cleared before decoding, so an earlier
     * message is dropped; a decoding failure sets "Mã lỗi" and returns null.
     */
    private String readResponse(String encoding) {
        byte[] buffer = null;
        InputStream in = null;
        int b = -1;
        String result = null;

        if (connection == null) {
            if (error == null) {
                error = "Kết nối không thành công";
            }
            return null;
        }

        try {
            if ((in = connection.openInputStream()) == null) return null;

            // The first byte creates the buffer; an empty stream leaves it null, which is handled
            // below.
            if ((b = in.read()) != -1) {
                buffer = new byte[1];
                buffer[0] = (byte) b;
            }

            // Each further byte copies the whole buffer into a new array one byte longer, so an
            // n-byte reply allocates n arrays.
            do {
                if ((b = in.read()) != -1) {
                    byte[] temp = buffer;
                    buffer = new byte[buffer.length + 1];
                    System.arraycopy(temp, 0, buffer, 0, temp.length);
                    buffer[temp.length] = (byte) b;
                }

            } while (b != -1);

        } catch (Exception e) {
            if (error == null) error = "Kết nối không thành công";
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception e) {
            }
        }

        if (buffer == null) {
            if (error == null) error = "Kết nối không thành công";
            return null;
        }

        // Error is cleared here, after the read has succeeded.
        error = null;
        try {
            result = new String(buffer, encoding);
        } catch (Exception e) {
            if (error == null) error = "Mã lỗi";
        }
        return result;
    }

    /**
     * Scanning resumes from searchPos, so repeated calls walk through successive occurrences of
     * the tag, and a miss, or an open tag with no close tag, resets it to 0.
     */
    private String extractTag(String xml, String tag) {
        String openTag = null;

        String closeTag = null;
        int end = 0;

        if (xml == null || tag == null) {
            return null;
        }

        openTag = new StringBuffer("<").append(tag).append(">").toString();

        // Example: with "<s>1</s><s>2</s>" and tag s, the first call finds "<s>" at 0 and returns
        // "1", leaving searchPos at 3. The next call finds "<s>" at 8 and returns "2", and a third
        // call misses, resets searchPos to 0 and returns null.
        if ((searchPos = xml.indexOf(openTag, searchPos)) < 0) {
            searchPos = 0;
            return null;
        }

        searchPos += openTag.length();

        closeTag = new StringBuffer("</").append(tag).append(">").toString();

        end = xml.indexOf(closeTag, searchPos);
        if (end < 0) {
            searchPos = 0;
            return null;
        }
        // searchPos is left at the start of the content, not past the close tag; the next search
        // still moves on because it looks for the next open tag.
        return xml.substring(searchPos, end).trim();
    }

    public static void setBody(SmsQueryClient client, String body) {
        client.body = body;
    }

    public static void setConnection(SmsQueryClient client, HttpConnection connection) {
        client.connection = connection;
    }

    public static String getAddress(SmsQueryClient client) {
        return client.address;
    }

    public static HttpConnection getConnection(SmsQueryClient client) {
        return client.connection;
    }

    /**
     * Decodes the whole reply as UTF-8, with the null and error cases of readResponse.
     */
    public static String readUtf8(SmsQueryClient client) {
        return client.readResponse("UTF-8");
    }

    public static void setTagName(SmsQueryClient client, String tag) {
        client.tagName = tag;
    }

    public static String getTagName(SmsQueryClient client) {
        return client.tagName;
    }

    /**
     * Resets searchPos so the first occurrence is found; lookupTag leaves it as it is and so
     * returns the following occurrences.
     */
    public static String findTag(SmsQueryClient client, String xml, String tag) {
        client.searchPos = 0;
        return client.extractTag(xml, tag);
    }

    public static String getBody(SmsQueryClient client) {
        return client.body;
    }

    public static String lookupTag(SmsQueryClient client, String xml, String tag) {
        return client.extractTag(xml, tag);
    }

    public static String[][] getLabels(SmsQueryClient client) {
        return client.labels;
    }

    public static int[][] getValues(SmsQueryClient client) {
        return client.values;
    }

    public static String getShortcode(SmsQueryClient client) {
        return client.shortcode;
    }

    public static String getKeyword(SmsQueryClient client) {
        return client.keyword;
    }

    public static int getScoreToUpload(SmsQueryClient client) {
        return client.scoreToUpload;
    }
}
