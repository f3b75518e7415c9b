/*
 * Runs the game from one full-screen Canvas as a state machine with integer state codes. A thread
 * in run triggers a repaint at least every 50 ms, and each paint call is one frame. In a frame,
 * paint handles input for currentState, cleans up the state being left, sets up the state named in
 * nextState, runs that state's per-frame update, draws it, and finally resets the per-frame key
 * bits gathered by keyPressed and keyReleased. The menu, confirmation, logo, loading, paged text,
 * ranking, gate selection and pause screens are handled here, while gameplay state -7 is handed to
 * a GameScreen2 instance and the static fields it shares with this class.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Runnable lets a thread run the frame loop in run. FONT, FONT_LARGE and stageStarts are not
 * declared here, so they come from GameConstants.
 */
public final class GameScreen extends Canvas implements Runnable, GameConstants {

    /**
     * destroyApp is called on it from two places: key 32 in the quit state -9, and the end of the
     * run loop.
     */
    private Main mainApp;
    public static Display display;
    /**
     * Used by the menu: it draws the corner icon while isPlaying is true, menu option 7 stops it,
     * and option 9 restarts it if it is playing.
     */
    public static SoundPlayer soundPlayer;
    /**
     * Loop flag for run. Only the -9 countdown reaching zero clears it.
     */
    private boolean running;
    /**
     * While set, run skips repaint, and input, updates and drawing all stop with it because they
     * all happen inside paint.
     */
    private boolean hidden;
    /**
     * Reset to 0 on every state change and advanced once per frame, so it counts frames spent in
     * the current state until it wraps.
     */
    public static int frameCounter;
    /**
     * Per-state frame counter. The logo state -2 advances it and picks images from it, -9 counts
     * it down, and -11 presets it to -8.
     */
    public static int stateTimer;
    /**
     * A state change is requested by writing this field and takes effect in the next paint. The
     * constructor starts with currentState -1 and nextState -2, so the first paint enters -2.
     */
    public static int nextState;
    public static int currentState;
    /**
     * Holds the state shown before the last transition. The pause state 66 uses it to resume, and
     * states 4 and 5 use it to decide whether to call resetPauseMenu.
     */
    private int previousState;
    public static Images imageLoader;
    public static GameScreen2 gameLogic;
    private static TextPager pager;
    private static int fontHeight;
    /**
     * Height of the soft-key band at the bottom of the screen. It also sets the row spacing in the
     * gate list.
     */
    private static byte boxHeight;
    /**
     * Number of bars drawn lit in drawVolume, out of ten. Entering the sound prompt -3 sets it to
     * 5, and state -16 turns sound on or off from it.
     */
    private static byte volume;
    private static long frameStartMillis;
    /**
     * pauseStartMillis and pausedMillis change only while gameActive is set, in hideNotify and
     * showNotify.
     */
    private static long pauseStartMillis;
    private static long pausedMillis;
    /**
     * Position inside menuOptions, not the option code itself. The code is menuOptions[menuIndex].
     */
    private int menuIndex;
    /**
     * True while a gameplay session exists. Entering -7 builds a new GameScreen2 only when this is
     * false. States 4 and 5 return to -7 instead of the menu while it is set.
     */
    public static boolean gameActive;
    private static boolean soundEnabled;
    /**
     * Next preload index used by state -4. It is also the value passed to the progress bar.
     */
    private int loadingProgress;
    /**
     * -1 means no image is held. The menu state loads this on entry and unloads it on exit.
     */
    private static int backgroundImageId = -1;
    public static int hudPanelImageId = -1;
    public static int gameUi4ImageId = -1;
    public static int powerFrameImageId = -1;
    public static int powerFillImageId = -1;
    public static int skillIconsImageId = -1;
    public static int gemStarImageId = -1;
    public static int gemIconsImageId = -1;
    public static int timeGaugeBackImageId = -1;
    public static int timeGaugeFillImageId = -1;
    public static int timeGaugeFrameImageId = -1;
    public static int timeGauge2BackImageId = -1;
    public static int timeGauge2FillImageId = -1;
    public static int digitsImageId = -1;
    public static int smallHpPotionImageId = -1;
    public static int largeHpPotionImageId = -1;
    public static int smallSpPotionImageId = -1;
    public static int largeSpPotionImageId = -1;
    public static int blueKeyImageId = -1;
    public static int greenKeyImageId = -1;
    public static int redKeyImageId = -1;
    public static int gameUi11ImageId = -1;
    /**
     * Shared text panels. Each entry step reconfigures mainDialog for the new screen, and state 7
     * also uses secondaryDialog for a second box.
     */
    public static TextPanel mainDialog;
    public static TextPanel secondaryDialog;
    public static int coinIconImageId;
    /**
     * Selects which branch handleAction applies. -1 means nothing is pending, and handleAction
     * resets it to -1 after every call.
     */
    public static int pendingAction;
    // bit masks of mapped keys
    public static int keysHeld;
    /**
     * Bits of keys that went down since the last frame. They are cleared at the end of each paint,
     * so isKeyPressed reports a press in one frame only.
     */
    public static int keysPressed;
    /**
     * Current page and direction for the paged dialogs in states 3, 4, 5, 8 and 9. Entering the
     * menu -6 resets both to 0 (forward).
     */
    public static byte pageIndex;
    public static byte pageDirection;
    /**
     * Both are set by keyReleased. The end of each paint clears them, so isKeyReleased also
     * reports a release for one frame only.
     */
    private static int keysReleasedEarlier;
    private static int keysReleasedNow;
    /**
     * -1 means no logo image is held. The -2 update tests for a value above -1 before unloading.
     */
    private int logoImageId;
    /**
     * Horizontal offset for the animated arrows in state 68. It is updated once per frame while
     * that state is drawn.
     */
    private static int arrowOffset;
    /**
     * Option codes the menu cycles through. They are rebuilt on each entry to -6, depending on
     * whether a save exists.
     */
    private byte[] menuOptions;
    /**
     * 0 shows the chapter rank rows and 1 shows the stat totals. showRanking resets it to 0.
     */
    private static byte rankingPage;
    /**
     * Gate cursor for states 53 and 7. It is also the index into gateIntros, gateGoals and
     * chapterTitles pairs. It stays between 0 and unlockedChapter because Draw.cycle is called
     * without wrap.
     */
    private static byte selectedIndex;
    /**
     * Zeroed whenever state 3 is left.
     */
    private static int[] selectionStack = new int[3];
    public static boolean resultSaved;
    /**
     * Ten entries, one per chapter row on ranking page 0. They start as dash placeholders.
     */
    public static String[] chapterRankNames = new String[]{
        "-------", "-------", "-------", "-------", "-------",
        "-------", "-------", "-------", "-------", "-------"
    };
    public static byte[] chapterRanks = new byte[10];
    /**
     * Cycles 0..3 while the ranking title is drawn. Phase 0 picks the compact title, so the spaced
     * title shows three frames out of four.
     */
    private static int blinkPhase;
    /**
     * menuMode and pendingText are reset each time state 77 is entered.
     */
    private static byte menuMode;
    private static String[] pendingText;
    /**
     * Frames spent drawing state 77. It is reset to 0 when that screen hands over to the menu.
     */
    private static int screenTimer;

    /**
     * Sets up shared objects and the saved-progress arrays, then leaves the first transition to
     * paint. Nothing is drawn until the thread in run calls repaint.
     */
    public GameScreen(Main main, Display screenDisplay) {
        super();

        setFullScreenMode(true);
        display = screenDisplay;
        mainApp = main;
        // Starting with currentState -1 and nextState -2 makes the first paint run the entry step
        // for -2, which resets stateTimer to 0 because -1 is not -10.
        currentState = -1;
        nextState = -2;
        previousState = currentState;
        fontHeight = FONT.getHeight();
        // Leaves two pixels over the font height but never less than 20. For example, font height
        // 14 gives 20 and font height 22 gives 24.
        boxHeight = (byte) Math.max(20, fontHeight + 2);
        FONT.getHeight();

        // Built before the lines below reach GameScreen2.actorManager and stageRecords. The
        // instance itself is not stored in this constructor.
        new GameScreen2(this);

        imageLoader = new Images();

        gameActive = false;
        pager = new TextPager();
        mainDialog = TextPanel.create();
        secondaryDialog = TextPanel.create();
        pager.setFont(FONT);

        // Every played-cutscene entry starts at -1. startChapter fills it with -1 the same way at
        // each new chapter.
        GameScreen2.actorManager.playedCutscenes = Draw.fill(GameScreen2.actorManager.playedCutscenes, -1);
        // 56 stage entries, each with three rows of 40, 9 and 9 bytes, all filled with -2.
        // startChapter refills every row with -2 before a chapter starts.
        GameScreen2.stageRecords = new byte[56][][];

        for (int level = 0; level < GameScreen2.stageRecords.length; level++) {
            GameScreen2.stageRecords[level] = new byte[3][];
            GameScreen2.stageRecords[level][0] = new byte[40];
            GameScreen2.stageRecords[level][1] = new byte[9];
            GameScreen2.stageRecords[level][2] = new byte[9];

            for (int row = 0; row < GameScreen2.stageRecords[level].length; row++) {
                GameScreen2.stageRecords[level][row] = Draw.fill(
                        GameScreen2.stageRecords[level][row], -2);
            }
        }

        new Random();
        // No confirmation is pending at start, so handleAction would do nothing until something
        // sets this.
        pendingAction = -1;
        // The loop in run only continues while this is true, so it must be set before the thread
        // starts.
        running = true;
        hidden = false;
    }

