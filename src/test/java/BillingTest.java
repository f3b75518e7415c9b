/*
 * Checks, through the running game, that a purchase request for id 2 leaves soulOrbs unchanged
 * until SoundPlayer.markPaid(2), after which the same request adds 5.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The billing stand-in answers unpaid; only an id a test marks paid runs handleAction(true). */
public class BillingTest {
    private static void payAndWait(int id) {
        GameScreen.pendingAction = id;
        GameScreen.soundPlayer.pay(GameScreen.pendingAction, GameRunner.canvas());
        // The wait ends when the game sets pendingAction back to -1; the extra 300 ms gives the
        // game loop time before the counters are read.
        GameRunner.waitFor("the answer", new GameRunner.Check() {
            public boolean ok() { return GameScreen.pendingAction == -1; }
        }, 5000);
        GameRunner.sleep(300);
    }

    @Test
    public void unpaidChangesNothingAndPaidGivesOnce() {
        GameRunner.start();
        int lives = GameScreen2.soulOrbs;
        payAndWait(2);
        assertEquals(lives, GameScreen2.soulOrbs);
        SoundPlayer.markPaid(2);
        payAndWait(2);
        assertEquals(lives + 5, GameScreen2.soulOrbs);
    }
}
