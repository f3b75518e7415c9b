import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet Main in MicroEmulator's headless phone, in this JVM, and presses keys on it the
 * way a player does. The game keeps its state in statics, so one game runs per test JVM.
 */
final class GameRunner {
    /**
     * KEY5 and STAR equal Canvas.KEY_NUM5 and KEY_STAR; the negatives are the phone's soft, fire
     * and direction codes that KeyMapper maps.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, KEY5 = 53, STAR = 42;
    private static boolean started;

    /**
     * Headless.main runs once per JVM; every call, first or not, then waits for screen state -6,
     * the title menu.
     */
    static synchronized void start() {
        if (!started) {
            started = true;
            // Record stores live in memory, so saves end with the JVM. 176 x 208 is the screen
            // moveHero's camera offsets assume.
            Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--resizableDevice", "176", "208",
                    "Main", "--propertiesjad", "target/game.jad"});
        }
        waitFor("title menu", new Check() { public boolean ok() { return GameScreen.currentState == -6; } }, 20000);
    }

    interface Check {
        boolean ok();
    }

    /**
     * Polls every 20 ms. With millis 0 the first failed check throws at once, with the current
     * states in the message.
     */
    static void waitFor(String what, Check check, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (screen state " + GameScreen.currentState
                        + ", play state " + GameScreen2.currentState + ")");
            }
            sleep(20);
        }
    }

    static void waitState(final int canvasState) {
        waitFor("screen state " + canvasState, new Check() { public boolean ok() { return GameScreen.currentState == canvasState; } }, 15000);
    }

    static void waitPlayState(final int playState) {
        waitFor("play state " + playState, new Check() {
            // A play state counts only while the canvas is on screen state -7, play.
            public boolean ok() { return GameScreen.currentState == -7 && GameScreen2.currentState == playState; }
        }, 30000);
    }

    /** Presses and releases a key, holding it long enough for the game loop to see it once. */
    static void press(int keyCode) {
        // Each press also waits 120 ms after release, so two presses in a row are seen as two.
        hold(keyCode, 120);
    }

    static void hold(int keyCode, long millis) {
        MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess().keyPressed(keyCode);
        sleep(millis);
        MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess().keyReleased(keyCode);
        sleep(120);
    }

    /** Moves the title-menu cursor onto the entry with this menu id and selects it. */
    static void chooseTitleEntry(int id) {
        waitState(-6);
        byte[] options = menuOptions();
        int target = 0;
        // An id not in the menu runs past the end of options and throws.
        while (options[target] != id) {
            target++;
        }
        final int wanted = target;
        // Forward presses with wrap: cursor 2, wanted 0, four entries gives (0 - 2 + 4) % 4 = 2
        // presses of right.
        int steps = (wanted - (Integer) field("menuIndex") + options.length) % options.length;
        for (int i = 0; i < steps; i++) {
            press(RIGHT);
        }
        // The cursor moves on the game loop, so fire waits until it sits on the entry.
        waitFor("title entry " + id, new Check() { public boolean ok() { return (Integer) field("menuIndex") == wanted; } }, 5000);
        press(FIRE);
    }

    /** New game from the title: intro story, gate select, chapter intro, then the stage loads into play. */
    static void newGame() {
        chooseTitleEntry(1);
        // With a save the game asks first on screen -8; left soft goes on with the new game.
        // nextState is checked too, as the switch may still be under way.
        if (GameScreen.nextState == -8 || GameScreen.currentState == -8) {
            waitState(-8);
            press(LEFT_SOFT);
        }
        waitState(3);
        press(RIGHT_SOFT);
        waitState(53);
        press(FIRE);
        waitState(7);
        for (int i = 0; i < 20 && GameScreen.currentState == 7; i++) {
            press(LEFT_SOFT);
        }
        waitPlayState(41);
        waitPlayInput();
    }

    /** Waits until play takes keys again: the opening shutters are done and no switch is under way. */
    static void waitPlayInput() {
        waitFor("play input", new Check() { public boolean ok() { return !GameScreen2.shuttersOpening && GameScreen.stateTimer == 0; } }, 10000);
    }

    /** Puts the hero at (x, y) with the camera on him, as a stage entry does (Actor keeps him in view). */
    static void moveHero(int x, int y) {
        // 88 is half the 176-pixel width, so the hero stands mid-screen, 144 pixels down.
        ScreenLayout.offsetX = x - 88;
        ScreenLayout.offsetY = y - 144;
        GameState.hero.posX = x;
        GameState.hero.posY = y;
    }

    /** Loads a stage with the hero at (x, y), as an exit does. */
    static void loadStage(int stage, int x, int y) {
        // Stage and entry point go in before nextState, since the state switch to 40 starts the
        // load.
        GameScreen2.stageId = (short) stage;
        GameScreen2.entryX = x;
        GameScreen2.entryY = y;
        GameScreen2.nextState = 40;
        // State 40 loads; play then moves on to 41 by itself.
        waitPlayState(40);
    }

    /** True once the stage is in play and taking keys, with no story pending. */
    static Check inPlay(int stage) {
        return () -> GameScreen.currentState == -7 && GameScreen2.currentState == 41 && GameScreen2.stageId == stage
                && !GameScreen2.cutscenePending && !GameScreen2.shuttersOpening && GameScreen.stateTimer == 0;
    }

    /** Plays, holding key (0 = none), until the check holds; closes what pops up; keeps the hero healthy. */
    static void playUntil(String what, Check check, int key) {
        // After 30 s, waitFor with 0 fails at once and names the states.
        long end = System.currentTimeMillis() + 30000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                waitFor(what, check, 0);
            }
            // Refilled every pass, so no fight ends the run while waiting.
            GameState.hero.stats[0] = GameState.hero.stats[1];
            // Play states count only on the play screen; elsewhere this is 0 and the loop only
            // sleeps.
            int state = GameScreen.currentState == -7 ? GameScreen2.currentState : 0;
            if (state == 45 || state == 47) {
                press(FIRE);
            } else if (state == 50) {
                // messageMode 3 is answered with right soft, every other mode with left soft.
                press(((Byte) field(GameScreen2.class, "messageMode")).byteValue() == 3 ? RIGHT_SOFT : LEFT_SOFT);
            } else if (state == 51) {
                press(RIGHT_SOFT);
                press(FIRE);
            } else if (state == 41 && key != 0 && !GameScreen2.shuttersOpening && GameScreen.stateTimer == 0) {
                hold(key, 200);
            } else {
                sleep(50);
            }
        }
    }

    /** Stands beside the stage's statue, presses 5 and answers yes to "Lưu?". */
    static void saveAtStatue() {
        Actor statue = GameState.findByType(GameState.items, 231);
        // The camera goes along, as Actor keeps the hero inside the view.
        ScreenLayout.offsetX = statue.posX - 98;
        GameState.hero.posX = statue.posX - 10;
        GameState.hero.posY = statue.posY;
        waitFor("the statue's prompt", () -> GameScreen2.nearSavePoint, 5000);
        press(KEY5);
        // -11 is the save question, left soft answers yes, and -16 follows.
        waitPlayState(-11);
        press(LEFT_SOFT);
        waitPlayState(-16);
    }

    /** Pause menu, its last entry "Thoát", and yes: back to the title. */
    static void quitToTitle() {
        press(LEFT_SOFT);
        waitPlayState(0);
        // From the first pause entry, up wraps to the last.
        press(UP);
        press(FIRE);
        waitPlayState(6);
        press(LEFT_SOFT);
        waitState(-6);
    }

    static byte[] menuOptions() {
        return (byte[]) field("menuOptions");
    }

    static GameScreen canvas() {
        return (GameScreen) MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess().getCurrent();
    }

    /** Reads a private field of the running canvas, or a private static of GameScreen or GameScreen2. */
    static Object field(String name) {
        return field(GameScreen.class, name);
    }

    static Object field(Class c, String name) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            // GameScreen fields are read from the shown canvas; for a static the instance is
            // ignored.
            return f.get(c == GameScreen.class ? canvas() : null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** True once the MIDlet has told the phone it is destroyed and the phone shows its launcher. */
    static boolean destroyed() {
        Displayable shown = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess().getCurrent();
        return shown != null && "Launcher".equals(shown.getTitle());
    }

    /** The phone's event entry of the running MIDlet. */
    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
    }

    /** Fires the shown screen's first command, as its soft key does (headless soft keys fire none). */
    static void softCommand() {
        Displayable shown = display().getCurrent();
        try {
            // getCommands is not public, so it is reached by reflection; a screen with no command
            // throws from elementAt(0).
            Method commands = Displayable.class.getDeclaredMethod("getCommands");
            commands.setAccessible(true);
            display().commandAction((Command) ((Vector) commands.invoke(shown)).elementAt(0), shown);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