    /**
     * Applies the outcome of a yes/no prompt selected by pendingAction. With confirm true, codes 1
     * to 4 and 8 grant rewards or change state, and the save-and-message codes call
     * GameScreen2.save. With confirm false, only code 0 does anything. In every case pendingAction
     * returns to -1 and all key bits are cleared, so the key that answered the prompt does not act
     * again in the next frame.
     */
    public final void handleAction(boolean confirm) {
        if (confirm) {
            switch (pendingAction) {
                case 0:
                default:
                    break;
                case 1:
                    // Level 25 is the cap. At the cap, this code only refills the pools and runs
                    // the steps after the block.
                    if (GameState.hero.level < 25) {
                        ++GameState.hero.level;

                        // stats[4] is copied here, before stats[5] is recomputed, so it takes the
                        // value set when level 24 was reached: 250 + 23*22*20 = 10370.
                        if (GameState.hero.level == 25) {
                            GameState.hero.stats[4] = GameState.hero.stats[5];
                        }

                        // Each level adds 20 to stats[1] and 8 to stats[3], and refills stats[0]
                        // and stats[2] to those new values. Attack gains 10 and crit rate gains 4.
                        GameState.hero.stats[1] += 20;
                        GameState.hero.stats[0] = GameState.hero.stats[1];
                        GameState.hero.stats[3] += 8;
                        GameState.hero.stats[2] = GameState.hero.stats[3];
                        GameState.hero.attackPower += 10;
                        GameState.hero.critRate += 4;
                        // Level threshold 250 + (level-1)(level-2)*20, e.g. level 5 gives 250 +
                        // 4*3*20 = 490; levels 1 and 2 both give 250. Cast to short, so it needs
                        // to stay below 32767; level 25 gives 11290.
                        GameState.hero.stats[5] = (short) (250 + (GameState.hero.level - 1) * (GameState.hero.level - 2) * 20);
                    }

                    // Refills happen even when the level was already 25, so this confirmation
                    // still restores both pools.
                    GameState.hero.stats[0] = GameState.hero.stats[1];
                    GameState.hero.stats[2] = GameState.hero.stats[3];
                    // Adds 2 to potion slot 0. It then asks for gameplay with GameScreen2 substate
                    // 41, resets the hero to state 2 and saves.
                    GameScreen2.addCount(0, GameScreen2.potions, 2);
                    nextState = -7;
                    GameScreen2.nextState = 41;
                    GameState.hero.setState(2);
                    GameScreen2.save();
                    // hurtTimer and invulnerability are set after the save call, just before the
                    // message is shown.
                    GameState.hero.hurtTimer = 100;
                    GameScreen2.heroInvulnerable = true;
                    GameScreen2.actorManager.showMessage("l\u01b0u tr\u1eef ho\u00e0n t\u1ea5t");
                    break;
                case 2:
                    GameScreen2.soulOrbs += 5;
                    GameScreen2.save();
                    GameScreen2.actorManager.showMessage("l\u01b0u tr\u1eef ho\u00e0n t\u1ea5t");
                    break;
                case 3:
                    // Adds 5 to potion slot 3 and 5 to slot 1, then saves.
                    GameScreen2.addCount(3, GameScreen2.potions, 5);
                    GameScreen2.addCount(1, GameScreen2.potions, 5);
                    GameScreen2.save();
                    GameScreen2.actorManager.showMessage("l\u01b0u tr\u1eef ho\u00e0n t\u1ea5t");
                    break;
                case 4:
                    // Up to three levels, clamped at 25. From level 23, the first pass reaches 24
                    // with full gains, and the second reaches 25, copies stats[4] and breaks
                    // without gains. From level 24, the first pass hits the clamp at once.
                    if (GameState.hero.level < 25) {
                        for (int i = 0; i < 3; ++i) {
                            ++GameState.hero.level;

                            if (GameState.hero.level >= 25) {
                                GameState.hero.level = 25;
                                GameState.hero.stats[4] = GameState.hero.stats[5];
                                break;
                            }

                            GameState.hero.stats[1] += 20;
                            GameState.hero.stats[0] = GameState.hero.stats[1];
                            GameState.hero.stats[3] += 8;
                            GameState.hero.stats[2] = GameState.hero.stats[3];
                            GameState.hero.attackPower += 10;
                            GameState.hero.critRate += 4;
                            GameState.hero.stats[5] = (short) (250 + (GameState.hero.level - 1) * (GameState.hero.level - 2) * 20);
                        }

                        // The message and save only happen when the hero started below 25. At the
                        // cap, case 4 does nothing.
                        GameScreen2.actorManager.showMessage("l\u01b0u tr\u1eef ho\u00e0n t\u1ea5t");
                        GameScreen2.save();
                    }
                    break;
                case 8:
                    // Sets GameScreen2.itemChoice back to 0.
                    GameScreen2.itemChoice = 0;
                    break;
            }
        } else {
            switch (pendingAction) {
                // When the prompt is declined, only code 0 acts: the hero returns to state 2 and
                // loses 15 coins.
                case 0:
                    GameState.hero.setState(2);
                    GameState.hero.coins -= 15;
                    break;
            }
        }

        // The reset happens on both the confirm and decline paths, even for codes with no branch.
        pendingAction = -1;
        clearKeys();
    }

    /**
     * Called when the canvas leaves the screen. Setting hidden makes run stop repainting, which
     * freezes the game because all logic runs in paint.
     */
    protected final void hideNotify() {
        hidden = true;
        // States 54, 55 and 77 stay as they are. Every other state is sent to pause state 66, and
        // the transition records the current state as previousState so 66 can resume it.
        if (currentState != 54 && currentState != 55 && currentState != 77) {
            nextState = 66;
        }
        if (gameActive) {
            pausedMillis += 0L - pauseStartMillis;
        }
    }

    /**
     * Called when the canvas is shown again. run starts repainting on its next pass, and the game
     * stays on 66 until a key is pressed.
     */
    protected final void showNotify() {
        hidden = false;
        if (gameActive) {
            pauseStartMillis = 0L;
        }
    }

    /**
     * Frame loop: one synchronous repaint per pass unless hidden, then a wait that fixes the
     * pacing. serviceRepaints makes paint finish before the timing check starts.
     */
    public final void run() {
        try {
            while (running) {
                // Marks the start of the frame. The 40 ms check below measures from here, so paint
                // time counts toward the frame.
                frameStartMillis = System.currentTimeMillis();
                if (!hidden) {
                    repaint();
                    serviceRepaints();
                }

                // Yields until 40 ms have passed since the frame started, then sleeps 10 ms more,
                // so each pass takes at least 50 ms. For example, a 15 ms paint is followed by 25
                // ms of yielding and the sleep. A 60 ms paint skips the yield, and the pass takes
                // about 70 ms.
                while (System.currentTimeMillis() - frameStartMillis < 40L) {
                    Thread.yield();
                }

                try {
                    Thread.sleep(10L);
                } catch (Exception e) {
                }
            }

            // Reached only after running is cleared by the -9 countdown; -9 starts it at 0, so
            // Quit ends the game from paint with destroyApp instead.
            mainApp.destroyApp(true);
        } catch (Exception e) {
        }

    }

