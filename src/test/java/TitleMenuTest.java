/*
 * Runs the title screens in MicroEmulator through GameRunner; the tests run in name order and
 * share one session started once. Test a checks that the logo step leads to a fully labelled title
 * menu. Help, about, achievements and declining quit each open their own state and must return to
 * state -6. Test f paints the canvas to an image with a more-games link filled in. z confirms quit
 * and must come last because it destroys the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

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
        // previousState is read by reflection; -2 marks the logo step as the state before the
        // title.
        assertEquals("the title follows the logo step", -2, ((Integer) GameRunner.field("previousState")).intValue());
        byte[] options = GameRunner.menuOptions();
        // Without a save there are six options, and each one indexes a non-empty label in
        // GameData.menuLabels.
        assertEquals("no save yet: new game, help, about, achievements, ranking, quit", 6, options.length);
        for (int i = 0; i < options.length; i++) {
            String label = GameData.menuLabels[options[i]];
            assertTrue("entry " + options[i] + " is labelled", label != null && label.length() > 0);
        }
    }

    @Test
    public void b_helpShowsPagedTextAndGoesBack() {
        // Entry 4 opens state 5, whose mainDialog must have more than one page; left soft turns to
        // page 1 and right soft returns to the title.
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
        // Entry 5 opens state 4 with at least one dialog page, and right soft returns to -6.
        GameRunner.chooseTitleEntry(5);
        GameRunner.waitState(4);
        assertTrue(GameScreen.mainDialog.getPageCount() >= 1);
        GameRunner.press(GameRunner.RIGHT_SOFT);
        GameRunner.waitState(-6);
    }

    @Test
    public void d_achievementsShowTableAndGoBack() {
        // Entry 2 opens state 9, and right soft returns to -6.
        GameRunner.chooseTitleEntry(2);
        GameRunner.waitState(9);
        GameRunner.press(GameRunner.RIGHT_SOFT);
        GameRunner.waitState(-6);
    }

    @Test
    public void e_quitAsksAndNoGoesBack() {
        // Entry 6 asks in state -9; right soft declines and returns to -6.
        GameRunner.chooseTitleEntry(6);
        GameRunner.waitState(-9);
        GameRunner.press(GameRunner.RIGHT_SOFT);
        GameRunner.waitState(-6);
    }

    @Test
    public void f_titlePaintsTheMoreGamesIconWhenThePortalOffersMoreGames() throws Exception {
        GameRunner.waitState(-6);
        // The SoundPlayer's private moreGames link and its private url are set by reflection, and
        // the finally block restores both so later tests see the original values.
        Field links = SoundPlayer.class.getDeclaredField("moreGames");
        links.setAccessible(true);
        MoreGamesLink link = (MoreGamesLink) links.get(GameScreen.soundPlayer);
        Field url = MoreGamesLink.class.getDeclaredField("url");
        url.setAccessible(true);
        String description = link.description, address = (String) url.get(link);
        link.description = "Tr\u00f2 ch\u01a1i kh\u00e1c";
        url.set(link, "http://game.example/more");
        try {
            // paint is called directly on an off-screen 176 by 208 image; getRGB reads the single
            // pixel at x 175, y 207, and its colour is compared with the alpha byte masked off.
            Method paint = GameScreen.class.getDeclaredMethod("paint", Graphics.class);
            paint.setAccessible(true);
            Image screen = Image.createImage(176, 208);
            paint.invoke(GameRunner.canvas(), screen.getGraphics());
            int[] corner = new int[1];
            screen.getRGB(corner, 0, 1, 175, 207, 1, 1);
            assertEquals("the icon in the bottom right corner", 0x604020, corner[0] & 0xffffff);
        } finally {
            link.description = description;
            url.set(link, address);
        }
    }

    @Test
    public void z_quitYesExits() {
        // Left soft confirms quit, and GameRunner.destroyed must turn true within 5 seconds;
        // nothing can run after this test.
        GameRunner.chooseTitleEntry(6);
        GameRunner.waitState(-9);
        GameRunner.press(GameRunner.LEFT_SOFT);
        GameRunner.waitFor("the MIDlet to be destroyed", new GameRunner.Check() {
            public boolean ok() { return GameRunner.destroyed(); }
        }, 5000);
    }
}
