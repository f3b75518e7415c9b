/*
 * Tests SmsQueryClient without a phone. Before each test, setUp installs a proxy MicroEmulator
 * whose getAppProperty reads the static properties table, and it constructs a SoundPlayer around
 * an empty MIDlet. client() fills the three properties and builds a client, and await polls its
 * busy flag until the request finishes. The tests cover upload followed by ranking order against
 * RankingServer, a port with nothing listening, and the error code for each missing property.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

import com.sun.net.httpserver.HttpServer;

/** Score upload and online ranking through SmsQueryClient; the JAD properties come from a fake emulator. */
public class SmsQueryClientTest {
    /**
     * The table is shared by the proxy and client(), and its entries persist between tests, so
     * each test sets the keys it needs.
     */
    private static final Hashtable<String, String> properties = new Hashtable<String, String>();

    @Before
    public void setUp() {
        // Only getAppProperty gives an answer; every other call on this fake emulator returns
        // null.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { MicroEmulator.class }, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return method.getName().equals("getAppProperty") ? properties.get(args[0]) : null;
                    }
                }));
        // A SoundPlayer is constructed before each test with an empty MIDlet and the numbers 176,
        // 208, -6, -7 and 0; the instance is not stored here.
        new SoundPlayer(new MIDlet() {
            protected void startApp() {
            }

            protected void pauseApp() {
            }

            protected void destroyApp(boolean unconditional) {
            }
        }, null, 176, 208, -6, -7, 0);
    }

    private static SmsQueryClient client(String address) {
        properties.put("address", address);
        properties.put("Shortcode", "8765");
        properties.put("keyword", "GAME");
        SmsQueryClient client = new SmsQueryClient();
        client.initLines(new String[] { "Danh s\u00e1ch x\u1ebfp h\u1ea1ng" });
        return client;
    }

    private static void await(SmsQueryClient client) throws InterruptedException {
        // Polls every 25 ms up to 200 times, about five seconds, then fails if the request is
        // still running.
        for (int i = 0; client.busy && i < 200; i++) Thread.sleep(25);
        assertFalse("request still running", client.busy);
    }

    @Test
    public void uploadedScoresComeBackBestFirst() throws Exception {
        HttpServer server = RankingServer.start(0);
        try {
            SmsQueryClient client = client("http://127.0.0.1:" + server.getAddress().getPort() + "/rank");
            // Uploaded in the order 50, 120, 7; the server inserts each one at its sorted place,
            // so the list reads 120, 50, 7.
            int[] scores = { 50, 120, 7 };
            for (int i = 0; i < scores.length; i++) {
                client.startQuery(scores[i]);
                await(client);
                assertNull(client.error);
                assertTrue(client.uploaded);
            }
            client.refresh();
            await(client);
            assertTrue(client.ready);
            // The even indexes hold the scores, best first, and rows 1 and 5 must not be empty;
            // with only three entries, rows[7] is null.
            String[] rows = client.getRows();
            assertEquals("120", rows[0]);
            assertEquals("50", rows[2]);
            assertEquals("7", rows[4]);
            assertTrue(rows[1].length() > 0 && rows[5].length() > 0);
            assertNull(rows[7]);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void noServerGivesTheConnectionError() throws Exception {
        // Binding port 0 and then closing the socket yields a port with nothing listening, so the
        // connection fails.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        SmsQueryClient client = client("http://127.0.0.1:" + port + "/rank");
        client.refresh();
        await(client);
        assertFalse(client.ready);
        assertEquals("K\u1ebft n\u1ed1i kh\u00f4ng th\u00e0nh c\u00f4ng", client.error);
        // A failed upload leaves uploaded false and sets the same error as the failed refresh.
        client.startQuery(5);
        await(client);
        assertFalse(client.uploaded);
        assertEquals("K\u1ebft n\u1ed1i kh\u00f4ng th\u00e0nh c\u00f4ng", client.error);
    }

    @Test
    public void eachMissingPropertyHasItsError() {
        String[] keys = { "address", "Shortcode", "keyword" };
        for (int i = 0; i < keys.length; i++) {
            // client() puts all three properties back each round before one is removed, so a new
            // client reports Error 407 without address, 408 without Shortcode and 409 without
            // keyword.
            client("http://127.0.0.1/rank");
            properties.remove(keys[i]);
            assertEquals("Error " + (407 + i), new SmsQueryClient().error);
        }
    }
}
