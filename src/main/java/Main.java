/*
 * Creates the MIDlet's screen: it gets the Display, builds the GameScreen canvas, puts a shared
 * SoundPlayer with one title line into GameScreen.soundPlayer, and runs the canvas on its own
 * thread; startApp then shows it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet {
    private Display display;
    private GameScreen gameCanvas;
    private Thread worker;

    public Main() {
        display = Display.getDisplay(this);
        gameCanvas = new GameScreen(this, display);

        GameScreen.soundPlayer = new SoundPlayer(this, display, 176, 208, -6, -7, 0);
        GameScreen.soundPlayer.initLines(new String[] { "Danh sách xếp hạn" });

        // The thread starts in the constructor, so gameCanvas.run() is already going before
        // startApp makes the canvas current.
        worker = new Thread(gameCanvas);
        worker.start();
    }

    protected void startApp() {
        display.setCurrent(gameCanvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
