/*
 * Drives the running MIDlet through GameRunner to check the online ranking form, the pause when
 * the canvas is hidden, unpaid shop and revive choices, and the result-screen score upload. The
 * tests run in name order and share one game session. Test a runs before any ranking server
 * exists, so the form shows the error. Tests b and c continue the same play session. Test d starts
 * RankingServer on port 8765, keeps it in the static field and uploads a score, and e reads that
 * score back through the ranking form before stopServer shuts the server down.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.URL;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpServer;

/**
 * The portal as a player meets it in the running MIDlet: the online ranking (title menu 7) with the
 * ranking stand-in on the JAD's address (port 8765) down and up, pausing on hide, purchases that
 * stay unpaid, and the score upload of the result screen.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PortalTest {
    /**
     * Same host, port and path the server in d listens on; ranking() adds the keyword and
     * Shortcode parameters to query it directly.
     */
    private static final String RANK = "http://127.0.0.1:8765/rank";
    /**
     * Null until d starts the server, which is why stopServer checks it first.
     */
    private static HttpServer server;

    @BeforeClass
    public static void startGame() {
        // Started once for the whole class, so each test carries on from whatever screen the
        // previous one left.
        GameRunner.start();
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            // A delay of 0 stops the server at once rather than waiting for open exchanges to
            // finish.
            server.stop(0);
        }
    }

    /** Opens title entry 7 and waits for the ranking form to be filled; returns its text. */
    private static String openRanking() {
        GameRunner.chooseTitleEntry(7);
        // The check waits for a Form that already holds items, not just any Form, so the loop
        // below always has rows to read; it gives up after 10 seconds.
        GameRunner.waitFor("the ranking form", new GameRunner.Check() {
            public boolean ok() {
                return GameRunner.display().getCurrent() instanceof Form && ((Form) GameRunner.display().getCurrent()).size() > 0;
            }
        }, 10000);
        GameRunner.sleep(300);
        Form form = (Form) GameRunner.display().getCurrent();
        // The title is followed by a newline, but the items are joined with no separator, so any
        // later newline, such as the one e expects after a score, has to come from an item's own
        // text.
        StringBuffer text = new StringBuffer(form.getTitle()).append('\n');
        for (int i = 0; i < form.size(); i++) {
            // Every item is cast to StringItem; any other item type in the form would throw
            // ClassCastException here.
            text.append(((StringItem) form.get(i)).getText());
        }
        return text.toString();
    }

    private static void backToTitle() {
        // Leaves the form, waits for state -6 and checks that the game canvas is the current
        // displayable again.
        GameRunner.softCommand();
        GameRunner.waitState(-6);
        assertTrue(GameRunner.display().getCurrent() instanceof GameScreen);
    }

    @Test
    public void a_rankingWithTheServerDownShowsTheErrorAndGoesBack() {
        assertFalse("no more-games texts: no mark on the title", GameScreen.soundPlayer.isPlaying());
        String text = openRanking();
        // No server runs yet, so the form has to contain the same connection error text that
        // SmsQueryClientTest expects from the client.
        assertTrue(text, text.indexOf("K\u1ebft n\u1ed1i kh\u00f4ng th\u00e0nh c\u00f4ng") >= 0);
        backToTitle();
        // The title still answers keys.
        GameRunner.chooseTitleEntry(5);
        // Entry 5 reaching state 4 and right soft returning to -6 shows that the title still
        // handles input after the failed request.
        GameRunner.waitState(4);
        GameRunner.press(GameRunner.RIGHT_SOFT);
        GameRunner.waitState(-6);
    }

    @Test
    public void b_hidingTheWindowPausesAndAKeyResumes() {
        GameRunner.newGame();
        GameScreen canvas = GameRunner.canvas();
        // Showing another Form hides the game canvas; putting the canvas back must leave the game
        // waiting in state 66.
        GameRunner.display().setCurrent(new Form("Cuộc gọi đến"));
        GameRunner.sleep(300);
        GameRunner.display().setCurrent(canvas);
        GameRunner.waitState(66);
        // Sleeping another 300 ms before checking shows that state 66 holds and the game does not
        // resume on its own.
        GameRunner.sleep(300);
        assertEquals("paused, not moving on", 66, GameScreen.currentState);
        // Key 5 resumes, and waitPlayState waits for play state 41 before walks() checks that
        // input moves the hero.
        GameRunner.press(GameRunner.KEY5);
        GameRunner.waitPlayState(41);
        walks();
    }

    /** Play input works: holding right walks the hero. */
    private static void walks() {
        GameRunner.waitPlayInput();
        // posX is sampled before and after 600 ms of holding RIGHT; any increase counts as
        // walking.
        int x = GameState.hero.posX;
        GameRunner.hold(GameRunner.RIGHT, 600);
        assertTrue("the hero walks", GameState.hero.posX > x);
        // The pause gives a tutorial hint time to open; if one is left open, later tests would
        // find play in state 47 instead of 41.
        GameRunner.sleep(400);
        if (GameScreen2.currentState == 47) {
            // Walking reached a tutorial marker; its hint closes with 5.
            GameRunner.press(GameRunner.FIRE);
            GameRunner.waitPlayState(41);
        }
    }

    @Test
    public void c_unpaidShopItemAndReviveLeaveTheGameAsItWas() {
        // Soul orbs and level are recorded first so the test can show that the unpaid attempts
        // change neither.
        int lives = GameScreen2.soulOrbs, level = GameState.hero.level;
        // Left soft leads to play state 0, and 5 then enters the shop at play state -18.
        GameRunner.press(GameRunner.LEFT_SOFT);
        GameRunner.waitPlayState(0);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.waitPlayState(-18);
        // DOWN picks a shop item and left soft tries to buy it; with nothing paid, pendingAction
        // stays -1, the state stays -18 and soulOrbs is unchanged.
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.LEFT_SOFT);
        GameRunner.sleep(500);
        assertEquals(-1, GameScreen.pendingAction);
        assertEquals("still in the shop", -18, GameScreen2.currentState);
        assertEquals(lives, GameScreen2.soulOrbs);
        GameRunner.press(GameRunner.RIGHT_SOFT);
        GameRunner.waitPlayState(41);
        walks();

        // The hero dies (Actor state 6 does just this). Unpaid, revive leaves the death menu as
        // it was and answering; paid, it revives into play.
        GameScreen2.nextState = 42;
        // Forcing nextState to 42 is enough to reach the death menu, with no fight needed.
        GameRunner.waitPlayState(42);
        // Left soft on entry 0 asks for the revive; unpaid, the state stays 42 and the level is
        // unchanged.
        GameRunner.press(GameRunner.LEFT_SOFT);
        GameRunner.sleep(500);
        assertEquals(-1, GameScreen.pendingAction);
        assertEquals("still on the death menu", 42, GameScreen2.currentState);
        assertEquals(level, GameState.hero.level);
        // DOWN moves the private deathChoice byte to 1, which shows the menu still takes keys; UP
        // goes back to entry 0 before the paid try.
        GameRunner.press(GameRunner.DOWN);
        assertEquals(1, ((Byte) GameRunner.field(GameScreen2.class, "deathChoice")).intValue());
        GameRunner.press(GameRunner.UP);
        // Once markPaid(1) has run, the same left soft returns to play state 41 and raises the
        // level by one.
        SoundPlayer.markPaid(1);
        GameRunner.press(GameRunner.LEFT_SOFT);
        GameRunner.waitPlayState(41);
        assertEquals(level + 1, GameState.hero.level);
        walks();
    }

    @Test
    public void d_resultScreenUploadPutsTheScoreOnTheServer() throws Exception {
        // The server starts here on the port RANK names; both the upload below and test e rely on
        // it until stopServer.
        server = RankingServer.start(8765);
        // No stage ends quickly: the chapter's end zone is reached, as GameState.trigger does.
        set("totalPoints", 1234);
        set("uploadedPoints", 0);
        // With totalPoints at 1234 and uploadedPoints at 0, forcing state 51 reaches the result
        // screen directly; the check then waits for the private uploadPhase to read 1.
        GameScreen2.nextState = 51;
        GameRunner.waitFor("the upload prompt", new GameRunner.Check() {
            public boolean ok() { return GameScreen2.currentState == 51 && ((Integer) GameRunner.field(GameScreen2.class, "uploadPhase")) == 1; }
        }, 10000);
        // The value compared is whatever totalPoints holds now, not the 1234 set above.
        final int score = ((Integer) GameRunner.field(GameScreen2.class, "totalPoints")).intValue();
        GameRunner.press(GameRunner.LEFT_SOFT);
        // uploadedPoints must equal the score right after the key press, while the server's copy
        // may arrive later, hence the 5-second poll below.
        assertEquals(score, ((Integer) GameRunner.field(GameScreen2.class, "uploadedPoints")).intValue());
        GameRunner.waitFor("the score on the server", new GameRunner.Check() {
            // ranking() returns an empty string on any failure, so the check keeps polling until
            // the score element appears in the reply.
            public boolean ok() { return ranking().indexOf("<score>" + score + "</score>") >= 0; }
        }, 5000);
        // The rewards, then gate select, then the title.
        GameRunner.press(GameRunner.FIRE);
        // Two presses of 5 step through the rewards, then state 53 is awaited and right soft leads
        // back to -6.
        GameRunner.press(GameRunner.FIRE);
        GameRunner.waitState(53);
        GameRunner.press(GameRunner.RIGHT_SOFT);
        GameRunner.waitState(-6);
    }

    @Test
    public void e_rankingShowsTheUploadedScore() {
        int score = ((Integer) GameRunner.field(GameScreen2.class, "uploadedPoints")).intValue();
        String text = openRanking();
        // uploadedPoints from d is the score the server now holds; the form must show it with a
        // space before it and a newline after it.
        assertTrue(text, text.indexOf(" " + score + "\n") >= 0);
        backToTitle();
    }

    /** The stand-in's current list, read as the game reads it. */
    private static String ranking() {
        try {
            // This is the game's query without a score parameter, so the server only lists what it
            // holds and stores nothing new.
            InputStream in = new URL(RANK + "?keyword=GAME&Shortcode=8765").openStream();
            byte[] bytes = new byte[4096];
            int n = 0;
            // Reads until end of stream or until the 4096-byte buffer is full; once n reaches the
            // length, read is asked for 0 bytes and returns 0, which ends the loop and cuts off a
            // longer reply.
            for (int r; (r = in.read(bytes, n, bytes.length - n)) > 0;) n += r;
            in.close();
            return new String(bytes, 0, n, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void set(String name, int value) {
        try {
            java.lang.reflect.Field f = GameScreen2.class.getDeclaredField(name);
            f.setAccessible(true);
            // setInt with a null target only works on a static int field; any reflection failure
            // becomes an AssertionError that fails the test.
            f.setInt(null, value);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
