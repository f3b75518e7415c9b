import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static helpers: random numbers, range tests, menu cycling, array fills, the dialog and text
 * drawing used by every screen, and the screen fade and flash that end each GameScreen2 paint.
 */
public final class Draw {
    private static final Random rnd = new Random();
    /** The Graphics of the last draw call, for resetClip and flush. */
    private static Graphics lastGraphics;
    /**
     * Sixteen screen-wide rows, allocated on the first fade and reused after that.
     */
    private static int[] shade;

    /** flush paints the screen white once. */
    public static boolean flash;
    /** flush darkens the screen step by step until fadeAlpha is 250. */
    public static boolean fadeOut;
    /** Set by flush when a fade-out ends; holds until the next flush. */
    public static boolean fadeDone;
    public static int fadeAlpha;

    /**
     * min..max inclusive. max below min gives a range of 0 or less, and a range of 0 throws
     * ArithmeticException.
     */
    public static int random(int min, int max) {
        // The remainder lies in -(n-1)..n-1 and abs folds it to 0..n-1. Example: random(-6, 6) has
        // n 13 and gives -6..6.
        return min + Math.abs(rnd.nextInt() % (max - min + 1));
    }

    /** mode 0: a and b at most range apart; mode 1: more than range apart. */
    public static boolean inRange(int a, int b, int range, int mode) {
        if (mode == 0) {
            return Math.abs(a - b) <= range;
        }
        return Math.abs(a - b) > range;
    }

    /**
     * Steps v by step, down for dir 1 and up for dir 0. Past min or max it wraps to the other end
     * when wrap is set, otherwise it stays at the end.
     */
    public static int cycle(int v, int max, int min, int step, int dir, boolean wrap) {
        // dir 1 steps down and any other value steps up.
        v = dir == 1 ? v - step : v + step;
        if (v < min) {
            return wrap ? max : min;
        }
        if (v > max) {
            return wrap ? min : max;
        }
        return v;
    }

    /** Moves cur toward target by at most step. */
    public static int approach(int cur, int target, int step) {
        if (Math.abs(target - cur) <= step) {
            return target;
        }
        return cur < target ? cur + step : cur - step;
    }

    public static byte[] fill(byte[] a, int value) {
        if (a != null) {
            for (int i = 0; i < a.length; i++) {
                a[i] = (byte) value;
            }
        }
        return a;
    }

    public static short[] fill(short[] a, int value) {
        if (a != null) {
            for (int i = 0; i < a.length; i++) {
                a[i] = (short) value;
            }
        }
        return a;
    }

    public static int[] fill(int[] a, int value) {
        if (a != null) {
            for (int i = 0; i < a.length; i++) {
                a[i] = value;
            }
        }
        return a;
    }

    public static void fillRect(Graphics g, int rgb, int x, int y, int w, int h) {
        lastGraphics = g;
        g.setColor(rgb);
        g.fillRect(x, y, w, h);
    }

    /** Dialog backdrop: filled with fill, a border-px frame in edge, a 1-px outline in outer. */
    public static void drawFrame(Graphics g, int x, int y, int w, int h, int border, int outer, int fill,
            int edge) {
        lastGraphics = g;
        g.setColor(edge);
        g.fillRect(x, y, w, h);
        g.setColor(fill);
        // The fill is inset by border on every side, which leaves the edge colour as the frame.
        g.fillRect(x + border, y + border, w - (border << 1), h - (border << 1));
        g.setColor(outer);
        g.drawRect(x, y, w - 1, h - 1);
    }

    /** s in rgb, outlined in outlineRgb. */
    public static void drawText(Graphics g, String s, int x, int y, int anchor, int rgb, int outlineRgb) {
        lastGraphics = g;
        g.setColor(outlineRgb);
        // The four one-pixel offsets in outlineRgb form the outline, and the text is drawn over
        // them last.
        g.drawString(s, x - 1, y, anchor);
        g.drawString(s, x + 1, y, anchor);
        g.drawString(s, x, y - 1, anchor);
        g.drawString(s, x, y + 1, anchor);
        g.setColor(rgb);
        g.drawString(s, x, y, anchor);
    }

    /** The (sx, sy, w, h) part of img at (x, y); nothing for a missing image or an empty part. */
    public static void drawRegion(Graphics g, Image img, int x, int y, int sx, int sy, int w, int h) {
        lastGraphics = g;
        if (img == null || w <= 0 || h <= 0) {
            return;
        }
        // The clip limits the whole image to the one cell; the full-screen clip is restored
        // afterwards.
        g.setClip(x, y, w, h);
        g.drawImage(img, x - sx, y - sy, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, 176, 208);
    }

    /**
     * The decimal digits of value from a strip of cw x ch digit cells (digit d at d * cw), left to
     * right from (x, y), gap pixels apart.
     */
    public static void drawNumber(Graphics g, Image digits, int value, int gap, int x, int y, int cw, int ch) {
        String s = String.valueOf(value);
        for (int i = 0; i < s.length(); i++) {
            // Example: 42 with cw 8 and gap 1 draws cell 4 (source x 32) at x and cell 2 (source x
            // 16) at x+9.
            drawRegion(g, digits, x + i * (cw + gap), y, (s.charAt(i) - '0') * cw, 0, cw, ch);
        }
    }

    /** A bar: bg, an outline in frame, and value/max of the width in fill. */
    public static void drawProgress(Graphics g, int x, int y, int w, int h, int bg, int frame, int fill,
            int value, int max) {
        fillRect(g, bg, x, y, w, h);
        if (max > 0) {
            g.setColor(fill);
            // Values above max fill the whole bar. Example: 30 of 60 on a 40-px bar fills 20 px.
            g.fillRect(x, y, Math.min(value, max) * w / max, h);
        }
        g.setColor(frame);
        g.drawRect(x, y, w, h);
    }

    public static void resetClip() {
        // Needs an earlier draw call to have set lastGraphics.
        lastGraphics.setClip(0, 0, 176, 208);
    }

    /**
     * End of a GameScreen2 paint: the fade-out and flash. A fade-out takes ten paints to reach
     * fadeAlpha 250, then fadeDone holds until the next paint, which is black too.
     */
    public static void flush() {
        Graphics g = lastGraphics;
        // This runs before the fade step, so the paint after a finished fade-out is black.
        if (fadeDone) {
            fadeDone = false;
            fadeAlpha = 0;
            g.setColor(0);
            g.fillRect(0, 0, 176, 208);
        }
        if (flash) {
            flash = false;
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, 176, 208);
        }
        if (fadeOut) {
            // 25 per paint reaches 250 on the tenth paint.
            fadeAlpha = Math.min(250, fadeAlpha + 25);
            if (shade == null) {
                shade = new int[176 * 16];
            }
            fill(shade, fadeAlpha << 24);
            // Thirteen strips of 16 rows cover the 208-px screen.
            for (int y = 0; y < 208; y += 16) {
                g.drawRGB(shade, 0, 176, 0, y, 176, 16, true);
            }
            if (fadeAlpha == 250) {
                fadeOut = false;
                fadeDone = true;
            }
        }
    }

    /** After a camera jump; nothing is cached here. */
    public static void refresh() {
    }
}
