import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

/**
 * Stands in for the publisher portal's front object (lost): application properties, the online
 * ranking (through SmsQueryClient, for real), more games (MoreGamesLink) and SMS billing. Billing
 * sends nothing and answers unpaid. The ranking is an lcdui Form; the canvas waits in state 54,
 * which hideNotify keeps out of the pause screen.
 */
public final class SoundPlayer implements CommandListener, Runnable {
    private static MIDlet midlet;
    private static boolean[] paid = new boolean[16];
    private Display display;
    private Displayable canvas;
    private SmsQueryClient client;
    private MoreGamesLink moreGames;
    private Form form;

    /** Screen size, soft-key codes and mode are the portal's own screens' and not needed here. */
    public SoundPlayer(MIDlet ml, Display screenDisplay, int width, int height, int leftKey, int rightKey,
            int mode) {
        midlet = ml;
        display = screenDisplay;
        client = new SmsQueryClient();
        moreGames = new MoreGamesLink(ml);
    }

    public final void initLines(String[] titles) {
        client.initLines(titles);
    }

    public static String readProperty(String key) {
        return midlet.getAppProperty(key);
    }

    /**
     * The more-games texts: a key=value line of the MIDlet's UTF-8 resource /portal.txt (Chinese
     * keys cannot be JAD keys). The shipped jar has none, so a missing one is the literal "".
     */
    public static String resource(String key) {
        String prefix = key + "=";
        String text;
        int at;

        try {
            InputStream in = midlet.getClass().getResourceAsStream("/portal.txt");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (int b = in.read(); b != -1; b = in.read()) {
                bytes.write(b);
            }
            in.close();
            text = "\n" + new String(bytes.toByteArray(), "UTF-8") + "\n";
            at = text.indexOf("\n" + prefix) + 1 + prefix.length();
            if (at > prefix.length()) {
                return text.substring(at, text.indexOf('\n', at)).trim();
            }
        } catch (Exception e) {
        }
        return "";
    }

    /** Title menu 7: the online ranking; "trở về" goes back to the title. */
    public final void stop() {
        canvas = display.getCurrent();
        form = new Form(client.getLine(0));
        form.addCommand(new Command("tr\u1edf v\u1ec1", Command.BACK, 1));
        form.setCommandListener(this);
        client.refresh();
        new Thread(this).start();
        GameScreen.nextState = 54;
        display.setCurrent(form);
    }

    /** Fills the form once the RankingThread has finished. */
    public final void run() {
        Form shown = form;
        String[] rows;

        while (client.busy) {
            try {
                Thread.sleep(100L);
            } catch (Exception e) {
            }
        }

        if (client.error != null) {
            shown.append(client.error);
            return;
        }

        rows = client.getRows();
        for (int i = 0; i < 10 && rows[i * 2 + 1] != null; i++) {
            shown.append(new StringBuffer().append(i + 1).append(". ").append(rows[i * 2 + 1])
                    .append("  ").append(rows[i * 2] == null ? "0" : rows[i * 2]).append('\n').toString());
        }
    }

    /** The key that opened the list was released on the form, so the canvas's keys are cleared. */
    public final void commandAction(Command command, Displayable displayable) {
        GameScreen.clearKeys();
        GameScreen.nextState = -6;
        display.setCurrent(canvas);
    }

    /** More games are offered when both texts exist. */
    public final boolean isPlaying() {
        return moreGames.isAvailable();
    }

    public final void restart() {
        moreGames.openLink();
    }

    public final boolean isPaid(int id) {
        return paid[id];
    }

    /** Only tests call this; nothing in the game marks a purchase as paid. */
    static void markPaid(int id) {
        paid[id] = true;
    }

    /**
     * Sends no SMS: the answer is isPaid(id), handed to canvas.handleAction on the event thread
     * that runs the canvas's paint (Display.callSerially).
     */
    public final void pay(int id, final GameScreen canvas) {
        final boolean confirm = isPaid(id);
        display.callSerially(new Runnable() {
            public void run() {
                canvas.handleAction(confirm);
            }
        });
    }

    /** Uploads the score through SmsQueryClient; nobody waits for the answer. */
    public final void saveProgress(int score) {
        client.startQuery(score);
    }
}
