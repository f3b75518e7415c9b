import javax.microedition.lcdui.Canvas;

/**
 * Phone key codes to the game's key bits: 1 jump left (1), 2 jump right (3), 4 skill key 7,
 * 8 skill key 9, 16 minimap (*), 32 left soft key, 64 right soft key, 128 attack/confirm (5,
 * fire), 256 up (2), 512 left (4), 1024 right (6), 2048 down (8), 4096 skill key 0, 8192 #.
 */
public final class KeyMapper {

    /** The key bit of keyCode, 0 for keys the game does not use. */
    public static int map(int keyCode) {
        // Each key gives its own power of two, so held keys can be ORed into one mask. Negative
        // codes are raw device codes: -1 to -4 the arrows, -5 fire, -6 and -7 the soft keys. A
        // phone using other codes gets 0 for them.
        switch (keyCode) {
            case Canvas.KEY_NUM1:
                return 1;
            case Canvas.KEY_NUM3:
                return 2;
            case Canvas.KEY_NUM7:
                return 4;
            case Canvas.KEY_NUM9:
                return 8;
            case Canvas.KEY_STAR:
                return 16;
            case -6:
                return 32;
            case -7:
                return 64;
            case Canvas.KEY_NUM5:
            case -5:
                return 128;
            case Canvas.KEY_NUM2:
            case -1:
                return 256;
            case Canvas.KEY_NUM4:
            case -3:
                return 512;
            case Canvas.KEY_NUM6:
            case -4:
                return 1024;
            case Canvas.KEY_NUM8:
            case -2:
                return 2048;
            case Canvas.KEY_NUM0:
                return 4096;
            case Canvas.KEY_POUND:
                return 8192;
            default:
                return 0;
        }
    }
}
