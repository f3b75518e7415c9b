import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.util.Vector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the publisher's ranking server (the JAD's address property), on the PC, never
 * loaded by the MIDlet. GET /rank?keyword=K&Shortcode=S[&score=N] stores N (in memory) and answers
 * the ten best as UTF-8: <rank><item><name>..</name><score>..</score></item>..</rank>, or
 * <rank><error>..</error></rank>. Usage: java -cp target/classes RankingServer [port], port 8765.
 */
public final class RankingServer implements HttpHandler {
    private final Vector<int[]> scores = new Vector<int[]>();

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
    }

    public static HttpServer start(int port) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/rank", new RankingServer());
        server.start();
        return server;
    }

    public synchronized void handle(HttpExchange exchange) throws java.io.IOException {
        String query = exchange.getRequestURI().getRawQuery();
        StringBuffer reply = new StringBuffer("<rank>");
        String score = null;

        if (query != null) {
            String[] pairs = query.split("&");
            for (int i = 0; i < pairs.length; i++) {
                if (pairs[i].startsWith("score=")) score = pairs[i].substring(6);
            }
        }

        try {
            if (score != null) {
                // Sorted insert, best first; the label is the upload's number.
                int value = Integer.parseInt(score);
                int at = 0;
                while (at < scores.size() && scores.elementAt(at)[0] >= value) at++;
                scores.insertElementAt(new int[] { value, scores.size() + 1 }, at);
            }
            for (int i = 0; i < 10 && i < scores.size(); i++) {
                int[] entry = scores.elementAt(i);
                reply.append("<item><name>Ng\u01b0\u1eddi ch\u01a1i ").append(entry[1])
                        .append("</name><score>").append(entry[0]).append("</score></item>");
            }
        } catch (NumberFormatException e) {
            reply.append("<error>Sai \u0111i\u1ec3m: ").append(score).append("</error>");
        }

        byte[] bytes = reply.append("</rank>").toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
