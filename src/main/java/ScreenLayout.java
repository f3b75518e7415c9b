/**
 * Holds layout values in static fields only, so each construction overwrites them: the size table
 * gets 176 by 208 in slots 2 and 3, and panelWidth becomes 144.
 */
public final class ScreenLayout {
    private static int[] sizes;
    public static int offsetX;
    public static int offsetY;
    public static int panelWidth;
    public static int lastShiftX;

    public ScreenLayout(GameState game) {
        sizes = new int[4];
        sizes[2] = 176;
        sizes[3] = 208;
        panelWidth = 144;
    }
}
