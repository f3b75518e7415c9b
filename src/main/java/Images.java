import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * The image store. load gives each resource name an id, which indexes sprites; a name that could
 * not be loaded keeps its id with a null image.
 */
public final class Images {
    public static Image[] sprites = new Image[128];
    private static String[] names = new String[128];
    /** Last index of the preload list that state -4 walks; the game has no preload list. */
    public static int lastPreloadIndex = -1;

    public Images() {
    }

    /** "ui0", "ui0.png" and "/ui0.png" all name /ui0.png. The same name gives the same id. */
    public static int load(String name) {
        if (!name.startsWith("/")) {
            name = "/" + name;
        }
        // Any dot counts as an extension, so "a.b" stays as it is.
        if (name.indexOf('.') < 0) {
            name = name + ".png";
        }
        int id = -1;
        // Scanning downward, an equal name wins; otherwise id ends on the lowest free slot. With
        // all 128 slots held by other names, id stays -1 and names[id] throws.
        for (int i = names.length - 1; i >= 0; i--) {
            if (names[i] == null) {
                id = i;
            } else if (names[i].equals(name)) {
                id = i;
                break;
            }
        }
        names[id] = name;
        // A known name is not loaded again. A failed load leaves null for prepare or reloadMissing
        // to retry.
        if (sprites[id] == null) {
            try {
                sprites[id] = Image.createImage(name);
            } catch (Exception e) {
                System.out.println("no image " + name);
            }
        }
        return id;
    }

    /** Loads the image of id once more if it is missing; throws if it still can't be had. */
    public static void prepare(int id) throws IOException {
        if (sprites[id] == null) {
            sprites[id] = Image.createImage(names[id]);
        }
    }

    /** Retries every name whose image is missing. */
    public static void reloadMissing() {
        for (int i = 0; i < names.length; i++) {
            if (names[i] != null && sprites[i] == null) {
                try {
                    sprites[i] = Image.createImage(names[i]);
                } catch (Exception e) {
                }
            }
        }
    }

    public static void unload(int id) {
        // Negative ids are ignored.
        if (id >= 0) {
            sprites[id] = null;
            names[id] = null;
        }
    }

    public static void unloadAll() {
        for (int i = 0; i < names.length; i++) {
            unload(i);
        }
    }

    /** Empties the store, so ids are given out from 0 again. */
    public static void reset() {
        unloadAll();
    }

    public static void loadStep(int i) {
    }
}