    /**
     * One frame, in this order: input for the current state, cleanup of the old state, setup of
     * the new one, per-frame update, drawing, then key reset. Setup runs before update and draw,
     * so a state requested by input is entered, updated and drawn in that same frame.
     */
    protected final void paint(Graphics graphics) {
        // input handling for the current state
        switch (currentState) {
            // Key 32 ends the application at once through destroyApp. Key 64 goes back to the menu
            // -6.
            case -9:
                if (isKeyPressed(32)) {
                    mainApp.destroyApp(true);
                }

                if (isKeyPressed(64)) {
                    nextState = -6;
                }
                break;
            // Either confirm key wipes progress with GameScreen2.reset, saves the reset data and
            // goes to state 3. Key 64 returns to the menu with the save unchanged.
            case -8:
                if (isKeyPressed(32) || isKeyPressed(128)) {
                    nextState = 3;
                    GameScreen2.reset();
                    GameScreen2.save();
                }

                if (isKeyPressed(64)) {
                    nextState = -6;
                }
                break;
            case -7:
                // During gameplay, all input goes to GameScreen2.handleInput.
                gameLogic.handleInput(0);
                break;
            case -6: {
                // Key 512 and key 1024 step menuIndex in opposite directions through
                // 0..menuOptions.length-1, with wrap passed as true.
                if (isKeyPressed(512)) {
                    menuIndex = (byte) Draw.cycle(menuIndex, menuOptions.length - 1, 0, 1, 1, true);
                }

                if (isKeyPressed(1024)) {
                    menuIndex = (byte) Draw.cycle(menuIndex, menuOptions.length - 1, 0, 1, 0, true);
                }

                // An option runs only when key 128 or key 32 was pressed this frame.
                if (!isKeyPressed(128) && !isKeyPressed(32)) {
                    break;
                }

                switch (menuOptions[menuIndex]) {
                    case 0:
                        // Reads the save data before the hasSavePoint check below uses it.
                        GameScreen2.load();
                        // hasSavePoint after load() marks a run in progress, which resumes gameplay
                        // directly; otherwise the player goes to gate select 53.
                        if (GameScreen2.hasSavePoint) {
                            GameScreen2.stageId = GameScreen2.savedStage;
                            GameScreen2.playTime = GameScreen2.savedPlayTime;
                            nextState = -7;
                            // Unlike startChapter, this writes GameScreen2.currentState directly
                            // and zeroes both time-limit counters. The loaded stage and play time
                            // are restored.
                            GameScreen2.currentState = 40;
                            GameScreen2.timeLimitTicks = 0;
                            GameScreen2.timeLimit2Ticks = 0;
                            GameState.hero.setState(2);
                        } else {
                            nextState = 53;
                        }
                        break;
                    case 1:
                        // Without a save, a new game starts at level 1 with state 3. With a save,
                        // confirmation -8 comes first, because a new game would overwrite it.
                        if (!GameScreen2.hasSave()) {
                            nextState = 3;
                            GameState.hero.level = 1;
                        } else {
                            nextState = -8;
                        }
                        break;
                    case 2:
                        nextState = 9;
                        break;
                    case 3:
                        nextState = -16;
                        break;
                    case 4:
                        nextState = 5;
                        break;
                    case 5:
                        nextState = 4;
                        break;
                    case 6:
                        nextState = -9;
                        break;
                    case 7:
                        // Code 7 stops the sound and leaves the menu state unchanged.
                        soundPlayer.stop();
                        break;
                    case 9:
                        // Code 9 restarts the player only when it reports playing.
                        if (soundPlayer.isPlaying()) {
                            soundPlayer.restart();
                        }
                }
                break;
            }
            case -3: {
                // Key 64 returns to the menu with soundEnabled left as it was. Key 32 or 128 turns
                // sound on first.
                if (isKeyPressed(64)) {
                    nextState = -6;
                }

                if (!isKeyPressed(32) && !isKeyPressed(128)) {
                    break;
                }

                soundEnabled = true;
                nextState = -6;
                break;
            }
            case 3:
                // Key 64 leaves the paged text at once and goes to gate selection 53, without
                // paging through to the end.
                if (isKeyPressed(64)) {
                    nextState = 53;
                }

                // Paged dialog: key 32 moves back and forth between first and last page, and the
                // left soft key text shows the direction. A one-page dialog has no footer. This
                // block is repeated in states 3, 4, 5, 8 and 9.
                if (mainDialog.getPageCount() > 1) {
                    if (isKeyPressed(32)) {
                        // With three pages and direction 0, presses move to pages 1 and then 2.
                        // Reaching page 2 flips the direction to 1 and changes the footer. The
                        // next presses go back to 1 and then 0, where the direction returns to 0.
                        switch (pageDirection) {
                            case 0:
                                ++pageIndex;
                                if (pageIndex == mainDialog.getPageCount() - 1) {
                                    pageIndex = (byte) (mainDialog.getPageCount() - 1);
                                    pageDirection = 1;
                                    mainDialog.setFooterLeft("trang tr\u01b0\u1edbc");
                                }
                                break;
                            case 1:
                                --pageIndex;
                                if (pageIndex == 0) {
                                    pageDirection = 0;
                                    mainDialog.setFooterLeft("trang sau");
                                }
                        }

                        mainDialog.setPage(pageIndex);
                    }
                } else {
                    mainDialog.setFooterLeft(null);
                }

                // Clearing every key bit after the input step keeps a held or released key from
                // carrying into the next frame of this screen.
                clearKeys();
                break;
            case 4: {
                if (isKeyPressed(64)) {
                    // Back goes to gameplay if a session is still active, otherwise to the menu.
                    // The same rule applies to state 5 below.
                    if (gameActive) {
                        nextState = -7;
                    } else {
                        nextState = -6;
                    }

                    // Returning to gameplay from help or about needs resetPauseMenu only when that
                    // screen was opened from gameplay.
                    if (previousState == -7) {
                        GameScreen2.resetPauseMenu();
                    }
                }

                if (mainDialog.getPageCount() > 1) {
                    if (isKeyPressed(32)) {
                        switch (pageDirection) {
                            case 0:
                                ++pageIndex;
                                if (pageIndex == mainDialog.getPageCount() - 1) {
                                    pageIndex = (byte) (mainDialog.getPageCount() - 1);
                                    pageDirection = 1;
                                    mainDialog.setFooterLeft("trang tr\u01b0\u1edbc");
                                }
                                break;
                            case 1:
                                --pageIndex;
                                if (pageIndex == 0) {
                                    pageDirection = 0;
                                    mainDialog.setFooterLeft("trang sau");
                                }
                        }

                        mainDialog.setPage(pageIndex);
                    }
                } else {
                    mainDialog.setFooterLeft(null);
                }
                break;
            }
            case 5: {
                if (isKeyPressed(64)) {
                    if (gameActive) {
                        nextState = -7;
                    } else {
                        nextState = -6;
                    }

                    if (previousState == -7) {
                        GameScreen2.resetPauseMenu();
                    }
                }

                if (mainDialog.getPageCount() > 1) {
                    if (isKeyPressed(32)) {
                        switch (pageDirection) {
                            case 0:
                                ++pageIndex;
                                if (pageIndex == mainDialog.getPageCount() - 1) {
                                    pageIndex = (byte) (mainDialog.getPageCount() - 1);
                                    pageDirection = 1;
                                    mainDialog.setFooterLeft("trang tr\u01b0\u1edbc");
                                }
                                break;
                            case 1:
                                --pageIndex;
                                if (pageIndex == 0) {
                                    pageDirection = 0;
                                    mainDialog.setFooterLeft("trang sau");
                                }
                        }

                        mainDialog.setPage(pageIndex);
                    }
                } else {
                    mainDialog.setFooterLeft(null);
                }
                break;
            }
            case 7:
                // State 7 input lives in startChapter, which both returns to gate select and
                // starts the chosen chapter.
                startChapter();
                break;
            case 8:
                if (mainDialog.getPageCount() > 1) {
                    if (isKeyPressed(32)) {
                        switch (pageDirection) {
                            case 0:
                                ++pageIndex;
                                if (pageIndex == mainDialog.getPageCount() - 1) {
                                    pageIndex = (byte) (mainDialog.getPageCount() - 1);
                                    pageDirection = 1;
                                    mainDialog.setFooterLeft("trang tr\u01b0\u1edbc");
                                }
                                break;
                            case 1:
                                --pageIndex;
                                if (pageIndex == 0) {
                                    pageDirection = 0;
                                    mainDialog.setFooterLeft("trang sau");
                                }
                        }

                        mainDialog.setPage(pageIndex);
                    }
                } else {
                    mainDialog.setFooterLeft(null);
                }

                if (isKeyPressed(64)) {
                    // Back from state 8 ends the session: gameActive is cleared, GameScreen2
                    // caches are dropped if logic exists, and the menu follows. Unlike state 53,
                    // gameLogic itself is kept here.
                    gameActive = false;
                    if (gameLogic != null) {
                        GameScreen2.clearCaches();
                    }

                    nextState = -6;
                }

                clearKeys();
                break;
            case 9:
                if (isKeyPressed(64)) {
                    nextState = -6;
                }

                if (mainDialog.getPageCount() > 1) {
                    if (isKeyPressed(32)) {
                        switch (pageDirection) {
                            case 0:
                                ++pageIndex;
                                if (pageIndex == mainDialog.getPageCount() - 1) {
                                    pageIndex = (byte) (mainDialog.getPageCount() - 1);
                                    pageDirection = 1;
                                    mainDialog.setFooterLeft("trang tr\u01b0\u1edbc");
                                }
                                break;
                            case 1:
                                --pageIndex;
                                if (pageIndex == 0) {
                                    pageDirection = 0;
                                    mainDialog.setFooterLeft("trang sau");
                                }
                        }

                        mainDialog.setPage(pageIndex);
                    }
                } else {
                    mainDialog.setFooterLeft(null);
                }

                // Toggles between two ranking pages: page 0 is ten score rows, page 1 is the player
                // stat list. The block for key 1024 below does the same.
                if (isKeyPressed(512)) {
                    // With only pages 0 and 1, each press of either key flips the page. The text
                    // is rebuilt here on every flip, not kept from the last visit.
                    rankingPage = (byte) Draw.cycle(rankingPage, 1, 0, 1, 0, true);
                    if (rankingPage == 0) {
                        // Each of the ten rows joins two chapterTitles entries, 2i and 2i+1, with
                        // the rank name from chapterRankNames[i]. Rows are separated by |, with
                        // none after row 9, so chapterTitles needs at least 20 entries.
                        StringBuffer buffer = new StringBuffer();

                        for (int i = 0; i < 10; ++i) {
                            buffer.append(GameData.chapterTitles[i << 1]);
                            buffer.append("    ");
                            buffer.append(GameData.chapterTitles[(i << 1) + 1]);
                            buffer.append("   ");
                            buffer.append(chapterRankNames[i]);
                            if (i < 9) {
                                buffer.append("|");
                            }
                        }

                        mainDialog.setText(buffer.toString());
                        mainDialog.setFooterLeft("trang sau");
                    } else {
                        // The array matches statNames in length but only its first six slots are
                        // filled. statNames needs at least six entries, and any beyond six show 0.
                        short[] stats = new short[GameData.statNames.length];
                        stats[0] = GameScreen2.totalKills;
                        stats[1] = GameScreen2.totalFinishers;
                        stats[2] = GameScreen2.gemsObtained;
                        stats[3] = GameScreen2.bossKills;
                        stats[4] = GameScreen2.chapterRewards;
                        stats[5] = GameScreen2.totalGold;
                        StringBuffer buffer = new StringBuffer();

                        for (int i = 0; i < GameData.statNames.length; ++i) {
                            buffer.append(GameData.statNames[i]);
                            buffer.append("  ");
                            buffer.append(stats[i]);
                            if (i < GameData.statNames.length - 1) {
                                buffer.append("|");
                            }
                        }

                        // Page 1 keeps the footer text set by whichever step ran before.
                        mainDialog.setText(buffer.toString());
                    }
                }

                if (isKeyPressed(1024)) {
                    rankingPage = (byte) Draw.cycle(rankingPage, 1, 0, 1, 1, true);
                    if (rankingPage == 0) {
                        StringBuffer buffer = new StringBuffer();

                        for (int i = 0; i < 10; ++i) {
                            buffer.append(GameData.chapterTitles[i << 1]);
                            buffer.append("    ");
                            buffer.append(GameData.chapterTitles[(i << 1) + 1]);
                            buffer.append("   ");
                            buffer.append(chapterRankNames[i]);
                            if (i < 9) {
                                buffer.append("|");
                            }
                        }

                        mainDialog.setText(buffer.toString());
                        mainDialog.setFooterLeft("trang sau");
                    } else {
                        short[] stats = new short[GameData.statNames.length];
                        stats[0] = GameScreen2.totalKills;
                        stats[1] = GameScreen2.totalFinishers;
                        stats[2] = GameScreen2.gemsObtained;
                        stats[3] = GameScreen2.bossKills;
                        stats[4] = GameScreen2.chapterRewards;
                        stats[5] = GameScreen2.totalGold;
                        StringBuffer buffer = new StringBuffer();

                        for (int i = 0; i < GameData.statNames.length; ++i) {
                            buffer.append(GameData.statNames[i]);
                            buffer.append("  ");
                            buffer.append(stats[i]);
                            if (i < GameData.statNames.length - 1) {
                                buffer.append("|");
                            }
                        }

                        mainDialog.setText(buffer.toString());
                    }
                }

                clearKeys();
                break;
            case 53:
                if (isKeyPressed(256) || isKeyPressed(512)) {
                    // Gate selection cycles over 0..unlockedChapter without wrap, so locked gates past
                    // unlockedChapter cannot be picked.
                    selectedIndex = (byte) Draw.cycle(selectedIndex, GameScreen2.unlockedChapter, 0, 1, 1, false);
                }

                if (isKeyPressed(2048) || isKeyPressed(1024)) {
                    // Keys 2048 and 1024 move the cursor in the opposite direction to 256 and 512,
                    // again clamped to 0..unlockedChapter.
                    selectedIndex = (byte) Draw.cycle(selectedIndex, GameScreen2.unlockedChapter, 0, 1, 0, false);
                }

                if (isKeyPressed(128) || isKeyPressed(32)) {
                    // Confirm opens the gate's description in state 7. The chapter only starts
                    // from there.
                    nextState = 7;
                }

                if (isKeyPressed(64)) {
                    // Back from gate selection drops the session completely, including gameLogic,
                    // so the next entry to -7 builds a fresh GameScreen2.
                    gameActive = false;
                    if (gameLogic != null) {
                        GameScreen2.clearCaches();
                        gameLogic = null;
                    }

                    nextState = -6;
                }
                break;
            case 66:
                // Any key leaves the pause screen for previousState, which is the state that was
                // showing when 66 was entered.
                if (keysPressed != 0) {
                    nextState = previousState;
                }

                clearKeys();
                break;
            default:
                break;
        }

        // clean up the state being left
        if (nextState != currentState) {
            // Runs only on a frame where a transition is pending, and before currentState is
            // overwritten, so it still sees the state being left.
            switch (currentState) {
                case -16:
                    GameScreen2.resetMotion();
                    break;
                case -6:
                    // The menu background is released on exit. It is marked -1 because setup for
                    // -6 loads a fresh one.
                    Images.unload(backgroundImageId);
                    backgroundImageId = -1;
                    break;
                case -2:
                    // Leaving the logo step releases the logo and every loaded image, so the next
                    // state starts with an empty image cache.
                    Images.unload(logoImageId);
                    Images.unloadAll();
                    logoImageId = -1;
                    break;
                case 3:
                    // Zeroes selectionStack when state 3 is left.
                    selectionStack = Draw.fill(selectionStack, 0);
            }
        }

        // This check does not depend on a transition, so once gameplay is active enterState is
        // called on every frame while nextState stays -7. A new session gets its first enterState
        // call from the setup step below.
        if (nextState == -7 && gameActive) {
            gameLogic.enterState();
        }

        // set up the state being entered
        if (nextState != currentState) {
            // Every transition restarts frameCounter, so modulo timing inside the new state begins
            // at 0.
            frameCounter = 0;
            switch (nextState) {
                default:
                    break;
                case -16:
                    GameScreen2.resetMotion();
                    Images.reloadMissing();
                    break;
                case -11:
                    // Coming from -10 keeps the running stateTimer. Any other origin starts it at
                    // -8.
                    if (currentState != -10) {
                        stateTimer = -8;
                    }
                    break;
                case -9:
                    // The logo step leaves stateTimer counting; the exit countdown must not start
                    // from it, or the game quits before the player answers.
                    stateTimer = 0;
                    mainDialog.configureText(0, FONT, 2, "tho\u00e1t kh\u1ecfi tr\u00f2 ch\u01a1i?",
                            16777215, "kh\u00f4ng", "c\u00f3", 16777215);
                    break;
                case -8:
                    mainDialog.configure(4, null, 0, null, null,
                            16777215, 1, "Th\u00f4ng tin l\u01b0u tr\u01b0\u1edbc \u0111\u00e3 b\u1ecb ch\u1eb7n", 16777215,
                            "kh\u00f4ng", "c\u00f3", 16777215, null,
                            FONT, 102, 75);
                    break;
                case -7:
                    // A new GameScreen2 is built only when no session is active. Returning to -7
                    // from states 4 or 5 with gameActive set keeps the existing logic.
                    if (!gameActive) {
                        Images.unloadAll();
                        if (gameLogic != null) {
                            GameScreen2.clearCaches();
                            gameLogic = null;
                        }

                        gameLogic = new GameScreen2(this);
                        gameLogic.resetState();
                        gameLogic.enterState();
                        gameActive = true;
                    }
                    break;
                case -6:
                    // Reloads the background on each entry and resets GameScreen2.chapterIndex and
                    // waterLevel to 0.
                    Images.unload(backgroundImageId);
                    pageIndex = 0;
                    pageDirection = 0;
                    backgroundImageId = Images.load("title.png");
                    GameScreen2.chapterIndex = 0;
                    GameScreen2.waterLevel = 0;
                    Images.reloadMissing();
                    // With a save, the list is 0, 4, 5, 2, 7, 6, 1 (seven options). Without one,
                    // code 0 is dropped and six remain. menuIndex is not reset here, so it still
                    // points where it did before.
                    if (GameScreen2.hasSave()) {
                        byte[] options = new byte[7];
                        options[1] = 4;
                        options[2] = 5;
                        options[3] = 2;
                        options[4] = 7;
                        options[5] = 6;
                        options[6] = 1;
                        this.menuOptions = options;
                    } else {
                        this.menuOptions = new byte[]{
                            1, 4, 5, 2, 7, 6
                        };
                    }
                    break;
                case -5:
                    // Sets GameScreen2.stealthActive to false and clears all key bits, so a key
                    // still held from the previous step does not act on entry.
                    Images.load("ui0.png");
                    GameScreen2.stealthActive = false;
                    Images.reloadMissing();
                    clearKeys();
                    break;
                case -4:
                    Images.load("ui0");
                    break;
                case -3:
                    Images.reloadMissing();
                    // Every sound prompt starts with five bars lit.
                    volume = 5;
                    mainDialog.configureText(0, FONT, 2,
                            "c\u00f3 m\u1edf \u00e2m thanh hay kh\u00f4ng|t\u1eaft \u00e2m s\u1ebd ch\u01a1i nhanh h\u01a1n",
                            16777215, "kh\u00f4ng", "c\u00f3", 16777215);
                    break;
                case -2:
                    // The logo counter restarts unless the previous state was -10.
                    if (currentState != -10) {
                        stateTimer = 0;
                    }

                    // Marks that no logo image is held, so the first update in -2 loads without
                    // unloading.
                    logoImageId = -1;
                    break;
                case 3:
                    // Resets motion before the paged intro dialog is configured.
                    GameScreen2.resetMotion();
                    mainDialog.configure(4, null, 0, null, null,
                            7297091, 0, "TH\u01a0\u00ec k\u00ec chi\u1ebfn qu\u1ed1c,th\u1eddi k\u00ec lo\u1ea1n l\u1ea1c,thi\u00ean h\u1ea1 kh\u1eafp n\u01a1i \u0111\u1ec1u l\u00e0 chi\u1ebfn tranh...PHONG, 1 s\u00e1t th\u1ee7 chuy\u00ean nghi\u1ec7p,tung t\u00edch c\u1ee7a phong tho\u00e1t \u1ea9n tho\u00e1t hi\u1ec7n...c\u00e2u chuy\u1ec7n c\u1ee7a ch\u00fang ta b\u1eaft \u0111\u1ea7u t\u1eeb c\u00e2u \u0111\u1ed1 c\u1ee7a nam t\u1eed...", 7297091,
                            "ti\u1ebfp t\u1ee5c tr\u00f2 ch\u01a1i", "trang sau", 0, null,
                            FONT, 176, 205);
                    break;
                case 4:
                    mainDialog.configure(4, null, 0, null, "Gi\u1edbi thi\u1ec7u",
                            4734774, 1, "Game Ki\u1ebfm kh\u00e1ch||Phi\u00ean b\u1ea3n 1.0||B\u1ea3n quy\u1ec1n: Example Studio ||Ph\u00e2n ph\u1ed1i: Sample Publisher ||Website: www.game.example||Hotline: 0000 00 00 00",
                            4734774, "tr\u1edf v\u1ec1", "trang sau", 4734774, null,
                            FONT, 176, 203);
                    break;
                case 5:
                    mainDialog.configure(4, null, 4734774, null, "gi\u00fap \u0111\u1ee1",
                            0, 1, "Gi\u1edbi thi\u1ec7u game|D\u1ef1a tr\u00ean c\u1ed1t truy\u1ec7n n\u1ed5i ti\u1ebfng Ti\u1ebfu Ng\u1ea1o Giang H\u1ed3 c\u1ee7a Kim Dung. Game xoay quanh c\u00e2u truy\u1ec7n v\u1ec1.|Phong, m\u1ed9t ch\u00e0ng l\u00e3ng t\u1eed l\u1eaby l\u1eebng, m\u1ed9t cao th\u1ee7 \u0111\u1ec7 nh\u1ea5t ki\u1ebfm thu\u1eadt r\u00fat lui kh\u1ecfi giang h\u1ed3 \u0111\u00e3 l\u00e2u.|Tuy\u1ebft Nhi, m\u1ed9t c\u00f4 n\u01b0\u01a1ng xinh \u0111\u1eb9p, ch\u00e1u g\u00e1i c\u1ee7a t\u1ed9c tr\u01b0\u1edfng b\u1ed9 t\u1ed9c Khoa Lan, m\u1ed9t b\u1ed9 t\u1ed9c \u0111\u00e3 b\u1ecb s\u00e1t h\u1ea1i b\u1edfi b\u1ed9 t\u1ed9c M\u00f4ng C\u1ed5 v\u00e0 c\u01b0\u1edbp \u0111i Ng\u1ecdc Th\u1ecb.|Ng\u1ecdc Th\u1ecb, m\u1ed9t th\u1ea7n kh\u00ed v\u1edbi s\u1ee9c m\u1ea1nh tuy\u1ec7t \u0111\u1ec9nh c\u1ee7a b\u1ed9 l\u1ea1c Khoa Lan \u0111\u00e3 b\u1ecb Tri\u1ec7u  M\u1ee5c c\u01b0\u1edbp \u0111i giao cho L\u00fd Kh\u1ea3i, L\u00fd Kh\u1ea3i d\u00e2ng l\u00ean vua T\u1ea7n.||B\u1ea1n, m\u1ed9t game th\u1ee7 y\u00eau th\u00edch c\u00e1c c\u00e2u truy\u1ec7n truy\u00ean ki\u1ebfm hi\u1ec7p, h\u00e3y v\u00e0o vai ch\u00e0ng ki\u1ebfm kh\u00e1ch l\u00e3ng t\u1eed t\u00ean Phong, gi\u1ea3i c\u1ee9u Tuy\u1ebft Nhi v\u00e0 gi\u00e0nh l\u1ea1i Ng\u1ecdc Th\u1ecb qua t\u1eebng nhi\u1ec7m v\u1ee5 \u1edf c\u00e1c ch\u01b0\u01a1ng:|Ch\u01b0\u01a1ng 1: \u1ee6y Th\u00e1c|Ch\u01b0\u01a1ng 2: B\u00e1o th\u00f9|Ch\u01b0\u01a1ng 3: Gi\u1ea3i c\u1ee9u|Ch\u01b0\u01a1ng 4: \u00c1m s\u00e1t|Ch\u01b0\u01a1ng 5: C\u01b0\u1edbp ng\u1ecdc|Ch\u01b0\u01a1ng 6: Ph\u00e1 v\u00e2y|Ch\u01b0\u01a1ng 7: X\u00f4ng v\u00e0o|Ch\u01b0\u01a1ng 8: Ng\u0103n ch\u1eb7n|Ch\u01b0\u01a1ng 9: T\u00ecm ki\u1ebfm|Ch\u01b0\u01a1ng 10: K\u1ebft th\u00fac||Ph\u00edm \u0111i\u1ec1u khi\u1ec3n:|Ph\u00edm 4&6: Di chuy\u1ec3n tr\u00e1i/ph\u1ea3i|Ph\u00edm 5: T\u1ea5n c\u00f4ng|Ph\u00edm 2: B\u01b0\u1edbc \u0111i|Ph\u00edm 8: Ng\u1ed3i x\u1ed5m/nh\u1ea3y|Ph\u00edm 1&3: \u0110o\u1ea1n \u0111\u01b0\u1eddng nh\u1ea3y|Ph\u00edm 0,7&9: K\u1ef9 n\u0103ng t\u00e0ng h\u00ecnh|Ph\u00edm *: B\u1ea3n \u0111\u1ed3 nh\u1ecf",
                            4734774, "tr\u1edf v\u1ec1", "trang sau", 4734774, null,
                            FONT, 176, 203);
                    GameScreen2.resetMotion();
                    break;
                case 7:
                    // Two stacked dialogs describe the selected gate. mainDialog is placed at (2,
                    // 25) and secondaryDialog at (2, 129). Both read their texts by selectedIndex.
                    mainDialog.configure(4, null, 0, null, null,
                            16777215, 0, "Gi\u1edbi thi\u1ec7u c\u1eeda \uff1a|" + GameData.gateIntros[selectedIndex], 6310448,
                            null, null, 16777215, null,
                            FONT, 168, 107);
                    mainDialog.setOrigin(2, 25);
                    secondaryDialog.configure(4, null, 0, null, null,
                            16777215, 0, "M\u1ee5c ti\u00eau c\u1eeda\uff1a|" + GameData.gateGoals[selectedIndex], 6310448,
                            null, null, 16777215, null,
                            FONT, 166, 90);
                    secondaryDialog.setOrigin(2, 129);
                    break;
                case 8:
                    mainDialog.configure(4, null, 0, null, null,
                            7297091, 0, "TRI\u1ec6U M\u1ee4C m\u1eb7c d\u00f9 \u0111\u00e3 ch\u1ebft,nh\u01b0ng thi\u00ean h\u1ea1 7 n\u01b0\u1edbc v\u1eabn \u0111\u1ea1i lo\u1ea1n.TUY\u1ebeT NHI mang ng\u1ecdc th\u1ecb \u0111i t\u00ecm mi\u1ec1n \u0111\u1ea5t an l\u1ea1c,kh\u00f4i ph\u1ee5c l\u1ea1i b\u1ed9 t\u1ed9c.PHONG,l\u1ea1i m\u1ea5t t\u00edch trong th\u1eddi th\u1ebf \u0111\u1ea1i lo\u1ea1n,gi\u1ed1ng nh\u01b0 t\u00ean c\u1ee7a anh v\u1eady.", 7297091,
                            "x\u00e1c nh\u1eadn", "trang sau", 0, null,
                            FONT, 176, 208);
                    break;
                case 9:
                    showRanking();
                    break;
                case 53:
                    // The gate cursor starts on the highest unlocked gate.
                    selectedIndex = GameScreen2.unlockedChapter;
                    break;
                case 77:
                    menuMode = 0;
                    pendingText = null;
            }

            // The transition commits here. previousState records the state just left, which state
            // 66 and states 4 and 5 read later.
            previousState = currentState;
            currentState = nextState;
        }

        // Runs 0..2520 and then wraps; 2520 is divisible by every number 1 through 10, so
        // frameCounter % n cycles stay even except for one repeated 0 at the wrap.
        if (frameCounter < 2520) {
            ++frameCounter;
        } else {
            frameCounter = 0;
        }

        // per-frame update of the current state
        switch (currentState) {
            default:
                break;
            case -16:
                // Sound follows the volume value: any value above 0 turns it on, and 0 turns it
                // off.
                if (volume > 0) {
                    soundEnabled = true;
                }

                if (volume == 0) {
                    soundEnabled = false;
                }
                break;
            case -9:
                // The countdown runs only while stateTimer is positive. When it reaches zero,
                // gameplay data and images are dropped and running is cleared, so run exits its
                // loop and calls destroyApp.
                if (stateTimer > 0) {
                    --stateTimer;
                    if (stateTimer == 0) {
                        if (gameLogic != null) {
                            GameScreen2.clearCaches();
                        }

                        gameLogic = null;
                        Images.unloadAll();
                        running = false;
                    }
                }
                break;
            case -7:
                // Gameplay advances one tick per frame through GameScreen2.
                gameLogic.tick();
                break;
            case 3:
            case 5:
            case 8:
            case 9:
                // The paged text screens 3, 5, 8 and 9 call updateBounce(208) every frame. State 4
                // does not.
                GameScreen2.updateBounce(208);
                break;
            case -4:
                // Loads one image per frame so the progress bar can redraw; indexes run
                // 0..Images.lastPreloadIndex inclusive, then the title menu screen follows.
                if (loadingProgress <= Images.lastPreloadIndex) {
                    Images.loadStep(loadingProgress);
                    ++loadingProgress;
                } else {
                    // After the last preload index, the loader moves on to -5.
                    nextState = -5;
                }
                break;
            case -2:
                // a new logo image every 30 frames until one fails to load
                if (stateTimer % 30 == 0) {
                    // The previous logo and every other loaded image are released before the next
                    // logo loads.
                    if (logoImageId > -1) {
                        Images.unload(logoImageId);
                        Images.unloadAll();
                        logoImageId = -1;
                    }

                    // Timer 0 loads logo1, timer 30 loads logo2, timer 60 loads logo3, and so on.
                    // Each image stays on screen for 30 frames.
                    logoImageId = Images.load("logo" + (stateTimer / 30 + 1));

                    try {
                        // If prepare throws, that logo is missing, and the menu -6 is requested in
                        // place of another logo.
                        Images.prepare(logoImageId);
                    } catch (Exception e) {
                        nextState = -6;
                    }
                }

                // Advances every frame in -2, so the % 30 check above fires once every 30 frames.
                ++stateTimer;
        }

        // The font is reset every frame because earlier draws may have left another font, such as
        // FONT_LARGE in state 9.
        graphics.setFont(FONT);
        switch (currentState) {
            case -16:
                drawVolume(graphics);
                break;
            case -9:
                Draw.fillRect(graphics, 0, 0, 0, 176, 208);
                mainDialog.paint(graphics, 1);
                break;
            case -8:
                // Frame box drawn at (28, 59), 120 wide and 90 high, under the confirmation
                // dialog.
                Draw.drawFrame(graphics, 28, 59, 120, 90, 2, 0, 2236979, 3355443);
                mainDialog.paint(graphics, 1);
                break;
            case -7:
                GameScreen2.paint(graphics);
                break;
            case -6:
                graphics.drawImage(Images.sprites[backgroundImageId], 0, 0, 0);
                graphics.setFont(FONT);
                // The label is centred at x 88 in a 13-pixel band from y 178. For example, font
                // height 11 gives y 178 + (2 >> 1) = 179, and font height 15 gives 178 + (-2 >> 1)
                // = 177.
                Draw.drawText(graphics, GameData.menuLabels[menuOptions[menuIndex]], 88,
                        178 + (13 - FONT.getHeight() >> 1), Graphics.HCENTER | Graphics.TOP, 13945533, 6043910);
                if (soundPlayer.isPlaying()) {
                    // Draws the image loaded from more.png flush with the bottom-right corner,
                    // offset by its own width and height.
                    Image icon = Images.sprites[Images.load("more.png")];
                    graphics.drawImage(icon, 176 - icon.getWidth(),
                            208 - icon.getHeight(), 0);
                }
                break;
            case -4:
                Draw.fillRect(graphics, 0, 0, 0, 176, 208);
                graphics.setFont(FONT);
                // Passes loadingProgress as the bar value, so the bar grows by one step per
                // preloaded image.
                Draw.drawProgress(graphics, 34, 224, 108, 5, 0, 16777215, 16777215,
                        loadingProgress, 0);
                break;
            case -3:
                Draw.fillRect(graphics, 0, 0, 0, 176, 208);
                mainDialog.paint(graphics, 1);
                break;
            case -2:
                // The logo is drawn only once its sprite exists. It is centred with (176 - width)
                // >> 1: for example, a 100-pixel-wide logo lands at x 38.
                if (Images.sprites[logoImageId] != null) {
                    graphics.setColor(16777215);
                    graphics.fillRect(0, 0, 176, 208);
                    graphics.drawImage(Images.sprites[logoImageId],
                            176 - Images.sprites[logoImageId].getWidth() >> 1,
                            208 - Images.sprites[logoImageId].getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
                }
                break;
            default:
                break;
            case 3:
                Draw.fillRect(graphics, 13414261, 0, 0, 176, 208);
                mainDialog.paint(graphics, 1);
                break;
            case 4:
                Draw.fillRect(graphics, 13414261, 0, 0, 176, 208);
                // State 4 clears its key bits during drawing, after the input step has already
                // read them.
                clearKeys();
                mainDialog.paint(graphics, 1);
                break;
            case 5:
                Draw.fillRect(graphics, 13414261, 0, 0, 176, 208);
                mainDialog.paint(graphics, 1);
                break;
            case 7:
                graphics.setFont(FONT);
                Draw.fillRect(graphics, 13414261, 0, 0, 176, 208);
                // The header shows both chapterTitles entries for the selected gate, 2i and 2i+1,
                // joined by a space.
                Draw.drawText(graphics, GameData.chapterTitles[selectedIndex << 1] + " " + GameData.chapterTitles[(selectedIndex << 1) + 1],
                        176 >> 1, 2, Graphics.HCENTER | Graphics.TOP, 5718317, 11834211);
                // The separator sits three pixels below the header text, at y = font height + 5.
                graphics.drawLine(0, 2 + FONT.getHeight() + 3, 176, 2 + FONT.getHeight() + 3);
                mainDialog.paint(graphics, 1);
                secondaryDialog.paint(graphics, 1);
                drawSoftKeys(graphics, FONT, 0, "x\u00e1c nh\u1eadn", "h\u1ee7y b\u1ecf");
                break;
            case 8:
                Draw.fillRect(graphics, 13414261, 0, 0, 176, 208);
                mainDialog.paint(graphics, 1);
                break;
            case 9:
                Draw.fillRect(graphics, 13414261, 0, 0, 176, 208);
                graphics.setColor(7297091);
                graphics.setFont(FONT_LARGE);
                // Phase 0 comes once every four frames, so the two title strings alternate and the
                // arrow marks appear to pulse.
                ++blinkPhase;
                blinkPhase %= 4;
                if (blinkPhase > 4) {
                    blinkPhase = 0;
                }

                if (blinkPhase == 0) {
                    graphics.drawString("<<B\u1ea3ng th\u00e0nh t\u00edch>>",
                            176 - FONT_LARGE.stringWidth("<<B\u1ea3ng th\u00e0nh t\u00edch>>") >> 1, 5, 0);
                } else {
                    graphics.drawString("<<  B\u1ea3ng th\u00e0nh t\u00edch  >>",
                            176 - FONT_LARGE.stringWidth("<<  B\u1ea3ng th\u00e0nh t\u00edch  >>") >> 1, 5, 0);
                }

                graphics.drawLine(0, 30, 176, 30);
                mainDialog.paint(graphics, 1);
                break;
            case 53:
                drawSelectWindow(graphics);
                break;
            case 66:
                Draw.fillRect(graphics, 0, 0, 0, 176, 208);
                graphics.setColor(16711680);
                // Two centred lines, the first at (208 - font height) >> 1 and the second 20
                // pixels lower. For example, font height 16 gives y 96 and y 116.
                graphics.drawString("T\u1ea1m d\u1eebng tr\u00f2 ch\u01a1i", 88,
                        208 - graphics.getFont().getHeight() >> 1, Graphics.HCENTER | Graphics.TOP);
                graphics.drawString("\u1ea4n ph\u00edm b\u1ea5t k\u00ec \u0111\u1ec3 ti\u1ebfp t\u1ee5c", 88,
                        (208 - graphics.getFont().getHeight() >> 1) + 20, Graphics.HCENTER | Graphics.TOP);
                break;
            case 67:
                Draw.fillRect(graphics, 0, 0, 0, 176, 208);
                mainDialog.paint(graphics, 1);
                break;
            case 68:
                Draw.fillRect(graphics, 13414261, 0, 0, 176, 208);
                graphics.setFont(FONT);
                // arrowOffset runs 1..3 once, then -4..-1 over and over (% keeps the sign and 0
                // becomes -4), so the arrows move in and out around their base x.
                ++arrowOffset;
                arrowOffset %= 4;
                if (arrowOffset == 0) {
                    arrowOffset = -4;
                }

                Draw.drawText(graphics, "<<", 30 - arrowOffset, 5, 0, 6310448, 14467415);
                Draw.drawText(graphics, ">>", 146 - graphics.getFont().stringWidth(">>") + arrowOffset, 5, 0, 6310448, 14467415);
                mainDialog.paint(graphics, 1);
                drawSoftKeys(graphics, FONT, 0, "t\u1ea3i v\u1ec1", "tr\u1edf v\u1ec1");
                break;
            case 77:
                // The handover comes on frame 151. With passes of at least 50 ms, the screen stays
                // up for at least about 7.5 seconds.
                ++screenTimer;
                Draw.fillRect(graphics, 0, 0, 0, 176, 208);
                graphics.setColor(16711680);
                graphics.fillRect(0, 89, 176, 30);
                graphics.setColor(16777215);
                if (screenTimer > 150) {
                    screenTimer = 0;
                    nextState = -6;
                }
        }

        // End-of-frame key bookkeeping: bits of keys released this frame leave keysHeld, and the
        // press and release bits are emptied so each edge is seen by one frame only.
        keysHeld &= ~keysReleasedNow;
        keysPressed = 0;
        keysReleasedNow = 0;
        keysReleasedEarlier = 0;
    }

    /**
     * Edge detection: a press counts only when its bit is not already held, so another press event
     * for a key still held adds nothing. A code that maps to 0 changes nothing.
     */
    public final void keyPressed(int keyCode) {
        int mappedKey = KeyMapper.map(keyCode);
        if ((keysHeld & mappedKey) == 0) {
            keysPressed |= mappedKey;
            keysHeld |= mappedKey;
        }

    }

    /**
     * The XOR runs only when the bit is set, so it clears that bit. The release bits let
     * isKeyReleased report the key for the rest of the current frame.
     */
    public final void keyReleased(int keyCode) {
        int mappedKey = KeyMapper.map(keyCode);
        if ((keysHeld & mappedKey) != 0) {
            keysHeld ^= mappedKey;
            keysReleasedEarlier |= mappedKey;
            keysReleasedNow |= mappedKey;
        }

    }

    /**
     * Also clears keysHeld, so a key still physically down reads as not held until it is pressed
     * again.
     */
    public static void clearKeys() {
        keysPressed = keysHeld = keysReleasedNow = keysReleasedEarlier = 0;
    }

    public static boolean noKeysHeld() {
        return keysHeld == 0;
    }

    /**
     * True only in the frame right after the press, because paint resets keysPressed at its end.
     */
    public static boolean isKeyPressed(int mappedKey) {
        return (keysPressed & mappedKey) != 0;
    }

    public static boolean isKeyHeld(int mappedKey) {
        return (keysHeld & mappedKey) != 0;
    }

    public static boolean isKeyReleased(int mappedKey) {
        return (keysReleasedNow & mappedKey) != 0;
    }

    /**
     * Draws ten bars that grow 5 pixels taller each, all resting on one baseline, then redraws the
     * first volume bars in a second colour. For bar 0, the height is 30 and y = 89 - 15 + 30 =
     * 104. For bar 9, the height is 75 and y = 66 - 37 + 30 = 59. Both end at y 134.
     */
    private static void drawVolume(Graphics graphics) {
        Draw.fillRect(graphics, 13414261, 0, 0, 176, 208);
        graphics.setColor(7297091);
        graphics.drawString("\u00c2m l\u01b0\u1ee3ng", 88, 10, Graphics.HCENTER | Graphics.TOP);
        graphics.setColor(7297091);

        int bar;
        for (bar = 0; bar < 10; ++bar) {
            graphics.fillRect(38 + bar * 10,
                    (208 - (30 + bar * 5) >> 1) - (30 + bar * 5 >> 1) + 30, 8, 30 + bar * 5);
        }

        graphics.setColor(16777215);

        for (bar = 0; bar < volume; ++bar) {
            graphics.fillRect(38 + bar * 10,
                    (208 - (30 + bar * 5) >> 1) - (30 + bar * 5 >> 1) + 30, 8, 30 + bar * 5);
        }

        drawSoftKeys(graphics, FONT, 0, "", "tr\u1edf v\u1ec1");
    }

    /**
     * Entry step for ranking state 9. It loads saved data, starts on page 0 and builds the same
     * ten rank rows that the page keys rebuild, then configures mainDialog for them.
     */
    private static void showRanking() {
        rankingPage = 0;
        GameScreen2.load();
        StringBuffer ranking = new StringBuffer();

        for (int i = 0; i < 10; ++i) {
            ranking.append(GameData.chapterTitles[i << 1]);
            ranking.append("    ");
            ranking.append(GameData.chapterTitles[(i << 1) + 1]);
            ranking.append("   ");
            ranking.append(chapterRankNames[i]);
            if (i < 9) {
                ranking.append("|");
            }
        }

        mainDialog.configure(0, null, 4734774, null, null,
                0, 0, ranking.toString(), 4734774, "tr\u1edf v\u1ec1", "trang sau", 4734774,
                null, FONT, 176, 203);
        // Padding is applied after configure, on top of the layout that configure sets.
        mainDialog.setPadding(28, 0);
        GameScreen2.resetMotion();
    }

    /**
     * Draws the gate list in two columns, with even gates at x 1 and odd gates at x 88, five rows
     * in all. Locked gates come first with a dash in place of their subtitle. Unlocked gates
     * follow, and the selected one uses the highlight colours.
     */
    private static void drawSelectWindow(Graphics graphics) {
        Draw.fillRect(graphics, 13414261, 0, 0, 176, 208);
        graphics.setFont(FONT);
        Draw.drawText(graphics, "Ch\u1ecdn c\u1eeda", 176 >> 1, 2, Graphics.HCENTER | Graphics.TOP, 257, 13282411);
        graphics.setColor(7101498);
        graphics.drawLine(0, 2 + FONT.getHeight() + 3, 176, 2 + FONT.getHeight() + 3);
        // Bottom separator above the soft keys, at 208 - (2*boxHeight + 2). For example, boxHeight
        // 20 gives y 166.
        graphics.drawLine(0, 208 - (2 * boxHeight + 2), 176, 208 - (2 * boxHeight + 2));
        // Clips the list between the header and the bottom area. With font height 16 and boxHeight
        // 20, the clip starts at y 24 and is 210 - 42 - 24 = 144 high. drawSoftKeys later restores
        // the full clip.
        graphics.setClip(0, 2 + FONT.getHeight() + 6, 176,
                210 - (2 * boxHeight + 2) - (2 + FONT.getHeight() + 6));

        // locked gates
        for (int gate = GameScreen2.unlockedChapter + 1; gate < 10; ++gate) {
            // Row y is 30 + (gate/2)*boxHeight + 2. With boxHeight 20, gates 0 and 1 sit at y 32,
            // gates 2 and 3 at y 52, and gate 9 at y 112.
            int x = gate % 2 == 0 ? 1 : 88;
            Draw.drawText(graphics,
                    GameData.chapterTitles[gate << 1] + "  " + "--", x,
                    30 + (gate / 2 * boxHeight + 2), 0, 5718317, 11834211);
        }

        // unlocked gates, the selected one highlighted
        for (int gate = 0; gate <= GameScreen2.unlockedChapter; ++gate) {
            int textColor;
            int shadowColor;
            if (selectedIndex == gate) {
                textColor = 6310448;
                shadowColor = 14467415;
            } else {
                textColor = 5718317;
                shadowColor = 11834211;
            }

            int x = gate % 2 == 0 ? 1 : 88;
            Draw.drawText(graphics,
                    GameData.chapterTitles[gate << 1] + "  " + GameData.chapterTitles[(gate << 1) + 1],
                    x, 30 + (gate / 2 * boxHeight + 2), 0, textColor, shadowColor);
        }

        drawSoftKeys(graphics, FONT, 0, "x\u00e1c nh\u1eadn", "h\u1ee7y b\u1ecf");
    }

    /**
     * Resets the clip to the full 176 by 208 area first, because callers such as drawSelectWindow
     * may leave a narrower clip that would hide the labels.
     */
    public static void drawSoftKeys(Graphics graphics, Font font, int color, String leftLabel,
            String rightLabel) {
        graphics.setClip(0, 0, 176, 208);
        graphics.setFont(font);
        graphics.setColor(color);
        // Both labels sit at y = 208 - boxHeight - 1, which is 187 for boxHeight 20. The right
        // label is placed flush right using its string width.
        graphics.drawString(leftLabel, 0, 208 - boxHeight - 1, 0);
        graphics.drawString(rightLabel, 176 - font.stringWidth(rightLabel), 208 - boxHeight - 1, 0);
    }

    /**
     * Input for state 7. Key 64 goes back to gate select. A confirm key starts the selected gate's
     * chapter, but only on the last dialog page. debugCode records the step reached so the catch
     * block can report where an exception happened.
     */
    private static void startChapter() {
        int debugCode = 0;

        try {
            debugCode = 1;
            if (isKeyPressed(64)) {
                nextState = 53;
            }

            debugCode = 2;
            if (isKeyPressed(128) || isKeyPressed(32)) {
                // only starts once the last page of the description is shown
                if (mainDialog.getPage() == mainDialog.getPageCount() - 1) {
                    // Each gate maps to a first stageId: 0, 7, 12, 18, 23, 30, 35, 41, 46, 51.
                    // Gates 8 and 9 also set canMoveDown to false and true.
                    switch (selectedIndex) {
                        case 0:
                            GameScreen2.stageId = 0;
                            // The starting profile is applied only when gate 0 is chosen while no
                            // later chapter is unlocked.
                            if (GameScreen2.unlockedChapter == 0) {
                                GameScreen2.stealthActive = false;
                                GameScreen2.active2 = false;
                                GameScreen2.upgradeTable[0] = 8;
                                // The values passed to initStats come from the hero level. At
                                // level 1, they are 570, 570, 88, 88, the current stats[4], 250,
                                // 40 and 154.
                                GameState.hero.initStats(550 + GameState.hero.level * 20, 550 + GameState.hero.level * 20,
                                        80 + (GameState.hero.level << 3), 80 + (GameState.hero.level << 3),
                                        GameState.hero.stats[4], 250 + (GameState.hero.level - 1) * (GameState.hero.level - 2) * 20,
                                        30 + GameState.hero.level * 10, 150 + (GameState.hero.level << 2));
                                GameScreen2.skillSlots[0] = 29;
                                GameScreen2.skillSlots[1] = 8;
                                GameScreen2.skillSlots[2] = 33;
                                // Two separate arrays with the same contents, so writes through
                                // skillKeys leave confirmedSkillKeys unchanged.
                                byte[] savedKeyBindings = new byte[5];
                                savedKeyBindings[1] = 9;
                                savedKeyBindings[2] = 7;
                                savedKeyBindings[3] = -1;
                                savedKeyBindings[4] = -1;
                                GameScreen2.confirmedSkillKeys = savedKeyBindings;
                                byte[] editedKeyBindings = new byte[5];
                                editedKeyBindings[1] = 9;
                                editedKeyBindings[2] = 7;
                                editedKeyBindings[3] = -1;
                                editedKeyBindings[4] = -1;
                                GameScreen2.skillKeys = editedKeyBindings;
                                GameScreen2.upgradeProgress[0] = 511;
                                // Unlocked flags are indexed through toLogicalSlot, not by the raw
                                // ids 29, 8, 33, 7 and 32.
                                GameScreen2.unlocked[GameScreen2.toLogicalSlot(29)] = true;
                                GameScreen2.unlocked[GameScreen2.toLogicalSlot(8)] = true;
                                GameScreen2.unlocked[GameScreen2.toLogicalSlot(33)] = true;
                                GameScreen2.unlocked[GameScreen2.toLogicalSlot(7)] = true;
                                GameScreen2.unlocked[GameScreen2.toLogicalSlot(32)] = true;
                            }
                            break;
                        case 1:
                            GameScreen2.stageId = 7;
                            break;
                        case 2:
                            GameScreen2.stageId = 12;
                            break;
                        case 3:
                            GameScreen2.stageId = 18;
                            break;
                        case 4:
                            GameScreen2.stageId = 23;
                            break;
                        case 5:
                            GameScreen2.stageId = 30;
                            break;
                        case 6:
                            GameScreen2.stageId = 35;
                            break;
                        case 7:
                            GameScreen2.stageId = 41;
                            break;
                        case 8:
                            GameScreen2.canMoveDown = false;
                            GameScreen2.stageId = 46;
                            break;
                        case 9:
                            GameScreen2.canMoveDown = true;
                            GameScreen2.stageId = 51;
                    }

                    // Every stage record returns to -2, the same fill the constructor used.
                    for (int level = 0; level < GameScreen2.stageRecords.length; ++level) {
                        for (int row = 0; row < GameScreen2.stageRecords[level].length; ++row) {
                            GameScreen2.stageRecords[level][row] = Draw.fill(
                                    GameScreen2.stageRecords[level][row], -2);
                        }
                    }

                    GameScreen2.skillCooldowns = Draw.fill(GameScreen2.skillCooldowns, 0);
                    GameScreen2.playTime = 0L;
                    GameScreen2.hasSavePoint = false;
                    GameScreen2.chapterGold = 0;
                    // Stats 0 and 2 are refilled to their maxima in stats 1 and 3, and the run
                    // counters and flags below start from zero.
                    GameState.hero.stats[0] = GameState.hero.stats[1];
                    GameState.hero.stats[2] = GameState.hero.stats[3];
                    GameScreen2.speed = 0;
                    GameScreen2.waterRising = false;
                    GameScreen2.timeLimitCleared = false;
                    GameScreen2.altarCount = 0;
                    GameScreen2.stealthActive = false;
                    GameScreen2.active2 = false;
                    GameScreen2.stage43SceneShown = false;
                    GameScreen2.timeLimit2Cleared = false;
                    GameScreen2.storyFlag = false;
                    GameScreen2.chapterKills = 0;
                    GameScreen2.chapterFinishers = 0;
                    GameScreen2.chapterTreasures = 0;
                    GameScreen2.chapterGold = 0;
                    GameScreen2.playTime = 0L;
                    GameScreen2.timeLimitTicks = 0;
                    GameScreen2.timeLimit2Ticks = 0;
                    GameScreen2.actorManager.playedCutscenes = Draw.fill(GameScreen2.actorManager.playedCutscenes, -1);
                    // The save is written with hasSavePoint false and the counters cleared, before
                    // the entry fields below are set.
                    GameScreen2.save();
                    // selectedIndex is overwritten with GameScreen2.chapterIndex once the chapter
                    // has been chosen.
                    selectedIndex = (byte) GameScreen2.chapterIndex;
                    // Enters gameplay with GameScreen2 substate 40, the same substate used when a
                    // saved run resumes.
                    nextState = -7;
                    GameScreen2.nextState = 40;
                    // stageStarts row for the chosen stage gives the entry slot; stageId must index
                    // stageStarts.
                    GameScreen2.entrySlot = (byte) stageStarts[GameScreen2.stageId][0];
                    GameScreen2.entryY = 0;
                    GameScreen2.entryX = 0;
                    GameScreen2.currentRoom = 0;
                    GameScreen2.roomMarks = Draw.fill(GameScreen2.roomMarks, 0);
                }
            }

        } catch (Exception e) {
            // Prints the step number reached with the exception. The state stays 7, so the player
            // can try again or go back.
            System.out.println("debug==" + debugCode + "  " + e);
        }
    }
}
