import javax.microedition.midlet.MIDlet;

/** 更多游戏-链接数据。 */
public final class MoreGamesLink {
    public String description;
    private String url;
    private MIDlet midlet;

    /** Construct a new MoreGamesLink , given target MIDLet */
    public MoreGamesLink(MIDlet ml) {
        midlet = ml;
        // Both texts come from the same SoundPlayer.resource lookup by key.
        description = SoundPlayer.resource("更多游戏_描述");
        url = SoundPlayer.resource("更多游戏_链接地址");
    }

    /** Return true if the more games menu should be displayed. */
    public final boolean isAvailable() {
        // == compares references, so this only matches an empty string that is the same object as
        // the literal.
        if (description == "") {
            return false;
        }

        if (url == "") {
            return false;
        }

        return true;
    }

    /** Method to open the MoreGames link: call MIDLet method platformRequest */
    public final void openLink() {
        try {
            // Any exception from the platform request is ignored, so a failed open has no visible
            // effect.
            midlet.platformRequest(url);
        } catch (Exception e) {
        }
    }
}
