/*
 * Checks the shared helpers: Draw's menu cycling, random range and distance test, KeyMapper's
 * key-to-bit table, Images' id and slot handling, and TextPager's line breaking. The image and
 * pager cases start the emulated game first with GameRunner.start(); the others call the static
 * helpers alone. TextPager's result is read by reflection on its private text and lineBounds
 * fields.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The rules of the drawing, key and image helpers that every screen leans on. */
public class HelpersTest {

    @Test
    public void cycleWrapsOrStopsAtTheEnds() {
        // Within entries 0 to 5, a fifth argument of 1 moves back and 0 moves forward, as the 2 to
        // 3 case shows; the last flag decides whether passing an end wraps or stops there.
        assertEquals("up from the first entry wraps to the last", 5, Draw.cycle(0, 5, 0, 1, 1, true));
        assertEquals("down from the last entry wraps to the first", 0, Draw.cycle(5, 5, 0, 1, 0, true));
        assertEquals("without wrap it stays at the end", 0, Draw.cycle(0, 5, 0, 1, 1, false));
        assertEquals(5, Draw.cycle(5, 5, 0, 1, 0, false));
        assertEquals(3, Draw.cycle(2, 5, 0, 1, 0, false));
    }

    @Test
    public void randomIncludesBothEnds() {
        boolean[] seen = new boolean[3];
        // With 2000 draws over three values, a value never seen points to an excluded end rather
        // than chance; r - 1 maps 1..3 onto seen[0..2].
        for (int i = 0; i < 2000; i++) {
            int r = Draw.random(1, 3);
            assertTrue(r >= 1 && r <= 3);
            seen[r - 1] = true;
        }
        assertTrue(seen[0] && seen[1] && seen[2]);
    }

    @Test
    public void inRangeWithinAndBeyond() {
        // With a last argument of 0, a gap of exactly 30 counts and 31 does not; with 1 the order
        // of the first two values matters, as 10 then 40 fails while 41 then 10 holds.
        assertTrue(Draw.inRange(10, 40, 30, 0));
        assertFalse(Draw.inRange(10, 41, 30, 0));
        assertFalse(Draw.inRange(10, 40, 30, 1));
        assertTrue(Draw.inRange(41, 10, 30, 1));
    }

    @Test
    public void playerKeysMapToTheGameBits() {
        // Each pair is a raw key code and its expected bit; the joystick codes -1 to -5 share the
        // bits of keys 2, 8, 4, 6 and 5, the soft keys -6 and -7 get bits of their own, and -8
        // maps to 0.
        int[][] keys = {{Canvas.KEY_NUM1, 1}, {Canvas.KEY_NUM3, 2}, {Canvas.KEY_NUM7, 4}, {Canvas.KEY_NUM9, 8},
                {Canvas.KEY_STAR, 16}, {-6, 32}, {-7, 64}, {Canvas.KEY_NUM5, 128}, {-5, 128}, {Canvas.KEY_NUM2, 256},
                {-1, 256}, {Canvas.KEY_NUM4, 512}, {-3, 512}, {Canvas.KEY_NUM6, 1024}, {-4, 1024},
                {Canvas.KEY_NUM8, 2048}, {-2, 2048}, {Canvas.KEY_NUM0, 4096}, {Canvas.KEY_POUND, 8192}, {-8, 0}};
        for (int i = 0; i < keys.length; i++) {
            assertEquals("key " + keys[i][0], keys[i][1], KeyMapper.map(keys[i][0]));
        }
    }

    @Test
    public void imageIdsAndSlots() throws Exception {
        GameRunner.start();
        int id = Images.load("tongqian");
        assertNotNull(Images.sprites[id]);
        // A leading slash and a .png suffix still give back the same id, so load treats both
        // spellings as one name.
        assertEquals("a loaded name keeps its id", id, Images.load("/tongqian.png"));
        Images.unload(-1);
        assertNotNull("releasing -1 touches no slot", Images.sprites[id]);
        // load hands back an id for logo1 without failing; only prepare throws for it.
        int missing = Images.load("logo1");
        try {
            Images.prepare(missing);
            fail("a missing image must fail, which ends the logo step");
        } catch (Exception expected) {
        }
        Images.unload(missing);
        Images.unload(id);
    }

    @Test
    public void textPagerBreaksAtMarkersKeepsWordsAndTakesEmptyText() throws Exception {
        GameRunner.start();
        TextPager pager = new TextPager();
        pager.setFont(GameConstants.FONT);
        // The width fits "aaaa Hel" plus 5 pixels, so "aaaa Hello" cannot fit on one line and has
        // to break.
        pager.setSize(GameConstants.FONT.stringWidth("aaaa Hel") + 5, 100);
        // The leading %n yields an empty first line and %p ends "ab" so "cd" starts anew; the
        // markers fall outside every bound pair.
        pager.setText("%n%ab%p%cd");
        assertEquals("a leading line break, then a page break", "|ab|cd|", lines(pager));
        pager.setText("aaaa Hello");
        assertEquals("a capitalised word goes whole onto the next line", "aaaa |Hello|", lines(pager));
        Graphics g = Image.createImage(176, 208).getGraphics();
        // The clip starts two line pitches (font height plus 2) down and is 20 high, so paint runs
        // with only part of the text visible; painting again after the text is emptied must not
        // throw either.
        g.setClip(0, 2 * (GameConstants.FONT.getHeight() + 2), 176, 20);
        pager.paint(g, 0, 0);
        pager.setText("");
        assertEquals("", lines(pager));
        pager.paint(g, 0, 0);
    }

    /**
     * Joins each start/end pair of lineBounds cut from text, ending every line with "|", so an
     * empty text gives "".
     */
    private static String lines(TextPager pager) throws Exception {
        String text = (String) field(pager, "text");
        int[] bounds = (int[]) field(pager, "lineBounds");
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < bounds.length; i += 2) {
            out.append(text.substring(bounds[i], bounds[i + 1])).append('|');
        }
        return out.toString();
    }

    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
