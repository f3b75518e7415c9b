import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The start, the logo step and the title menu's own screens, played in MicroEmulator. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleMenuTest {

    @BeforeClass
    public static void startGame() {
        GameRunner.start();
    }

    @Test
    public void a_startsThroughLogoToLabelledTitleMenu() {
        assertEquals("the title follows the logo step", -2, ((Integer) GameRunner.field("previousState")).intValue());
        byte[] options = GameRunner.menuOptions();
        assertEquals("no save yet: new game, help, about, achievements, ranking, quit", 6, options.length);
        for (int i = 0; i < options.length; i++) {
            String label = GameData.menuLabels[options[i]];
            assertTrue("entry " + options[i] + " is labelled", label != null && label.length() > 0);
        }
    }

    @Test
    public void b_helpShowsPagedTextAndGoesBack() {
        GameRunner.chooseTitleEntry(4);
        GameRunner.waitState(5);
        assertTrue("help has several pages", GameScreen.mainDialog.getPageCount() > 1);
        GameRunner.press(GameRunner.LEFT_SOFT);
        GameRunner.waitFor("next help page", new GameRunner.Check() {
            public boolean ok() { return GameScreen.mainDialog.getPage() == 1; }
        }, 5000);
        GameRunner.press(GameRunner.RIGHT_SOFT);
        GameRunner.waitState(-6);
    }

    @Test
    public void c_aboutShowsTextAndGoesBack() {
        GameRunner.chooseTitleEntry(5);
        GameRunner.waitState(4);
        assertTrue(GameScreen.mainDialog.getPageCount() >= 1);
        GameRunner.press(GameRunner.RIGHT_SOFT);
        GameRunner.waitState(-6);
    }

    @Test
    public void d_achievementsShowTableAndGoBack() {
        GameRunner.chooseTitleEntry(2);
        GameRunner.waitState(9);
        GameRunner.press(GameRunner.RIGHT_SOFT);
        GameRunner.waitState(-6);
    }

    @Test
    public void e_quitAsksAndNoGoesBack() {
        GameRunner.chooseTitleEntry(6);
        GameRunner.waitState(-9);
        GameRunner.press(GameRunner.RIGHT_SOFT);
        GameRunner.waitState(-6);
    }

    @Test
    public void z_quitYesExits() {
        GameRunner.chooseTitleEntry(6);
        GameRunner.waitState(-9);
        GameRunner.press(GameRunner.LEFT_SOFT);
        GameRunner.waitFor("the MIDlet to be destroyed", new GameRunner.Check() {
            public boolean ok() { return GameRunner.destroyed(); }
        }, 5000);
    }
}
