/*
 * Drives the in-game screens of a 176x208 MIDP game from static state shared by the whole session.
 * A caller sets nextState; enterState prepares that screen and records the change; tick advances
 * timers, level loading, the camera and the actors; handleInput turns keys into menu moves and
 * hero actions; paint draws whatever currentState selects. Loading runs one step per tick in state
 * 40 and then passes to play state 41, from which the pause, status, equipment, upgrade, map,
 * shop, message and result screens branch. save and load move every persisted field through one
 * RecordStore record in a single fixed order that both must share.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Implementing GameConstants brings its constants into scope. That is why drawScene and setupMap
 * can write FONT without the interface name, while most other code spells it GameConstants.FONT.
 */
public final class GameScreen2 implements GameConstants {


    /**
     * Held statically so static code can reach it. handleInput passes it to soundPlayer.pay for
     * every purchase request: the shop rows, the gold shop and the first death-menu choice. The
     * constructor overwrites it, so the canvas of the newest instance is the one used.
     */
    public static GameScreen canvas;
    /**
     * Cleared as soon as any of the three skill keys is pressed during play. This happens before
     * the unlock, cooldown and mana checks decide whether the skill actually casts. Nothing in
     * this class sets it back to true.
     */
    static boolean heroInvulnerable;
    /**
     * The screen in force. tick, paint and handleInput all switch on it. Only resetState, which
     * puts it at -1, and enterState, which copies nextState into it, write it, so a new value
     * never takes hold partway through one of those three methods.
     */
    protected static int currentState;
    /**
     * The requested screen. Any method may set it, and the change takes effect on the next
     * enterState call, which does nothing while it equals currentState. Code that sets
     * GameScreen.nextState instead hands control to the outer screen and leaves this value as it
     * was.
     */
    protected static int nextState;
    /**
     * The state left at the most recent transition. The map screen and message modes 2 and 3
     * return to it, and paint picks the message-box backdrop from it. It is -1 right after
     * resetState.
     */
    private static int previousState;
    /**
     * Target of the countdowns kept in GameScreen.stateTimer during states 40, 41 and 46.
     * resetState puts it at 40, and the final loading step changes it to 41, so a finished load
     * always leads into play.
     */
    private static int stateAfterTimer;
    /**
     * Current level number. Its decimal text names the level data that state 40 loads, and several
     * switches choose themes and cutscenes by it. Stages 12 to 16 and 35 to 40 carry time gauges,
     * and stage 24 has rising water. The class starts it at 55; load and reset replace that.
     */
    public static short stageId;
    /**
     * Stage recorded when the player saves at a save point, next to savedPlayTime; both travel in
     * the save record.
     */
    public static short savedStage;
    public static short chapterIndex;
    public static short speed;
    public static short currentRoom;
    private static short previousRoom;
    /**
     * Hero position restored by setupLevel. save first copies the hero's current posX, posY and
     * facing into entryX, entryY and entrySlot, so every save also changes where the next load
     * puts the hero. A y of 0 makes setupLevel use the stage start instead.
     */
    public static int entryX;
    public static int entryY;
    public static byte entrySlot;
    public static short scoreMultiplier;
    public static short cellSize;
    /**
     * Index of the current finisher target, -1 for none. With -1 the attack key starts the plain
     * attack, hero state 4, and clears skillFiring. Otherwise it starts state 24, provided active
     * is false.
     */
    public static int finisherTarget;
    /**
     * While true, handleInput skips all play input, and drawScene skips the HUD together with the
     * gold, potion and regeneration rules inside that block. The water damage also leaves the
     * hero's state alone while it is set.
     */
    public static boolean active;
    /**
     * Cleared by an attack press when no finisher target is set, and by casting a skill whose
     * logical slot is not 4. Nothing in this class sets it to true.
     */
    public static boolean skillFiring;
    public static boolean stealthActive;
    public static int stealthTimer;
    private static boolean hasItem;
    public static boolean active2;
    public static int attackBuffTimer;
    public static int attackBuffAlpha;
    public static int heroAlpha;
    /**
     * Index into GameData.tutorialHints for the hint dialog of state 47, -1 when none is pending.
     * setupLevel clears it on every level, and confirming the hint clears it again.
     */
    public static int hintIndex;
    /**
     * Cutscene chosen by setupLevel for the stage just loaded, -1 for none. setupLevel resets it
     * before choosing, so an earlier stage's choice never carries over.
     */
    public static int cutsceneId;
    /**
     * Lifetime counters. All six are saved and loaded, and reset zeroes them. totalGold also opens
     * the gold shop whenever a coin counted in brings it to a multiple of 50.
     */
    public static short totalKills;
    public static short totalFinishers;
    public static short gemsObtained;
    public static short bossKills;
    public static short chapterRewards;
    public static short totalGold;
    /**
     * Points already sent through soundPlayer.saveProgress. The result screen offers an upload
     * only while totalPoints is larger. Declining leaves the two unequal, so the offer comes back
     * on the next result screen.
     */
    private static int uploadedPoints;
    private static int totalPoints;
    /**
     * Upload offer on the result screen: 0 until the dialog is configured, 1 while it shows and
     * waits for keys, 2 once answered either way. enterState sets it back to 0 for every result
     * screen.
     */
    private static int uploadPhase;
    /**
     * Frames spent on the result screen, counted in paint. Once past 30 it is held at 31, and the
     * upload offer, the reward dialog and the soft key are drawn.
     */
    private static int frameCounter;
    /**
     * Set the first time the result screen is painted, so the rank bonus joins totalPoints once
     * even though paint works out the rank again every frame.
     */
    private static boolean rankPointsAdded;
    /**
     * Remaining cooldown per logical slot, as returned by toLogicalSlot. A skill casts only at 0.
     * handleInput counts all five down during play, and the HUD cover height is this value over
     * the matching cooldownLengths entry.
     */
    public static int[] skillCooldowns;
    public static int[] cooldownLengths;
    /**
     * Three-level byte table. save writes it first and load reads it first, element by element, so
     * its shape must match between the two. reset fills every innermost array with -2.
     */
    public static byte[][][] stageRecords;
    /**
     * Souls that make one orb, 500. The result screen turns each full batch of souls into an orb.
     * drawScene removes this amount whenever souls exceed it. The upgrade screen counts each orb
     * as this many souls when charging.
     */
    private static short soulsPerOrb;
    public static int soulOrbs;
    /**
     * Gold on hand, saved as a short. drawScene stops adding at 990, the shop's first row needs at
     * least 50, and each gold-shop purchase takes 50.
     */
    private static short goldCoins;
    /**
     * Gold waiting to be counted in. drawScene moves one coin per call from here into goldCoins,
     * chapterGold and totalGold, so a large pickup is counted in over several frames.
     */
    public static int pendingGold;
    /**
     * Souls spent toward the next level of each of the five upgrade rows. Rows 0 to 3 aim at
     * upgradeTable[row * 2 + 1], while row 4 aims at a fixed 500. It is saved with the record.
     */
    public static short[] upgradeProgress;
    private static byte[] upgradeCaps;
    /**
     * Five (level, cost) pairs, one per upgrade row. Besides the upgrade screen, upgradeTable[0]
     * feeds attack power and upgradeTable[2] picks the skill-level column of costTable and the
     * skill descriptions. upgradeTable[4] sets mana regeneration, upgradeTable[6] feeds maximum
     * health and upgradeTable[8] counts open gem sockets.
     */
    public static short[] upgradeTable;
    public static short[][] costTable;
    /**
     * Skill ids shown in the three HUD slots. During play, key mask 4096 casts slot 0, mask 8
     * casts slot 1 and mask 4 casts slot 2. Each id goes through toLogicalSlot to reach unlocked,
     * skillCooldowns, cooldownLengths and costTable.
     */
    public static byte[] skillSlots;
    /**
     * Unlock flag per logical slot. Chapter rewards set and clear these flags, and casting and the
     * HUD check them. countUnlockedSkills gives how many rows the skill list shows.
     */
    public static boolean[] unlocked;
    private static short[] socketedGems;
    /**
     * Four (potion type, count) pairs. Types 0 to 3 index potionNames, itemDescriptions and the
     * four potion images. The automatic use in drawScene reads the counts at indices 1, 3, 5 and 7
     * directly, so it relies on types 0 to 3 staying in that order.
     */
    public static short[] potions;
    /**
     * Percentage of the maximum below which drawScene drinks a stored potion for health or for
     * mana. The potion tab's last row moves it in steps of 10 between 10 and 70. It starts at 20
     * and is saved with the record.
     */
    private static byte autoPotionPercent;
    /**
     * Distance from the 176-pixel right edge that resetState uses to place the coin target.
     */
    private int coinTargetInset;
    public static int coinTargetX;
    public static int coinTargetY;
    /**
     * Entering state 45 sets this to 183 for the stage 1 cutscene and to 0 for every other
     * cutscene.
     */
    public static int pendingOffset;
    public static boolean menuVisible;
    private static boolean firstRun;
    /**
     * Set by setupLevel for stages that open with a cutscene. While it is true the play tick sends
     * control to state 45 instead of moving the camera. Pressing key 64 on the hint dialog clears
     * it.
     */
    public static boolean cutscenePending;
    /**
     * Key 64 cancels the hint dialog only while this is 0, and cancelling also clears
     * cutscenePending.
     */
    public static byte confirmChoice;
    /**
     * Loading progress in state 40. Step 0 loads images and the level file, and the next
     * lastLoadPart + 1 steps load one part each. Then setupLevel runs, two steps pass idle and the
     * last step ends the load. paint uses it as the progress bar value.
     */
    private static int loadStep;
    private static int animTick;
    /**
     * Set to 1 at the start of every loading step, so the final step always takes the countdown
     * path; only a value of 2 would switch straight to play.
     */
    private static byte difficulty2;
    /**
     * Counted toward zero from either sign, one per tick.
     */
    private static int shakeTimer;
    /**
     * Results of the current chapter. The result screen turns them into the rank score, and they
     * are saved and loaded with the record.
     */
    public static int chapterKills;
    public static int chapterFinishers;
    public static int chapterTreasures;
    public static int chapterGold;
    /**
     * Turns on the rising water of stage 24; saved with the record.
     */
    public static boolean waterRising;
    /**
     * Set when the stage 16 and stage 39 cutscenes begin. After that, the time gauges of stages 12
     * to 16 and 35 to 40 are neither loaded nor drawn, so their time limits no longer count.
     */
    public static boolean timeLimitCleared;
    public static boolean timeLimit2Cleared;
    public static boolean canMoveDown;
    public static boolean storyFlag;
    /**
     * On stage 43 a value of 7 starts cutscene 16 on every visit after the first.
     */
    public static byte altarCount;
    public static boolean stage43SceneShown;
    /**
     * hasSavePoint is set by a save at a save point and cleared on each result screen.
     * nearSavePoint lets the attack key open the save prompt during play.
     */
    public static boolean hasSavePoint;
    public static boolean nearSavePoint;
    /**
     * Play time, raised once per 12 ticks except on the result screen. The result screen formats
     * it and rewards low values in the rank score. A save at a save point copies it to
     * savedPlayTime.
     */
    public static long playTime;
    private static long playTimeFrames;
    public static long savedPlayTime;
    private static String playTimeText;
    /**
     * Chapter whose completion reward is due next. The result screen gives the reward only when
     * this equals chapterIndex, and then raises it, stopping at 9.
     */
    public static byte unlockedChapter;
    /**
     * Whether the last result screen gave the chapter reward. After stages 17 and 29 the game goes
     * on to the next load only when it did.
     */
    private static boolean chapterRewardGiven;
    public static boolean showHelp;
    public static boolean showInfo;
    /**
     * Owner of the level, the actor lists and the hero, created by the constructor. Most of the
     * per-frame work in play goes through it.
     */
    public static GameState actorManager;
    /**
     * Reward text built on the result screen and emptied when the reward dialog is dismissed.
     */
    private static String rewardText;
    /**
     * Rows of the result table shown so far. It grows by one per repaint after the bar has landed
     * and stops at the number of labels.
     */
    private static byte revealCount;
    /**
     * Rank 0 to 4, worked out again on every repaint of the result screen and copied into
     * GameScreen's rank arrays.
     */
    private static byte resultRank;
    /**
     * True while the reward dialog shows; it changes what the confirm key does on the result
     * screen.
     */
    private static boolean rewardShown;
    private static byte shopCursor;
    /**
     * Frame counter shared by message mode 0, the saving screen and the fade screen of state 52.
     * Each of them sets it back to 0 when done.
     */
    private static int frameTimer;
    /**
     * Box size and mode set by showMessage. paint chooses the backdrop and contents by the mode,
     * and handleInput chooses the keys each mode answers to.
     */
    private static int messageWidth;
    private static int messageHeight;
    private static byte messageMode;
    private static String message;
    /**
     * Gold shop row, 0 to 2.
     */
    public static byte itemChoice;
    /**
     * Loading-screen tip, wrapped to 166 pixels when state 40 begins.
     */
    private static String[] tipLines;
    /**
     * Shutter halves of the opening wipe. The top starts at 0 and the bottom at 104, half of 208,
     * and drawScene moves them apart by 12 pixels per call.
     */
    private static short topShutterY;
    private static short bottomShutterY;
    public static boolean shuttersOpening;
    /**
     * Loose souls. The result screen turns each full batch of soulsPerOrb into an orb, and the
     * upgrade screen spends them.
     */
    public static int souls;
    /**
     * Calls of the HUD block since the last regeneration step; it counts up to 30 and starts
     * again.
     */
    private static byte regenTimer;
    /**
     * Calls spent in play on the first time-limited stage group; going past 5000 fails the stage.
     * timeLimit2Ticks does the same for the second group.
     */
    public static int timeLimitTicks;
    public static int timeLimit2Ticks;
    /**
     * Actors updated and drawn on top of the HUD each call; drawScene spawns into it when souls
     * overflow.
     */
    public static Actor[] sceneItems;
    /**
     * Loaded from /menu_ui.png the first time the HUD is drawn. If that fails, the error is
     * printed and it stays null.
     */
    private static Image menuImage;
    private static byte pauseCursor;
    private static byte[] pauseMenuItems;
    public static int mapWidth;
    public static int mapHeight;
    /**
     * shakeStep counts the calls of the current shake run, and shakeStrength is the run length.
     * setupLevel sets the strength to 0, so each level starts with a still view.
     */
    private static byte shakeStep;
    public static byte shakeStrength;
    /**
     * Plays cutscenes in state 45. enterState fills it with the hero and the actors the stage
     * needs, then starts it; tick updates it and paint draws it.
     */
    private static Hud cutscenePlayer;
    /**
     * Row in statusMenuItems, reset together with the bounce by resetStatusMenu.
     */
    private static byte statusCursor;
    private static byte[] statusMenuItems;
    /**
     * Height of the stage 24 water above the map bottom. heroInWater is set on each play call with
     * rising water, telling whether the hero is below the surface.
     */
    public static int waterLevel;
    public static boolean heroInWater;
    /**
     * Vertical offset of the bouncing menu entry. updateBounce and the state 11 tick add
     * barVelocity to it, and barStopped freezes it.
     */
    private static short barOffset;
    private static byte barVelocity;
    private static boolean barStopped;
    /**
     * Map screen scroll. setupMap centres it on the current cell, and handleInput moves it by 5
     * per held key. mapMinX and mapMaxX are the smallest and largest cell x of the chapter.
     */
    private static int mapScrollX;
    private static int mapScrollY;
    private static int mapMaxX;
    private static int mapMinX;
    /**
     * One mark per map cell of the current chapter. The values 0, 1 and 2 choose the cell colour
     * in drawMap, and 2 marks the cell setupMap centres on. setupLevel writes them by room index,
     * each result screen clears them, and they are saved.
     */
    public static byte[] roomMarks;
    /**
     * Per chapter, one 16-int row per map cell: x, y, width and height, exit flags at 4 to 11, a
     * goal flag at 13, a hidden flag at 14 and an icon id at 15, in the order drawMap reads them.
     */
    static int[][][] mapRooms;
    /**
     * Equipment screen tab: 0 skills, 1 gems, 2 potions.
     */
    private static int tab;
    private static int skillCursor;
    private static int inventoryCursor;
    private static int socketCursor;
    private static int potionCursor;
    private static byte blinkTimer;
    /**
     * Scrolling description box shared by the equipment screen and the map screen. Each screen
     * sets its own size, text, font and colour before use.
     */
    private static TextPager infoPager;
    private static int fontHeight;
    /**
     * Row pitch of several lists: the font height plus 2, but never under 20 pixels.
     */
    private static byte rowHeight;
    /**
     * First visible bag entry, counted in shorts. It moves in steps of 4, one row of two gems, and
     * the bag shows up to six gems at a time.
     */
    private static byte inventoryScroll;
    /**
     * Gem bag as (type, tier) pairs, with -1 for empty. Taking a gem out shifts the later pairs
     * forward, and the cursor does not move onto an empty pair.
     */
    private static short[] gemInventory;
    /**
     * Equipment screen mode: 0 tab bar, 1 skill list, 2 gem bag, 3 socket choice, 4 potion list, 5
     * key editing. Key 64 walks back toward 0.
     */
    private static int equipMode;
    /**
     * A notice on the equipment screen. While it is open, only key 32 has an effect, and it closes
     * the notice.
     */
    private static boolean dialogOpen;
    public static byte[] confirmedSkillKeys;
    public static byte[] skillKeys;
    /**
     * Upgrade screen row, 0 to 4, one per entry of upgradeCaps.
     */
    private static int upgradeCursor;
    /**
     * A notice over the upgrade screen or the shop. While it is open, the rest of that screen's
     * input is skipped until key 32 closes it.
     */
    private static boolean noticeOpen;
    /**
     * Offset that makes the cursor arrows jitter; both screens that use it keep it between 0 and 3
     * pixels.
     */
    private static int arrowBounce;
    /**
     * Death menu row, 0 or 1.
     */
    private static byte deathChoice;
    /**
     * Handle shared by save, load and hasSave. Each call opens the store and closes it before
     * returning or in its error handling.
     */
    private static RecordStore recordStore;
    // Flags and counters that only the actors set or read.
    public static int tutorialStep;
    public static int tutorialPickups;
    public static int collectedItems;
    public static boolean pointTriggered;
    public static boolean heroAlive;
    public static boolean bonusUnlocked;
    public static boolean bossCleared;
    public static boolean bossDefeated;
    public static boolean hurtFlicker;

    static {
        // stageId starts at 55 until load or reset replaces it.
        stageId = 55;
        finisherTarget = -1;
        heroAlpha = 255;
        hintIndex = -1;
        cutsceneId = -1;
        // One cooldown per logical slot, all 0 at start, so every unlocked skill is ready.
        skillCooldowns = new int[5];
        // The full cooldown of each skill slot, the divisor of the HUD's cooldown cover.
        cooldownLengths = new int[]{150, 600, 150, 150, 480};
        soulsPerOrb = 500;
        goldCoins = 0;
        upgradeProgress = new short[5];
        // The level cap + 1 of each upgrade row, kept the same length as upgradeProgress.
        upgradeCaps = new byte[]{9, 3, 3, 9, 5};
        // Each row starts at level 0, with costs 500, 1000, 800, 500 and 500; reset uses 1000 for
        // the last cost.
        upgradeTable = new short[]{0, 500, 0, 1000, 0, 800, 0, 500, 0, 500};
        // Five rows of six shorts each, one row per skill slot, as in skillCooldowns, cooldownLengths
        // and unlocked: per skill level a damage percentage, then a mana cost.
        costTable = new short[][]{{80, 20, 120, 30, 180, 40}, {20, 40, 35, 60, 50, 80}, {200, 50, 280, 75, 360, 100}, {150, 40, 200, 65, 300, 90}, {8, 40, 12, 60, 15, 80}};
        // Default skills 29, 8 and 33 in slots 0, 1 and 2, the same set that chapter 0's reward
        // restores.
        skillSlots = new byte[]{29, 8, 33};
        unlocked = new boolean[5];
        // Five (gem type, tier) socket pairs; all ten entries start at -1, an empty socket.
        socketedGems = new short[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
        // Potion types 0 to 3 in order, each with a count of 0.
        potions = new short[]{0, 0, 1, 0, 2, 0, 3, 0};
        autoPotionPercent = 20;
        firstRun = true;
        rewardText = "";
        topShutterY = 0;
        bottomShutterY = 104;
        // Labels the pause menu shows. handleInput maps label 0 to the shop, 1 to resuming play, 4
        // to GameScreen state 5 and 5 to the quit prompt.
        pauseMenuItems = new byte[]{0, 1, 4, 5};
        cutscenePlayer = new Hud();
        statusCursor = 0;
        // Six status-menu options; the cursor starts at index 0, which holds option 5.
        statusMenuItems = new byte[]{5, 0, 1, 2, 3, 4};
        barOffset = 0;
        // The bar starts at offset 0 with a velocity of 4.
        barVelocity = 4;
        // Fifteen marks, more than the seven cells of the largest chapter.
        roomMarks = new byte[15];
        // Ten chapters of five to seven cells. The vertical scroll limits on the map screen use
        // each chapter's last cell as their reference.
        mapRooms = new int[][][]{
                {
                        {30, 40, 34, 30, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0},
                        {69, 40, 46, 30, 0, 0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 0},
                        {119, 40, 46, 30, 0, 0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 0},
                        {169, 40, 46, 30, 0, 0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 0},
                        {219, 40, 46, 30, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0}},
                {
                        {86, 125, 36, 40, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0},
                        {45, 125, 36, 40, 0, 0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 0},
                        {-1, 97, 40, 60, 0, 0, 0, 0, 0, 1, 0, 1, 0, 0, 0, 0},
                        {45, 82, 40, 40, 0, 0, 0, 0, 1, 0, 0, 1, 0, 0, 0, 0},
                        {91, 82, 40, 40, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0}},
                {
                        {60, 50, 30, 50, 0, 0, 0, 0, 1, 0, 0, 1, 0, 0, 0, 0},
                        {10, 75, 46, 40, 0, 0, 0, 0, 0, 1, 0, 0, 1, 0, 0, 2},
                        {95, 75, 46, 40, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0},
                        {146, 90, 30, 60, 0, 0, 1, 0, 1, 0, 0, 0, 0, 0, 0, 0},
                        {96, 125, 46, 40, 0, 0, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0}},
                {
                        {30, 37, 36, 30, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0},
                        {71, 42, 35, 50, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0},
                        {110, 70, 80, 20, 0, 0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 0},
                        {196, 55, 40, 50, 0, 0, 0, 1, 0, 1, 0, 0, 0, 0, 0, 0},
                        {240, 48, 36, 40, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0}},
                {
                        {160, 50, 46, 30, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0},
                        {135, 55, 20, 50, 0, 0, 1, 0, 1, 1, 0, 1, 0, 0, 0, 0},
                        {89, 55, 40, 25, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 1},
                        {94, 80, 36, 36, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 3},
                        {160, 80, 36, 26, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 2},
                        {201, 80, 26, 26, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0}},
                {
                        {30, 40, 70, 30, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0},
                        {105, 40, 34, 30, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0},
                        {144, 45, 46, 40, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0},
                        {195, 58, 70, 30, 0, 0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 0},
                        {270, 58, 34, 30, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0}},
                {
                        {25, 121, 46, 25, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {-30, 91, 50, 55, 0, 0, 0, 0, 0, 1, 0, 1, 0, 0, 0, 0},
                        {25, 90, 26, 26, 0, 0, 0, 0, 1, 0, 0, 1, 0, 1, 0, 0},
                        {56, 61, 50, 55, 0, 0, 1, 0, 1, 1, 0, 0, 0, 0, 0, 0},
                        {5, 56, 46, 30, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 2},
                        {111, 56, 46, 30, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0}},
                {
                        {95, 37, 46, 40, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0},
                        {145, 50, 36, 30, 0, 0, 0, 1, 0, 1, 0, 0, 0, 0, 0, 0},
                        {185, 49, 26, 26, 0, 0, 0, 0, 1, 0, 1, 0, 0, 1, 0, 0},
                        {215, 24, 46, 50, 0, 0, 1, 0, 1, 0, 0, 0, 0, 0, 0, 0},
                        {175, 19, 36, 30, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0}},
                {
                        {60, 130, 60, 30, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {20, 105, 35, 50, 0, 0, 0, 0, 0, 1, 0, 1, 0, 0, 0, 0},
                        {60, 100, 40, 30, 0, 0, 0, 0, 1, 1, 0, 0, 0, 1, 0, 0},
                        {105, 100, 50, 30, 0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0},
                        {159, 100, 36, 40, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0}},
                {
                        {30, 87, 46, 30, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0},
                        {181, 57, 26, 26, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0},
                        {81, 77, 50, 55, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0},
                        {136, 105, 46, 30, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0},
                        {186, 110, 30, 60, 0, 0, 1, 0, 1, 0, 0, 0, 0, 0, 0, 0},
                        {136, 143, 46, 30, 0, 0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 0},
                        {106, 145, 26, 26, 0, 0, 0, 0, 0, 0, 1, 0, 0, 1, 0, 0}}};
        infoPager = new TextPager();
        fontHeight = GameConstants.FONT.getHeight();
        rowHeight = (byte) Math.max(20, fontHeight + 2);
        // 34 shorts, room for 17 gems; every pair starts empty.
        gemInventory = new short[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
                -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
                -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
                -1, -1, -1, -1};
        // This array and skillKeys start with the same values but are separate objects, so a
        // change to one does not show in the other.
        confirmedSkillKeys = new byte[]{0, 9, 7, -1, -1};
        skillKeys = new byte[]{0, 9, 7, -1, -1};
        arrowBounce = 0;
    }

    /**
     * Stores the canvas in the static field, creates a fresh GameState and calls Images.reset. A
     * second instance replaces both the canvas and the actor manager.
     */
    public GameScreen2(GameScreen canvas) {
        GameScreen2.canvas = canvas;
        actorManager = new GameState();
        Images.reset();
    }

    /**
     * Puts the screen back to loading. With currentState -1 and nextState 40, the next enterState
     * always runs the state 40 setup. The actor manager is reset too.
     */
    public final void resetState() {
        previousState = -1;
        currentState = -1;
        nextState = 40;
        animTick = 0;
        coinTargetInset = 10;
        // This depends on coinTargetInset being set on the line above; with a spacing of 10, coinTargetX
        // becomes 166. Swapping the two lines would compute it from the previous spacing.
        coinTargetX = 176 - coinTargetInset;
        coinTargetY = 50;
        loadStep = 0;
        scoreMultiplier = 21;
        cellSize = 21;
        actorManager.reset();
        // The negative timer set here is replaced by the 7 that entering state 40 sets.
        GameScreen.stateTimer = -4;
        // stateAfterTimer restarts at 40 on every reset, not only when the class is first loaded.
        stateAfterTimer = 40;
    }

    /**
     * Frees every HUD image that state 40 loads and sets each id to -1. It then clears the actors
     * and the image table before asking for garbage collection. It runs when the quit prompt or
     * the death menu leaves for GameScreen state -6.
     */
    public static void clearCaches() {
        Images.unload(GameScreen.hudPanelImageId);
        GameScreen.hudPanelImageId = -1;
        Images.unload(GameScreen.gameUi4ImageId);
        GameScreen.gameUi4ImageId = -1;
        Images.unload(GameScreen.coinIconImageId);
        GameScreen.coinIconImageId = -1;
        Images.unload(GameScreen.powerFrameImageId);
        GameScreen.powerFrameImageId = -1;
        Images.unload(GameScreen.powerFillImageId);
        GameScreen.powerFillImageId = -1;
        Images.unload(GameScreen.skillIconsImageId);
        GameScreen.skillIconsImageId = -1;
        Images.unload(GameScreen.gemStarImageId);
        GameScreen.gemStarImageId = -1;
        Images.unload(GameScreen.gemIconsImageId);
        GameScreen.gemIconsImageId = -1;
        Images.unload(GameScreen.gameUi11ImageId);
        GameScreen.gameUi11ImageId = -1;
        Images.unload(GameScreen.smallHpPotionImageId);
        GameScreen.smallHpPotionImageId = -1;
        Images.unload(GameScreen.largeHpPotionImageId);
        GameScreen.largeHpPotionImageId = -1;
        Images.unload(GameScreen.smallSpPotionImageId);
        GameScreen.smallSpPotionImageId = -1;
        Images.unload(GameScreen.largeSpPotionImageId);
        GameScreen.largeSpPotionImageId = -1;
        Images.unload(GameScreen.blueKeyImageId);
        GameScreen.blueKeyImageId = -1;
        Images.unload(GameScreen.greenKeyImageId);
        GameScreen.greenKeyImageId = -1;
        Images.unload(GameScreen.redKeyImageId);
        GameScreen.redKeyImageId = -1;
        Images.unload(GameScreen.timeGaugeFrameImageId);
        GameScreen.timeGaugeFrameImageId = -1;
        Images.unload(GameScreen.timeGaugeBackImageId);
        GameScreen.timeGaugeBackImageId = -1;
        Images.unload(GameScreen.timeGaugeFillImageId);
        GameScreen.timeGaugeFillImageId = -1;
        Images.unload(GameScreen.timeGaugeFrameImageId);
        GameScreen.timeGaugeFrameImageId = -1;
        Images.unload(GameScreen.timeGauge2BackImageId);
        GameScreen.timeGauge2BackImageId = -1;
        Images.unload(GameScreen.timeGauge2FillImageId);
        GameScreen.timeGauge2FillImageId = -1;
        Images.unload(GameScreen.digitsImageId);
        GameScreen.digitsImageId = -1;
        actorManager.clear();
        Images.reset();
        System.gc();
    }

    /**
     * Runs the setup of the screen named by nextState once per change, then records the
     * transition. Because it returns at once when nothing changed, it can be called every frame.
     * GameScreen.frameCounter restarts at 0 for every new screen.
     */
    public final void enterState() {
        if (nextState == currentState) {
            return;
        }
        GameScreen.frameCounter = 0;
        switch (nextState) {
        // Shop: the cursor returns to the first row, and a description dialog for that row is
        // anchored at y 178, below the list. handleInput rebuilds the dialog whenever the cursor
        // moves.
        case -18:
            shopCursor = 0;
            resetMotion();
            GameScreen.mainDialog.configure(5, null, 0, null, null,
                    16777215, 0, GameData.shopDescriptions[shopCursor], 16777215, null, null, 16777215, null, GameConstants.FONT, 176, 80);
            GameScreen.mainDialog.setOrigin(1, 178);
            break;
        case -12:
            resetMotion();
            // tick waits for Draw.fadeDone after this, then leaves for GameScreen state -6.
            Draw.fadeOut = true;
            break;
        case -11:
            // Save prompt. handleInput saves on key 32 and returns to play on key 64.
            GameScreen.mainDialog.configure(4, null, 0, null, null, 16777215, 2, "Lưu?", 16777215, "không", "có", 16777215, null, GameConstants.FONT, 150, 120);
            break;
        case 0:
            resetPauseMenu();
            break;
        case 3:
            // Equipment opens on the skills tab with the tab bar active.
            equipMode = 0;
            tab = 0;
            skillCursor = 0;
            break;
        case 4:
            resetStatusMenu();
            break;
        case 6:
            // Quit prompt. Key 128 or 32 leaves the game, and key 64 goes back to the pause menu.
            GameScreen.mainDialog.configure(4, null, 0, null, null, 16777215, 2, "Thoát khỏi trò chơi?", 16777215, "không", "có", 16777215, null, GameConstants.FONT, 145, 115);
            break;
        case 9:
            // The character sheet starts on its first page and pages forward first.
            GameScreen.pageIndex = 0;
            GameScreen.pageDirection = 0;
            // The sheet is one string of label and value fields, each closed by '|', paged through
            // mainDialog with its two footer buttons.
            String text = "sinh mệnh:     ";
            text += GameState.hero.stats[0];
            text += "/";
            text += GameState.hero.stats[1];
            text += "|";
            text += "Năng lượng:    ";
            text += GameState.hero.stats[2];
            text += "/";
            text += GameState.hero.stats[3];
            text += "|";
            text += "Công kích:    ";
            text += GameState.hero.attackPower;
            text += "|";
            text += "Tấn công mạnh:    ";
            text += GameState.hero.critRate;
            text += "|";
            text += "Cấp độ vũ khí:    ";
            text += upgradeTable[0] + 1;
            text += "|";
            text += "Lực công kích:    ";
            // Weapon attack is shown as 30 per weapon level: upgradeTable[0] = 2 shows level 3 and
            // 90.
            text += (upgradeTable[0] + 1) * 30;
            text += "|";
            text += "Kỹ năng:  ";
            text += "|";
            text += "Cấp độ kĩ năng:    ";
            text += upgradeTable[2] + 1;
            text += "|";
            text += "Phục hồi năng lượng:    ";
            text += upgradeTable[4] + 1;
            text += "|";
            text += "Đẳng cấp:    ";
            text += upgradeTable[6] + 1;
            text += "|";
            text += "Sinh mạng:    ";
            // Likewise 100 health per level of row 3: upgradeTable[6] = 1 shows 200.
            text += (upgradeTable[6] + 1) * 100;
            text += "|";
            // No value follows this label. paint finds this line and draws the socket boxes and
            // gems beneath it.
            text += " Số lượng lỗ:    ";
            GameScreen.mainDialog.configure(4, null, 0, null, null, 0, 0, text, 7820845, "trở về", "trang sau", 7820845, null, GameConstants.FONT, 176, 203);
            GameScreen.mainDialog.setPadding(20, 0);
            break;
        case 10:
            upgradeCursor = 0;
            break;
        case 11:
            setupMap();
            break;
        case 40:
            // Loading waits 7 ticks before its first step, and the wipe is armed so it plays when
            // the scene first shows. A random tip is wrapped for the loading screen.
            GameScreen.stateTimer = 7;
            loadStep = 0;
            shuttersOpening = true;
            TextPanel.font = GameConstants.FONT;
            tipLines = TextPanel.wrapText(GameData.tips[Draw.random(0, GameData.tips.length - 1)], 166);
            break;
        case 42:
            // Death menu: an empty two-button dialog with 20 pixels of padding. paint draws the
            // two choices and the highlight over it.
            GameScreen.mainDialog.configure(4, null, 0, null, null, 16777215, 2, null, 16777215, "không", "có", 16777215, null, GameConstants.FONT, 150, 110);
            GameScreen.mainDialog.setPadding(0, 20);
            break;
        case 43:
            // The end screen's image is loaded, then Images.reloadMissing runs.
            Images.load("gamefinished");
            Images.reloadMissing();
            break;
        case 45:
            // Stage 1 also sets pendingOffset to 183; every listed stage rebuilds the cutscene player
            // from the hero plus the actors that stage needs before start is called.
            pendingOffset = 0;
            stealthActive = false;
            switch (stageId) {
                case 1:
                    pendingOffset = 183;
                    cutscenePlayer.clear();
                    cutscenePlayer.add(GameState.hero);
                    cutscenePlayer.add(GameState.findByType(actorManager.enemies, 12));
                    break;
                case 4:
                    cutscenePlayer.clear();
                    cutscenePlayer.add(GameState.hero);
                    cutscenePlayer.add(GameState.findByType(actorManager.enemies, 12));
                    break;
                case 5:
                    cutscenePlayer.clear();
                    cutscenePlayer.add(GameState.hero);
                    cutscenePlayer.add(GameState.findByType(actorManager.enemies, 20));
                    break;
                case 6:
                    cutscenePlayer.clear();
                    cutscenePlayer.add(GameState.hero);
                    cutscenePlayer.add(GameState.findByType(actorManager.enemies, 19));
                    break;
                case 11:
                    cutscenePlayer.clear();
                    cutscenePlayer.add(GameState.hero);
                    cutscenePlayer.add(GameState.findByType(actorManager.enemies, 18));
                    break;
                case 16:
                    timeLimitCleared = true;
                    cutscenePlayer.clear();
                    cutscenePlayer.add(GameState.hero);
                    cutscenePlayer.add(GameState.findByType(actorManager.enemies, 23));
                    break;
                case 17:
                    cutscenePlayer.clear();
                    cutscenePlayer.add(GameState.hero);
                    cutscenePlayer.add(GameState.findByType(actorManager.enemies, 19));
                    break;
                case 22:
                    cutscenePlayer.clear();
                    cutscenePlayer.add(GameState.hero);
                    cutscenePlayer.add(GameState.findByType(actorManager.enemies, 21));
                    break;
                case 29:
                    cutscenePlayer.clear();
                    cutscenePlayer.add(GameState.hero);
                    cutscenePlayer.add(GameState.findByType(actorManager.enemies, 19));
                    cutscenePlayer.add(GameState.findByType(actorManager.enemies, 22));
                    // Stage 29 also adds enemies[2] and enemies[3] by position, so that stage
                    // needs at least four enemies. It then puts every enemy not of type 19 in
                    // state 0.
                    cutscenePlayer.add(actorManager.enemies[2]);
                    cutscenePlayer.add(actorManager.enemies[3]);
                    for (int i = 0; i < actorManager.enemies.length; ++i) {
                        if (actorManager.enemies[i].typeId != 19) {
                            actorManager.enemies[i].setState(0);
                        }
                    }
                    break;
                case 34:
                    cutscenePlayer.clear();
                    cutscenePlayer.add(GameState.hero);
                    cutscenePlayer.add(GameState.findByType(actorManager.enemies, 23));
                    break;
                case 37:
                    cutscenePlayer.clear();
                    cutscenePlayer.add(GameState.hero);
                    cutscenePlayer.add(GameState.findByType(actorManager.enemies, 12));
                    break;
                case 39:
                    timeLimit2Cleared = true;
                    for (int i = 0; i < actorManager.enemies.length; ++i) {
                        // Stage 39 turns the hero and every type 19 enemy the same way: facing 0
                        // when the hero is left of that enemy, 1 otherwise.
                        if (actorManager.enemies[i].typeId == 19) {
                            if (GameState.hero.posX < actorManager.enemies[i].posX) {
                                GameState.hero.facing = 0;
                                actorManager.enemies[i].facing = 0;
                            }
                            else {
                                GameState.hero.facing = 1;
                                actorManager.enemies[i].facing = 1;
                            }
                        }
                    }
                    cutscenePlayer.clear();
                    cutscenePlayer.add(GameState.hero);
                    cutscenePlayer.add(GameState.findByType(actorManager.enemies, 19));
                    break;
                case 43:
                    cutscenePlayer.clear();
                    cutscenePlayer.add(GameState.hero);
                    cutscenePlayer.add(GameState.findByType(actorManager.enemies, 19));
                    break;
                case 48:
                    cutscenePlayer.clear();
                    cutscenePlayer.add(GameState.hero);
                    cutscenePlayer.add(GameState.findByType(actorManager.enemies, 24));
                    break;
                case 56:
                    cutscenePlayer.clear();
                    cutscenePlayer.add(GameState.hero);
                    cutscenePlayer.add(GameState.findByType(actorManager.enemies, 22));
                    break;
                case 81:
                    cutscenePlayer.clear();
                    cutscenePlayer.add(GameState.hero);
                    // Stage 81 adds every enemy to the cutscene and sets each one's speed to 8.
                    for (int i = 0; i < actorManager.enemies.length; ++i) {
                        actorManager.enemies[i].speed = 8;
                        cutscenePlayer.add(actorManager.enemies[i]);
                    }
                    break;
                default:
                    break;
            }

            // start runs for every stage. An unlisted stage leaves the player's actor list as it
            // was from the previous cutscene.
            cutscenePlayer.start();
            break;
        case 47:
            String cancelLabel = null;
            String confirmLabel = null;
            int textAlign = 0;
            // Confirm and cancel buttons appear only when stageId is 0 and confirmChoice is 0;
            // otherwise the item text shows with no buttons.
            if (stageId == 0) {
                if (confirmChoice == 0) {
                    cancelLabel = "hủy bỏ";
                    confirmLabel = "xác nhận";
                    textAlign = 2;
                }
            }
            // hintIndex must name an existing hint here. The dialog is 155 by 112 with 5 pixels of
            // padding.
            GameScreen.mainDialog.configure(4, null, 0, null, null, 16777215, textAlign, GameData.tutorialHints[hintIndex], 16777215, cancelLabel, confirmLabel, 16777215, null, GameConstants.FONT, 155, 112);
            GameScreen.mainDialog.setPadding(5, 0);
            break;
        case 50:
            switch (messageMode) {
                case 4:
                    // Both branches record the transition themselves and return, skipping the
                    // shared code at the end. Mode 4 leaves mainDialog as it already was.
                    previousState = currentState;
                    currentState = nextState;
                    return;
                default:
                    GameScreen.mainDialog.configure(4, null, 0, null, null, 16777215, 2, message, 16777215, null, null, 16777215, null, GameConstants.FONT, messageWidth, messageHeight);
                    previousState = currentState;
                    currentState = nextState;
                    return;
            }
        case 51:
            // Every result screen starts with the rank bonus, the reward dialog, the upload offer,
            // the frame count and the save flag cleared.
            rankPointsAdded = false;
            rewardShown = false;
            uploadPhase = 0;
            frameCounter = 0;
            GameScreen.resultSaved = false;
            // The gem reward is given only when unlockedChapter matches chapterIndex; unlockedChapter then
            // advances, but stops at 9.
            if (unlockedChapter == chapterIndex) {
                // save then load passes the state through the record before the reward is given.
                // save also copies the hero's position into entryX, entryY and entrySlot.
                save();
                load();
                // Clearing a chapter for the first time adds 10 points.
                totalPoints = totalPoints + 10;
                chapterRewardGiven = true;
                if (unlockedChapter < 9) unlockedChapter++;

                // Chapters 0, 1, 2, 3 and 5 each add a tier-0 gem to the bag and change the skill
                // set. Chapters 7 and 8 only set the text and raise the count, and chapters 4 and
                // 6 give nothing.
                switch (chapterIndex) {
                case 0:
                    // Chapter 0 takes 240 off attack power and puts the weapon row back to level 0
                    // with no progress. It leaves only skill 29 unlocked, bound to key 0.
                    GameState.hero.attackPower = GameState.hero.attackPower - 240;
                    rewardText = "Năng lượng ngọc |thạch cấp 1|";
                    chapterRewards++;
                    addEntry(1, gemInventory, 0);
                    upgradeTable[0] = 0;
                    upgradeProgress[0] = 0;
                    skillSlots[0] = 29;
                    skillSlots[1] = 8;
                    skillSlots[2] = 33;

                    // toLogicalSlot maps a skill id to its slot in unlocked, so ids must be
                    // ones it knows.
                    unlocked[toLogicalSlot(29)] = true;
                    unlocked[toLogicalSlot(33)] = false;
                    unlocked[toLogicalSlot(8)] = false;
                    unlocked[toLogicalSlot(7)] = false;
                    unlocked[toLogicalSlot(32)] = false;

                    // The result of Draw.fill is stored back into skillKeys, so every binding
                    // becomes -1 before the chosen ones are set.
                    skillKeys = Draw.fill(skillKeys, -1);
                    skillKeys[0] = 0;

                    break;
                case 1:
                    rewardText = "Sinh mệnh ngọc |thạch cấp 1|mở kĩ năng huyền băng|";
                    addEntry(0, gemInventory, 0);
                    skillSlots[0] = 29;
                    skillSlots[1] = 33;
                    skillSlots[2] = 8;

                    // Chapter 1 unlocks skill 8 and binds keys 0 and 7 to the first two rows;
                    // chapter 2 adds skill 33 and key 9 on the third row.
                    unlocked[toLogicalSlot(8)] = true;

                    skillKeys = Draw.fill(skillKeys, -1);
                    skillKeys[0] = 0;
                    skillKeys[1] = 7;

                    chapterRewards++;
                    break;
                case 2:
                    rewardText = "Ngọc thạch bảo |hộ cấp 1|mở kĩ năng bụi ẩn|";
                    addEntry(2, gemInventory, 0);
                    skillSlots[0] = 29;
                    skillSlots[1] = 8;
                    skillSlots[2] = 33;

                    unlocked[toLogicalSlot(33)] = true;

                    skillKeys = Draw.fill(skillKeys, -1);
                    skillKeys[0] = 0;
                    skillKeys[1] = 7;
                    skillKeys[2] = 9;

                    chapterRewards++;
                    break;
                case 3:
                    rewardText = "Năng lượng ngọc |thạch cấp 1|mở kĩ năng địa lôi|";
                    addEntry(3, gemInventory, 0);
                    // Chapter 3 unlocks skill 7 without changing slots or key bindings; chapter 5
                    // does the same for skill 32.
                    unlocked[toLogicalSlot(7)] = true;
                    chapterRewards++;
                    break;
                case 4:
                    break;
                case 5:
                    rewardText = "Ngọc thạch công |kích cấp 1|mở kĩ năng phát lửa|";
                    addEntry(4, gemInventory, 0);
                    unlocked[toLogicalSlot(32)] = true;
                    chapterRewards++;
                    break;
                case 6:
                    break;
                case 7:
                    rewardText = "ngọc thạch công |kích cấp 2|";
                    chapterRewards++;
                    break;
                case 8:
                    rewardText = "Ngọc thạch năng |lượng cấp 2|";
                    chapterRewards++;
                    break;
                }
            }
            else {
                chapterRewardGiven = false;
            }
            // roomMarks is cleared and state saved again whether or not a reward was given.
            roomMarks = Draw.fill(roomMarks, 0);
            // The save point is forgotten on every result screen before the state is saved.
            hasSavePoint = false;
            save();
            load();
            // play time shown as two-digit fields separated by ' and "
            int minutes = (int) (playTime / (60));
            // Example: a playTime of 125 gives 2 minutes and 5 seconds, shown as 02'05".
            long sec = playTime % 60;
            String minutesText = (minutes < 10) ? new StringBuffer().append("0").append(minutes).toString() : new StringBuffer().append(minutes).toString();
            String secondsText = (sec < 10L) ? new StringBuffer().append("0").append(sec).toString() : new StringBuffer().append(sec).toString();
            playTimeText = new StringBuffer().append(minutesText).append("'").append(secondsText).append("\"").toString();
            break;
        }

        // Reached by every state that falls out of the switch; states 50 (which records the
        // transition itself and returns early) and the early-return when nothing changed skip it,
        // so previousState always holds the state being left.
        previousState = currentState;
        currentState = nextState;
    }

    /**
     * Advances one frame of the current state. Play time and the shake countdown come first, then
     * the state's own step. Menus only run the bounce of their entry animation. State 40 loads the
     * level piece by piece, 41 moves the camera and the actors, and 45 plays the cutscene.
     */
    public final void tick() {
        if (currentState != 51) {
            // One playTime unit per 12 ticks. It stands still on the result screen, so the time
            // shown there and the rank built from it do not change.
            if (++playTimeFrames >= 12L) {
                playTimeFrames = 0L;
                ++playTime;
            }
        }
        if (shakeTimer > 0) {
            --shakeTimer;
        } else if (shakeTimer < 0) {
            ++shakeTimer;
        }

        switch (currentState) {
        case 0:
            // Menus settle their entry bounce at their own limit: 86 for the pause and status
            // menus, 208 for the full-screen pages and 130 on the failure screen.
            updateBounce(86);
            break;
        case 3:
            updateBounce(208);
            break;
        case 4:
            updateBounce(86);
            break;
        case 9:
        case 10:
            updateBounce(208);
            break;
        case 11:
            // The map state runs its own copy of the bounce, with a floor of 176 and its own stop
            // rule.
            final int barFloor = 176;
            if (!barStopped) {
                barVelocity += 6;
            }
            barOffset += barVelocity;
            if (barOffset > barFloor) {
                barOffset = barFloor;
                final byte impactVelocity = barVelocity;
                // For a non-negative velocity v, v - v/2 rounds up, so the bounce keeps half the
                // speed and reverses. Starting at 30 the bar rebounds at -15 on the next contact.
                // A rebound of 6 or less, which one frame of gravity cancels, stops the bar for good.
                if (impactVelocity - impactVelocity / 2 > 6) {
                    barVelocity -= barVelocity / 2;
                    barVelocity = (byte) (-Math.abs(barVelocity));
                }
                else {
                    barVelocity = 0;
                    barStopped = true;
                    break;
                }
            }
            break;
        case -18:
            this.updateBounce(208);
            break;
        // The failure screen bounces its text in, then waits for the fade before leaving for
        // GameScreen state -6.
        case -12:
            this.updateBounce(130);
            if (Draw.fadeDone) {
                GameScreen.gameActive = false;
                GameScreen.nextState = -6;
            }

            break;
        case 40:
            // State 40 has three phases on GameScreen.stateTimer. Above 0 it counts down. At 0 it
            // does one loading step per tick. Below 0 it counts up to -1 and then switches.
            if (GameScreen.stateTimer > 0) {
                --GameScreen.stateTimer;
                break;
            }
            else if (GameScreen.stateTimer == 0) {
                animTick = 0;
                difficulty2 = 1;
                shakeTimer = 0;
                // the level is loaded one step per frame
                if (loadStep == 0) {
                    // Step 0 loads the HUD images, the level and the first actor setup in a single
                    // frame.
                    GameScreen.hudPanelImageId = Images.load("game_ui0");
                    GameScreen.gameUi4ImageId = Images.load("game_ui4");
                    GameScreen.coinIconImageId = Images.load("tongqian");
                    GameScreen.powerFrameImageId = Images.load("game_ui2");
                    GameScreen.powerFillImageId = Images.load("game_ui3");
                    GameScreen.skillIconsImageId = Images.load("game_ui62");
                    GameScreen.gemStarImageId = Images.load("game_ui29");
                    GameScreen.gemIconsImageId = Images.load("game_ui31");
                    GameScreen.gameUi11ImageId = Images.load("game_ui11");
                    GameScreen.smallHpPotionImageId = Images.load("obj_HP_s_V600");
                    GameScreen.largeHpPotionImageId = Images.load("obj_HP_l_V600");
                    GameScreen.smallSpPotionImageId = Images.load("obj_SP_s_V600");
                    GameScreen.largeSpPotionImageId = Images.load("obj_SP_l_V600");
                    GameScreen.blueKeyImageId = Images.load("obj_yaoshi_lan_V600");
                    GameScreen.greenKeyImageId = Images.load("obj_yaoshi_lv_V600");
                    GameScreen.redKeyImageId = Images.load("obj_yaoshi_hong_V600");
                    // The gauge images load only under the same stage range and flag that
                    // drawScene checks before drawing a gauge, so the two conditions must stay in
                    // step.
                    if (stageId >= 12 && stageId <= 16 && !timeLimitCleared) {
                        GameScreen.timeGaugeFrameImageId = Images.load("game_ui1");
                        GameScreen.timeGaugeBackImageId = Images.load("game_ui09");
                        GameScreen.timeGaugeFillImageId = Images.load("game_ui010");
                    }
                    if (stageId >= 35 && stageId <= 40 && !timeLimit2Cleared) {
                        GameScreen.timeGaugeFrameImageId = Images.load("game_ui1");
                        GameScreen.timeGauge2BackImageId = Images.load("game_ui9");
                        GameScreen.timeGauge2FillImageId = Images.load("game_ui10");
                    }
                    GameScreen.digitsImageId = Images.load("fonts_2");
                    // The level is chosen by the decimal text of stageId, so stageId doubles as the
                    // current level number here.
                    actorManager.loadLevel(new StringBuffer().append(stageId).toString());
                    actorManager.init(0, false);
                    loadStep = 1;
                }
                else if (loadStep <= actorManager.lastLoadPart + 1) {
                    actorManager.loadPart(loadStep - 1);
                    ++loadStep;
                }
                else if (loadStep == actorManager.lastLoadPart + 2) {
                    setupLevel();
                    ++loadStep;
                }
                else if (loadStep == actorManager.lastLoadPart + 3) {
                    ++loadStep;
                }
                else if (loadStep == actorManager.lastLoadPart + 4) {
                    ++loadStep;
                }
                else {
                    // Any value past lastLoadPart+5 leaves the state untouched this frame.
                    if (loadStep != actorManager.lastLoadPart + 5) {
                        break;
                    }
                    stateAfterTimer = 41;
                    loadStep = 0;
                    // difficulty2 is set to 1 a few lines above in the same block, so this branch
                    // arms a negative stateTimer that counts up to -1 before switching to
                    // stateAfterTimer.
                    if (difficulty2 != 2) {
                        GameScreen.stateTimer = -7;
                        break;
                    }
                    shakeTimer = 0;
                    nextState = stateAfterTimer;
                    break;
                }
            }
            else if (GameScreen.stateTimer < 0 && ++GameScreen.stateTimer == -1) {
                nextState = stateAfterTimer;
            }
            return;
        case 41:
            // State 41 counts a positive timer down and switches when it reaches 1; a negative one
            // only counts up to 0.
            if (GameScreen.stateTimer > 0) {
                if (--GameScreen.stateTimer == 1) {
                    nextState = stateAfterTimer;
                }
            }
            else if (GameScreen.stateTimer < 0) {
                ++GameScreen.stateTimer;
            }
            else {
                // A pending cutscene hands control to the cutscene player, state 45; otherwise the camera
                // follows the hero.
                if (cutscenePending) {
                    // Hud.stepIndex restarts at 0 so the cutscene begins from its first step.
                    Hud.stepIndex = 0;
                    nextState = 45;
                }
                if (!cutscenePending) {
                    // Camera x moves scrollSpeed per tick in the direction the hero faces, then is
                    // held so the hero stays 35 pixels from the screen centre. Example: posX 300
                    // facing 0 caps offsetX at 247, so the hero is drawn at x 53.
                    ScreenLayout.offsetX = ((GameState.hero.facing == 1) ? (ScreenLayout.offsetX - actorManager.scrollSpeed) : (ScreenLayout.offsetX + actorManager.scrollSpeed));
                    if (GameState.hero.facing == 1) {
                        if (ScreenLayout.offsetX < GameState.hero.posX - 88 - 35) {
                            ScreenLayout.offsetX = GameState.hero.posX - 88 - 35;
                        }
                    }
                    else if (ScreenLayout.offsetX > GameState.hero.posX - 88 + 35) {
                        ScreenLayout.offsetX = GameState.hero.posX - 88 + 35;
                    }

                    // Vertically the hero stays between 104 and 154 pixels below the top of the
                    // view. posY 500 with offsetY 300 moves offsetY to 346, putting the hero at
                    // 154.
                    ScreenLayout.offsetY = ((GameState.hero.posY < ScreenLayout.offsetY + 104) ? (GameState.hero.posY - 104) : ScreenLayout.offsetY);
                    ScreenLayout.offsetY = ((GameState.hero.posY > ScreenLayout.offsetY + 104 + 50) ? (GameState.hero.posY - 104 - 50) : ScreenLayout.offsetY);

                    // Last, the view is held inside the map, 176 by 208 pixels.
                    if (ScreenLayout.offsetX < 0) ScreenLayout.offsetX = 0;
                    if (ScreenLayout.offsetX > mapWidth - 176) ScreenLayout.offsetX = mapWidth - 176;

                    if (ScreenLayout.offsetY < 0) ScreenLayout.offsetY = 0;
                    if (ScreenLayout.offsetY >= mapHeight - 208) ScreenLayout.offsetY = mapHeight - 208;

                    shakeView(2);
                }
                // Order per play tick: camera and shake, parallax, actor update and late update,
                // the finisher target search, then triggers against the hero.
                scrollParallax();
                actorManager.update();
                actorManager.lateUpdate();
                actorManager.findFinishTarget(GameState.hero);
                actorManager.trigger(GameState.hero);
            }
            break;
        case 42:
            // The death menu only counts its timer down here; the choice itself is handled in
            // handleInput.
            if (GameScreen.stateTimer > 0) {
                --GameScreen.stateTimer;
            }

            return;
        case 45:
            cutscenePlayer.update();
            break;
        case 46:
            // State 46 follows the same timer rules as state 41, then counts animTick down to 0.
            if (GameScreen.stateTimer > 0) {
                if (--GameScreen.stateTimer == 1) {
                    nextState = stateAfterTimer;
                }
            }
            else if (GameScreen.stateTimer < 0) {
                ++GameScreen.stateTimer;
            }
            else if (animTick > 0) {
                --animTick;
            }
            break;
        case 52:
            return;
        case 50:
            // In message mode 0 the message state returns to play after four frames; other modes
            // wait for something else to change nextState.
            if (messageMode == 0 && ++frameTimer > 3) {
                frameTimer = 0;
                nextState = 41;
            }
            break;
        case 47:
            return;
        case 48:
            return;
        case 51:
            updateBounce(208);
            break;
        default:
            break;
        }

        return;
    }
    /**
     * Screen-state painter for a 176x208 canvas; paint draws whichever panel currentState selects and
     * always ends by resetting the clip and flushing Draw.
     * Dispatches on currentState; unknown states draw nothing but still reset the clip and flush.
     */
    public static void paint(Graphics g) {
        switch (currentState) {
            case 3:
                drawEquipment(g);
                break;
            case 4: {
                drawScene(g);
                // The frame uses 25 pixels per row and the list 20, both centred on 208. With six
                // items the frame starts at y 29 and the list at 44.
                Draw.drawFrame(g, 18, (208 - (statusMenuItems.length * 25)) >> 1, 140, statusMenuItems.length * 25, 2, 0, 2236979, 3355443);
                int listTop = (208 - (statusMenuItems.length * 20)) >> 1;
                g.setColor(5592371);
                // Highlight bar sits under the row at statusCursor, so statusCursor must stay within
                // 0..statusMenuItems.length-1 to land on a row.
                g.fillRect(20, (statusCursor * 20) + listTop, 136, g.getFont().getHeight());
                for (int i = 0; i < statusMenuItems.length; i++) {
                    Draw.drawText(g, GameData.optionLabels[statusMenuItems[i]], 88, (i * 20) + listTop, Graphics.HCENTER | Graphics.TOP, statusCursor == i ? 16777215 : 11184810, 3355443);
                }
                break;
            }
            case 9: {
                Draw.fillRect(g, 13414261, 0, 0, 176, 208);
                Draw.drawText(g, "Nhân vật", 88, 5, Graphics.HCENTER | Graphics.TOP, 3547921, 8482879);
                g.setColor(7820845);
                GameScreen.mainDialog.paint(g, 1);
                int skillLineY = GameScreen.mainDialog.findLine("Kỹ năng:  ");
                int socketLineY = GameScreen.mainDialog.findLine(" Số lượng lỗ:  ");
                // findLine gives a y for the matching line of the paged text. The icons and the
                // socket row are drawn only when that y lies between 15 and 176.
                if (skillLineY > 15 && skillLineY < 176) {
                    if (unlocked[toLogicalSlot(skillSlots[0])]) {
                        // Slots 0, 1 and 2 are drawn at x 50, 80 and 65, each only when unlocked.
                        Draw.drawRegion(g, Images.sprites[GameScreen.skillIconsImageId], 50, skillLineY, toDisplaySlot(skillSlots[0]) * 15, 0, 15, 15);
                    }
                    if (unlocked[toLogicalSlot(skillSlots[1])]) {
                        Draw.drawRegion(g, Images.sprites[GameScreen.skillIconsImageId], 80, skillLineY, toDisplaySlot(skillSlots[1]) * 15, 0, 15, 15);
                    }
                    if (unlocked[toLogicalSlot(skillSlots[2])]) {
                        Draw.drawRegion(g, Images.sprites[GameScreen.skillIconsImageId], 65, skillLineY, toDisplaySlot(skillSlots[2]) * 15, 0, 15, 15);
                    }
                }
                if (socketLineY > 15 && socketLineY < 176) {
                    g.setClip(0, 0, 176, 208);
                    // Sprite x offsets per item type, in 16 px columns; socketedGems values must index
                    // this 7 entry table.
                    int[] gemIconX = {(3 * 16), 64, (2 * 16), 0, 80, (1 * 16), 96};
                    int socket = 0;
                    while (socket < 5) {
                        // upgradeTable[8] is the count of filled boxes out of five; higher values
                        // simply fill all five.
                        if (socket < upgradeTable[8]) {
                            g.fillRect((socket * 20) + 10, socketLineY + 25, 15, 15);
                        } else {
                            g.drawRect((socket * 20) + 10, socketLineY + 25, 15, 15);
                        }
                        socket++;
                    }
                    int entry = 0;
                    // socketedGems holds pairs of (type, tier), hence the step of 2 and column entry/2;
                    // the length must be even or socketedGems[entry + 1] goes out of bounds. A type of -1
                    // marks an empty pair.
                    while (entry < socketedGems.length) {
                        if (socketedGems[entry] != -1) {
                            Draw.drawRegion(g, Images.sprites[GameScreen.gemIconsImageId], (entry / 2 * 20) + 10, socketLineY + 25, gemIconX[socketedGems[entry]], 0, 16, 15);
                            // Draws tier + 1 pips, stepping 7 px to the left for each; a tier of
                            // 0 still shows one pip.
                            for (int i = 0; i <= socketedGems[entry + 1]; i++) {
                                Draw.drawRegion(g, Images.sprites[GameScreen.gemStarImageId], -5 + (entry / 2 * 20) + 12 - (i * 7), socketLineY + 25 + 15, 0, 0, 7, 6);
                            }
                        }
                        entry += 2;
                    }
                }
                break;
            }
            case 10:
                Draw.fillRect(g, 13414261, 0, 0, 176, 208);
                g.setFont(GameConstants.FONT);
                g.setClip(0, 0, 176, 208);
                g.setColor(7820845);
                // Rows are rowHeight + 12 apart from y 5. The last attribute row has no progress
                // bar; the five socket boxes sit under it instead.
                for (int row = 0; row < GameData.attributeNames.length; row++) {
                    Draw.drawText(g, GameData.attributeNames[row], 20, (row * (rowHeight + 12)) + 5, 0, 3547921, 8482879);
                    // upgradeTable holds pairs per attribute: even index is the level (shown
                    // 1-based), odd index is the amount needed for the next level.
                    g.drawString("Đẳng cấp" + (upgradeTable[row << 1] + 1), 96, (row * (rowHeight + 12)) + 5, 0);
                    if (row < GameData.attributeNames.length - 1) {
                        g.setColor(255);
                        g.drawRect(20, ((row * (rowHeight + 12)) + 5) + rowHeight, 116, 5);
                        g.setColor(16711680);
                        // Bar width is progress scaled to 114 px; for progress 57 of 114 that is
                        // 57 px. A zero in upgradeTable[(row << 1) + 1] throws ArithmeticException.
                        g.fillRect(21, ((row * (rowHeight + 12)) + 6) + rowHeight, ((upgradeProgress[row] * 114) / upgradeTable[(row << 1) + 1]), 4);
                    }
                    g.setColor(7820845);
                    for (int box = 0; box < 5; box++) {
                        if (box < upgradeTable[8]) {
                            g.fillRect((box * 20) + 20, ((GameData.attributeNames.length - 1) * (rowHeight + 12)) + 5 + rowHeight, 15, 15);
                        } else {
                            g.drawRect((box * 20) + 20, ((GameData.attributeNames.length - 1) * (rowHeight + 12)) + 5 + rowHeight, 15, 15);
                        }
                    }
                }
                // While fewer than five boxes are filled, the next box fills from the bottom in
                // proportion upgradeProgress[4]/upgradeTable[9]; 5 of 10 gives a 7 px fill.
                // upgradeTable[9] must not be zero.
                if (upgradeTable[8] < 5) {
                    g.fillRect((upgradeTable[8] * 20) + 20, (((GameData.attributeNames.length - 1) * (rowHeight + 12)) + 20 + rowHeight) - ((upgradeProgress[4] * 15) / upgradeTable[9]), 15, (upgradeProgress[4] * 15) / upgradeTable[9]);
                }
                g.setColor(16711935);
                arrowBounce++;
                // The modulo keeps arrowBounce in 0..3, so the arrow jitters by up to 3 px to the
                // right; the check after it can never fire.
                arrowBounce %= 4;
                if (arrowBounce > 4) {
                    arrowBounce = 0;
                }
                // Cursor arrow beside the selected row
                g.fillTriangle(146 + arrowBounce, 7 + rowHeight + (upgradeCursor * (rowHeight + 12)), 161 + arrowBounce, 2 + rowHeight + (upgradeCursor * (rowHeight + 12)), 161 + arrowBounce, 12 + rowHeight + (upgradeCursor * (rowHeight + 12)));
                if (noticeOpen) {
                    Draw.drawFrame(g, 3, 39, 170, 130, 2, 0, 2236979, 3355443);
                    GameScreen.mainDialog.paint(g, 1);
                }
                GameScreen.drawSoftKeys(g, GameConstants.FONT, 7820845, "", "trở về");
                break;
            case 11:
                drawMap(g);
                break;
            case 40:
                if (loadStep != 0) {
                    Draw.fillRect(g, 0, 0, 0, 176, 208);
                    // Progress bar max is lastLoadPart + 5, so loadStep runs up to that many steps;
                    // at loadStep 0 the screen is left undrawn.
                    Draw.drawProgress(g, 34, 158, 108, 5, 0, 16777215, 16711680, loadStep, actorManager.lastLoadPart + 5);
                    g.setColor(16777215);
                    // Tip lines sit font height + 3 apart from y 60, centred on x 88.
                    for (int line = 0; line < tipLines.length; line++) {
                        g.drawString(tipLines[line], 88, ((g.getFont().getHeight() + 3) * line) + 60, Graphics.HCENTER | Graphics.TOP);
                    }
                }
                break;
            case 41:
                drawScene(g);
                break;
            case 42:
                drawScene(g);
                Draw.drawFrame(g, 8, 44, 160, 120, 2, 0, 2236979, 3355443);
                GameScreen.mainDialog.paint(g, 1);
                g.setFont(GameConstants.FONT);
                g.setColor(3822156);
                g.setClip(0, 0, 176, 208);
                // The highlight moves 25 pixels per row from y 59, matching the two option strings
                // at 59 and 84.
                g.fillRect(12, ((59 + (deathChoice * 25)) - 3), 152, g.getFont().getHeight() + 6);
                g.setColor(16777215);
                g.drawString("phục sinh tại chỗ", 88, 59, Graphics.HCENTER | Graphics.TOP);
                g.drawString("quay lại mục chính", 88, 84, Graphics.HCENTER | Graphics.TOP);
                break;
            case 45:
                cutscenePlayer.paint(g);
                break;
            case 47:
                drawScene(g);
                Draw.drawFrame(g, 3, 39, 170, 130, 2, 0, 2236979, 3355443);
                GameScreen.mainDialog.paint(g, 1);
                break;
            case 50: {
                // Backdrop depends on messageMode. Case 0 and 2 fall through into case 3, so the
                // scene or shop can be drawn a second time on top.
                switch (messageMode) {
                    case 0:
                    case 2:
                        if (previousState != 51) {
                            drawScene(g);
                        }
                    case 3:
                        if (previousState == -18) {
                            drawMysteryShop(g);
                        } else {
                            drawScene(g);
                        }
                        break;
                    case 1:
                        Draw.fillRect(g, 0, 0, 0, 176, 208);
                        break;
                }
                g.setClip(0, 0, 176, 208);
                // The box is centred: width 160 and height 180 give x 8 and y 14.
                int boxX = (176 - messageWidth) >> 1;
                int boxY = (208 - messageHeight) >> 1;
                Draw.drawFrame(g, boxX, boxY, messageWidth, messageHeight, 2, 0, 2236979, 3355443);
                switch (messageMode) {
                    case 0:
                    case 1:
                        GameScreen.mainDialog.paint(g, 1);
                        Draw.resetClip();
                        Draw.flush();
                        return;
                    case 2:
                        g.setClip(boxX, boxY, messageWidth, messageHeight);
                        g.setColor(16777215);
                        g.setFont(GameConstants.FONT);
                        // Mode 2 lists the level-up gains under the new level, clipped to the box,
                        // with a single confirm label.
                        g.drawString("nhân vật năng cấp ", 88, boxY + 5, Graphics.HCENTER | Graphics.TOP);
                        g.drawString(new StringBuffer().append(" đến cấp ").append(GameState.hero.level).toString(), 88, boxY + 25, Graphics.HCENTER | Graphics.TOP);
                        g.drawString("Mạng giới hạn  +  20", 88, boxY + 45, Graphics.HCENTER | Graphics.TOP);
                        g.drawString("Năng lượng giới hạn  +  8", 88, boxY + 65, Graphics.HCENTER | Graphics.TOP);
                        g.drawString("Cung kích giới hạn  +  10", 88, boxY + 85, Graphics.HCENTER | Graphics.TOP);
                        g.drawString("Công kích giới hạn  +  4", 88, boxY + 105, Graphics.HCENTER | Graphics.TOP);
                        g.drawString("xác nhận", boxX + 10, (boxY + messageHeight) - g.getFont().getHeight() - 3, 0);
                        Draw.resetClip();
                        Draw.flush();
                        return;
                    case 3:
                        g.setFont(GameConstants.FONT);
                        g.setClip(boxX, boxY - 10, messageWidth, messageHeight + 20);
                        g.setColor(3822156);
                        // Gold shop rows sit 25 pixels apart from boxY + 55, and the highlight
                        // follows itemChoice. The gold on hand is shown above them.
                        g.fillRect(boxX + 4, (((boxY - 10) + 65) + (itemChoice * 25)) - 3, messageWidth - 8, g.getFont().getHeight() + 6);
                        g.setColor(16777215);
                        g.drawString(new StringBuffer("Số vàng đạt được:").append(goldCoins).toString(), 88, (boxY - 10) + 15, Graphics.HCENTER | Graphics.TOP);
                        g.drawString("bình máu siêu cấp x  3", 88, (boxY - 10) + 65, Graphics.HCENTER | Graphics.TOP);
                        g.drawString("bình chân khí siêu cấp x  3", 88, (boxY - 10) + 90, Graphics.HCENTER | Graphics.TOP);
                        g.drawString("mạng giới hạn + 20", 88, (boxY - 10) + 115, Graphics.HCENTER | Graphics.TOP);
                        g.drawString("xác nhận", boxX + 10, (boxY + messageHeight) - g.getFont().getHeight() - 3, 0);
                        g.drawString("hủy bỏ", (boxX + messageWidth) - g.getFont().stringWidth("hủy bỏ") - 10, (boxY + messageHeight) - g.getFont().getHeight() - 3, 0);
                        Draw.resetClip();
                        Draw.flush();
                        return;
                    default:
                        Draw.resetClip();
                        Draw.flush();
                        return;
                }
            }
            case 51: {
                Draw.fillRect(g, 13414261, 0, 0, 176, 208);
                g.setFont(GameConstants.FONT);
                g.setColor(7101498);
                // Rank score from completion percentage, treasures, stats and remaining time
                int completionPercent = chapterGold * 100 / GameConstants.CHAPTER_COIN_GOALS[chapterIndex];
                int rankScore = 0;
                // 0 and values over 100 add nothing.
                if (completionPercent >= 1 && completionPercent <= 39) {
                    rankScore = 0 + 1;
                }
                if (completionPercent >= 40 && completionPercent <= 59) {
                    rankScore += 2;
                }
                if (completionPercent >= 60 && completionPercent <= 79) {
                    rankScore += 4;
                }
                if (completionPercent >= 80 && completionPercent <= 99) {
                    rankScore += 6;
                }
                if (completionPercent == 100) {
                    rankScore += 10;
                }
                // Treasures add 2, 5, 10 or 20 points for one to four; any other count adds
                // nothing.
                if (chapterTreasures == 1) {
                    rankScore += 2;
                }
                if (chapterTreasures == 2) {
                    rankScore += 5;
                }
                if (chapterTreasures == 3) {
                    rankScore += 10;
                }
                if (chapterTreasures == 4) {
                    rankScore += 20;
                }
                // Kills and finishers give 2 points each, capped at 30 and 20; 12 kills add 24.
                if (chapterKills << 1 > 30) {
                    rankScore += 30;
                } else {
                    rankScore += chapterKills << 1;
                }
                if (chapterFinishers << 1 > 20) {
                    rankScore += 20;
                } else {
                    rankScore += chapterFinishers << 1;
                }
                // Time adds 3 points per 10 units under 480, capped at 30; playTime 420 adds 18,
                // and past 480 the term turns negative. Example total: 4 + 5 + 24 + 10 + 18 = 61,
                // rank 1.
                if (((480L - playTime) / 10L) * 3L > 30L) {
                    rankScore += 30;
                } else {
                    rankScore = (int) (rankScore + (((480L - playTime) / 10L) * 3L));
                }
                // Rank thresholds; a negative score counts as the lowest rank.
                if (rankScore <= 40) {
                    resultRank = 0;
                }
                if (rankScore >= 41 && rankScore <= 65) {
                    resultRank = 1;
                }
                if (rankScore >= 66 && rankScore <= 85) {
                    resultRank = 2;
                }
                if (rankScore >= 86 && rankScore <= 100) {
                    resultRank = 3;
                }
                if (rankScore >= 101) {
                    resultRank = 4;
                }
                // The title joins two chapterTitles entries, the one at chapterIndex * 2 and the
                // one after it.
                Draw.drawText(g, new StringBuffer(String.valueOf(GameData.chapterTitles[chapterIndex << 1])).append(" ").append(GameData.chapterTitles[(chapterIndex << 1) + 1]).toString(), 88, 20, Graphics.HCENTER | Graphics.TOP, 5718317, 11834211);
                // Once the bar has landed at 208, one more row appears per repaint until every
                // label shows.
                if (barOffset >= 208 && ++revealCount > GameData.resultLabels.length) {
                    revealCount = (byte) GameData.resultLabels.length;
                }
                String[] rankTitles = {"Bình thường", "Vững chắc", "Bá khí", "Thần thoại", "Nghịch thiên"};
                // The rank is written every frame, but save runs only the first time, guarded by
                // resultSaved.
                GameScreen.chapterRanks[chapterIndex] = resultRank;
                GameScreen.chapterRankNames[chapterIndex] = rankTitles[resultRank];
                if (!GameScreen.resultSaved) {
                    GameScreen.resultSaved = true;
                    save();
                }
                // The last label also carries the rank title; the values sit in a column at x 130.
                for (int row = 0; row < revealCount; row++) {
                    if (row == GameData.resultLabels.length - 1) {
                        g.drawString(new StringBuffer().append(GameData.resultLabels[row]).append(" ").append(rankTitles[resultRank]).toString(), 10, 40 + (row * rowHeight), 0);
                    } else {
                        g.drawString(GameData.resultLabels[row], 10, 40 + (row * rowHeight), 0);
                    }
                    switch (row) {
                        case 0:
                            g.drawString(new StringBuffer().append(playTimeText).toString(), 130, 40 + (row * rowHeight), 0);
                            break;
                        case 1:
                            g.drawString(new StringBuffer().append(chapterKills).toString(), 130, 40 + (row * rowHeight), 0);
                            break;
                        case 2:
                            g.drawString(new StringBuffer().append(chapterFinishers).toString(), 130, 40 + (row * rowHeight), 0);
                            break;
                        case 3:
                            g.drawString(new StringBuffer().append(chapterTreasures).toString(), 130, 40 + (row * rowHeight), 0);
                            break;
                        case 4:
                            g.drawString(new StringBuffer().append(chapterGold).toString(), 130, 40 + (row * rowHeight), 0);
                            break;
                    }
                }
                // rankPointsAdded makes the rank bonus add to totalPoints only once per result screen; rank
                // 0 adds nothing.
                if (!rankPointsAdded) {
                    rankPointsAdded = true;
                    switch (resultRank) {
                        case 1:
                            totalPoints++;
                            break;
                        case 2:
                            totalPoints += 3;
                            break;
                        case 3:
                            totalPoints += 6;
                            break;
                        case 4:
                            totalPoints += 10;
                            break;
                    }
                }
                frameCounter++;
                // After 30 frames the upload offer appears if some points have not been uploaded.
                // The reward dialog, once granted, is drawn over it.
                if (frameCounter > 30) {
                    frameCounter = 31;
                    if (totalPoints > uploadedPoints) {
                        // uploadPhase 0 configures the dialog once; later frames only paint it.
                        if (uploadPhase == 0) {
                            uploadPhase = 1;
                            // The offer shows totalPoints in a 145 by 95 dialog.
                            GameScreen.mainDialog.configure(4, null, 0, null, null, 16777215, 0, new StringBuffer("Tích điểm hiện tại:").append(totalPoints).toString(), 16777215, "trở về", "Tải lên", 16777215, null, GameConstants.FONT, 145, 95);
                        }
                        if (uploadPhase == 1) {
                            Draw.drawFrame(g, 13, 54, 150, 100, 2, 0, 2236979, 3355443);
                            GameScreen.mainDialog.paint(g, 1);
                        }
                    }
                    if (rewardShown) {
                        Draw.drawFrame(g, 8, 24, 160, 160, 2, 0, 2236979, 3355443);
                        GameScreen.mainDialog.paint(g, 1);
                    }
                    GameScreen.drawSoftKeys(g, GameConstants.FONT, 0, "xác nhận", "");
                }
                break;
            }
            case 52:
                Draw.fillRect(g, 0, 0, 0, 176, 208);
                // The text fades in by 5 grey levels per paint. After 52 paints the value passes
                // 255 and the next load starts at stage 6.
                frameTimer += 5;
                if (frameTimer > 255) {
                    frameTimer = 0;
                    stageId = 6;
                    nextState = 40;
                }
                g.setColor(frameTimer, frameTimer, frameTimer);
                g.drawString("5 năm sau...", 88, 104, Graphics.HCENTER | Graphics.TOP);
                break;
            case -18:
                drawMysteryShop(g);
                break;
            case -17:
                g.setColor(16777215);
                g.setFont(GameConstants.FONT);
                g.drawString("Thu được phần thưởng", 88, 13, Graphics.HCENTER | Graphics.TOP);
                g.drawString("Kinh nghiệm   1000", 88, 43, Graphics.HCENTER | Graphics.TOP);
                g.drawString("Linh hồn   200", 88, 73, Graphics.HCENTER | Graphics.TOP);
                g.drawString("năng lượng ngọc thạch cấp 1", 88, 103, Graphics.HCENTER | Graphics.TOP);
                g.drawString("ấn phím 0", 88, 143, Graphics.HCENTER | Graphics.TOP);
                break;
            case -16:
                drawScene(g);
                Draw.drawFrame(g, 13, 74, 150, 60, 2, 0, 2236979, 3355443);
                GameScreen.mainDialog.paint(g, 1);
                break;
            case -12:
                drawScene(g);
                g.setFont(GameConstants.FONT_LARGE);
                // Failure text in the large font, centred vertically.
                Draw.drawText(g, "Game không thành công", 88, (208 - g.getFont().getHeight()) >> 1, Graphics.HCENTER | Graphics.TOP, 16711680, 4456448);
                break;
            case -11:
                drawScene(g);
                Draw.drawFrame(g, 8, 39, 160, 130, 2, 0, 2236979, 3355443);
                GameScreen.mainDialog.paint(g, 1);
                break;
            case 0: {
                drawScene(g);
                // Same layout rule as the status menu: with four items the frame starts at y 54
                // and the list at 64.
                Draw.drawFrame(g, 18, (208 - (pauseMenuItems.length * 25)) >> 1, 140, pauseMenuItems.length * 25, 2, 0, 2236979, 3355443);
                int listTop = (208 - (pauseMenuItems.length * 20)) >> 1;
                g.setColor(5592371);
                g.fillRect(20, (pauseCursor * 20) + listTop, 136, g.getFont().getHeight());
                for (int row = 0; row < pauseMenuItems.length; row++) {
                    // Rows are recomputed with the same centring formula as listTop, so the highlight
                    // and the text stay aligned.
                    Draw.drawText(g, GameData.pauseMenuLabels[pauseMenuItems[row]], 88, ((208 - (pauseMenuItems.length * 20)) >> 1) + row * 20, Graphics.HCENTER | Graphics.TOP, pauseCursor == row ? 16777215 : 11184810, 3355443);
                }
                break;
            }
            case 6:
                drawScene(g);
                Draw.drawFrame(g, 8, 39, 160, 130, 2, 0, 2236979, 3355443);
                GameScreen.mainDialog.paint(g, 1);
                break;
            default:
                break;
        }
        Draw.resetClip();
        Draw.flush();
    }

    /**
     * Only the mode and the box size are kept; the text argument is never stored and message is
     * reset to null.
     */
    public static void showMessage(final int kind, final String text, final int width, final int height) {
        GameScreen2.messageMode = (byte)kind;
        GameScreen2.messageWidth = width;
        GameScreen2.messageHeight = height;
        GameScreen2.message = null;
    }

    /**
     * Draws the shop: a title, the rows of GameData.shopItems, two divider lines and the soft
     * keys, then the notice over all of it. Rows 3 to 5 get a suffix when the level is capped or
     * the item is already paid.
     */
    private static void drawMysteryShop(final Graphics graphics) {
        Draw.fillRect(graphics, 13414261, 0, 0, 176, 208);
        graphics.setFont(GameConstants.FONT_LARGE);
        Draw.drawText(graphics, "c\u1eeda h\u00e0ng th\u1ea7n b\u00ed", 176 - graphics.getFont().stringWidth("c\u1eeda h\u00e0ng th\u1ea7n b\u00ed") >> 1, 5, 0, 16711680, 7829367);
        graphics.setFont(GameConstants.FONT);
        graphics.setColor(3355443);
        // shopCursor doubles as the selected row: the dark bar sits at the same y as row shopCursor,
        // 40 + index * (font height + 8), so the two formulas must stay in step.
        graphics.fillRect(0, 40 + GameScreen2.shopCursor * (graphics.getFont().getHeight() + 8), 176, graphics.getFont().getHeight());
        // Rows 4 and 5 ask soundPlayer.isPaid for purchases 5 and 6, the same ids handleInput
        // requests for them.
        for (int i = 0; i < GameData.shopItems.length; ++i) {
            final int color = (i == GameScreen2.shopCursor) ? 16777215 : 13945533;
            switch (i) {
                case 0:
                case 1:
                case 2: {
                    Draw.drawText(graphics, GameData.shopItems[i], 176 - graphics.getFont().stringWidth(GameData.shopItems[i]) >> 1, 40 + i * (graphics.getFont().getHeight() + 8), 0, color, 6043910);
                    continue;
                }
                case 3: {
                    // 25 is the highest level
                    if (GameState.hero.level == 25) {
                        // Row 3 gets its suffix at level 25, the level at which handleInput stops
                        // requesting that purchase.
                        Draw.drawText(graphics, new StringBuffer(String.valueOf(GameData.shopItems[i])).append("[\u0111\u00e3 \u0111\u1ea1t \u0111\u1ec9nh c\u1ea5p]").toString(), 176 - graphics.getFont().stringWidth(new StringBuffer(String.valueOf(GameData.shopItems[i])).append("[\u0111\u00e3 \u0111\u1ea1t \u0111\u1ec9nh c\u1ea5p]").toString()) >> 1, 40 + i * (graphics.getFont().getHeight() + 8), 0, color, 6043910);
                        continue;
                    }
                    Draw.drawText(graphics, GameData.shopItems[i], 176 - graphics.getFont().stringWidth(GameData.shopItems[i]) >> 1, 40 + i * (graphics.getFont().getHeight() + 8), 0, color, 6043910);
                    continue;
                }
                case 4: {
                    if (GameScreen.soundPlayer.isPaid(5)) {
                        Draw.drawText(graphics, new StringBuffer(String.valueOf(GameData.shopItems[i])).append("[\u0111\u00e3 mua]").toString(), 176 - graphics.getFont().stringWidth(new StringBuffer(String.valueOf(GameData.shopItems[i])).append("[\u0111\u00e3 mua]").toString()) >> 1, 40 + i * (graphics.getFont().getHeight() + 8), 0, color, 6043910);
                        continue;
                    }
                    Draw.drawText(graphics, GameData.shopItems[i], 176 - graphics.getFont().stringWidth(GameData.shopItems[i]) >> 1, 40 + i * (graphics.getFont().getHeight() + 8), 0, color, 6043910);
                    continue;
                }
                case 5: {
                    if (GameScreen.soundPlayer.isPaid(6)) {
                        Draw.drawText(graphics, new StringBuffer(String.valueOf(GameData.shopItems[i])).append("[\u0111\u00e3 mua]").toString(), 176 - graphics.getFont().stringWidth(new StringBuffer(String.valueOf(GameData.shopItems[i])).append("[\u0111\u00e3 mua]").toString()) >> 1, 40 + i * (graphics.getFont().getHeight() + 8), 0, color, 6043910);
                        continue;
                    }
                    Draw.drawText(graphics, GameData.shopItems[i], 176 - graphics.getFont().stringWidth(GameData.shopItems[i]) >> 1, 40 + i * (graphics.getFont().getHeight() + 8), 0, color, 6043910);
                    continue;
                }
                default: {
                    break;
                }
            }
        }
        graphics.setColor(7829367);
        graphics.drawLine(0, 30, 176, 30);
        graphics.drawLine(0, 178, 176, 178);
        graphics.setColor(16777215);
        GameScreen.drawSoftKeys(graphics, GameConstants.FONT, 0, "x\u00e1c nh\u1eadn", "tr\u1edf v\u1ec1");
        if (GameScreen2.noticeOpen) {
            // The panel is drawn after the list, divider lines and soft keys so the dialog covers
            // them while noticeOpen is set.
            Draw.drawFrame(graphics, 8, 44, 160, 120, 2, 0, 2236979, 3355443);
            // The notice uses secondaryDialog, so the row description held in mainDialog survives
            // it.
            GameScreen.secondaryDialog.paint(graphics, 1);
        }
    }
    /**
     * Screen controller for in-game menus and play input. All state is static, so one game session
     * shares it. currentState selects the screen and nextState requests the next one.
     * Handles the key input of the current screen state.
     */
    public final void handleInput(int n) {
        // Switches on the screen in force; nextState changes made here take effect at the next
        // enterState.
        dispatch: switch (currentState) {
            case -18:
                if (noticeOpen) {
                    if (GameScreen.isKeyPressed(32)) {
                        noticeOpen = false;
                    }
                    return;
                }
                if (GameScreen.isKeyPressed(256)) {
                    // Draw.cycle steps shopCursor between 0 and the last row, and the description
                    // dialog is rebuilt for the new row.
                    shopCursor = (byte) Draw.cycle(shopCursor, GameData.shopItems.length - 1, 0, 1, 1, true);
                    GameScreen.mainDialog.configure(5, null, 0, null, null, 16777215, 0, GameData.shopDescriptions[shopCursor],
                            16777215, null, null, 16777215, null, GameConstants.FONT, 176, 80);
                    GameScreen.mainDialog.setOrigin(1, 178);
                }
                if (GameScreen.isKeyPressed(2048)) {
                    shopCursor = (byte) Draw.cycle(shopCursor, GameData.shopItems.length - 1, 0, 1, 0, true);
                    GameScreen.mainDialog.configure(5, null, 0, null, null, 16777215, 0, GameData.shopDescriptions[shopCursor],
                            16777215, null, null, 16777215, null, GameConstants.FONT, 176, 80);
                    GameScreen.mainDialog.setOrigin(1, 178);
                }
                // Key 64 returns to play.
                if (GameScreen.isKeyPressed(64)) {
                    nextState = 41;
                }
                if (GameScreen.isKeyPressed(32)) {
                    switch (shopCursor) {
                        case 0:
                            // Row 0 opens the gold shop only with 50 gold or more. Otherwise it
                            // opens a notice that blocks the shop's input until key 32.
                            if (goldCoins >= 50) {
                                nextState = 50;
                                showMessage(3, null, 160, 180);
                                return;
                            }
                            noticeOpen = true;
                            GameScreen.secondaryDialog.configure(4, null, 0, null, null, 16777215, 2,
                                    "\u0111\u00e3 \u0111\u1ee7 50 v\u00e0ng", 16777215, null, "x\u00e1c nh\u1eadn",
                                    16777215, null, GameConstants.FONT, 150, 110);
                            return;
                        case 1:
                            // Rows 1 to 5 request purchases 2 to 6.
                            GameScreen.pendingAction = 2;
                            break;
                        case 2:
                            GameScreen.pendingAction = 3;
                            break;
                        case 3:
                            GameScreen.pendingAction = 4;
                            break;
                        case 4:
                            GameScreen.pendingAction = 5;
                            break;
                        case 5:
                            GameScreen.pendingAction = 6;
                            break;
                        default:
                            break;
                    }
                    // Purchases 5, 6 and 8 can be bought once: they are requested only while not
                    // yet paid. Row 3 is requested only below level 25.
                    if (GameScreen.pendingAction != 5 && GameScreen.pendingAction != 6 && GameScreen.pendingAction != 8
                            || !GameScreen.soundPlayer.isPaid(GameScreen.pendingAction)) {
                        if (shopCursor == 3) {
                            if (GameState.hero.level < 25) {
                                GameScreen.soundPlayer.pay(GameScreen.pendingAction, canvas);
                                return;
                            }
                            break;
                        }
                        // Prints the purchase id before each request except row 3's.
                        System.out.println(new StringBuffer("FrameWork.smsID==").append(GameScreen.pendingAction).toString());
                        GameScreen.soundPlayer.pay(GameScreen.pendingAction, canvas);
                    }
                }
                break;
            case -17:
                if (GameScreen.isKeyPressed(128)) {
                    // Adds 1000 to stats[4]. When it reaches stats[5], the excess carries over,
                    // the hero gains a level below 25 with the level-up message, and 200 souls are
                    // added. Example: 300 of 1200 becomes 100 and a new level.
                    GameState.hero.stats[4] += 1000;
                    if (GameState.hero.stats[4] >= GameState.hero.stats[5]) {
                        GameState.hero.stats[4] = (short) (GameState.hero.stats[4] - GameState.hero.stats[5]);
                        if (GameState.hero.level < 25) {
                            GameState.hero.level++;
                            nextState = 50;
                            showMessage(2, null, 166, 166);
                        }
                        souls += 200;
                    }
                }
                GameScreen.clearKeys();
                return;
            case -16:
                // The saving dialog changes its text at frame 20 and returns to play after frame
                // 25.
                if (++frameTimer == 20) {
                    GameScreen.mainDialog.setText("l\u01b0u tr\u1eef ho\u00e0n t\u1ea5t");
                }
                if (frameTimer > 25) {
                    frameTimer = 0;
                    nextState = 41;
                    return;
                }
                break;
            case -12:
                return;
            case -11:
                if (GameScreen.isKeyPressed(32)) {
                    // Confirming records the stage and marks the save point with its stage and
                    // time. It then switches to the saving screen and writes the record.
                    actorManager.recordStage(stageId);
                    hasSavePoint = true;
                    savedStage = stageId;
                    savedPlayTime = playTime;
                    nextState = -16;
                    save();
                    GameScreen.mainDialog.configure(4, null, 0, null, null, 16777215, 2, "l\u01b0u tr\u1eef...", 16777215,
                            null, null, 16777215, null, GameConstants.FONT, 150, 60);
                }
                if (GameScreen.isKeyPressed(64)) {
                    nextState = 41;
                }
                GameScreen.clearKeys();
                return;
            case 0:
                if (GameScreen.isKeyPressed(256)) {
                    pauseCursor = (byte) Draw.cycle(pauseCursor, pauseMenuItems.length - 1, 0, 1, 1, true);
                }
                if (GameScreen.isKeyPressed(2048)) {
                    pauseCursor = (byte) Draw.cycle(pauseCursor, pauseMenuItems.length - 1, 0, 1, 0, true);
                }
                if (GameScreen.isKeyPressed(64) || GameScreen.isKeyPressed(32)) {
                    nextState = 41;
                }
                if (GameScreen.isKeyPressed(128)) {
                    // Pause entries 2 and 4 set GameScreen.nextState rather than nextState, which
                    // leaves this screen's own state handling.
                    switch (pauseMenuItems[pauseCursor]) {
                        case 0:
                            nextState = -18;
                            break;
                        case 1:
                            nextState = 41;
                            break;
                        case 2:
                            GameScreen.nextState = -16;
                            break;
                        case 4:
                            GameScreen.nextState = 5;
                            break;
                        case 5:
                            nextState = 6;
                            break;
                        default:
                            break;
                    }
                }
                GameScreen.clearKeys();
                return;
            case 3:
                {
                    // While the notice is open, only key 32 acts: it clears the keys and closes
                    // the notice.
                    if (dialogOpen) {
                        if (GameScreen.isKeyPressed(32)) {
                            GameScreen.clearKeys();
                            dialogOpen = false;
                        }
                        break;
                    }
                    // Key 64 backs out one level: from the tab bar to the status menu, from a list
                    // to the tab bar, and from socket choice back to the bag.
                    if (GameScreen.isKeyPressed(64)) {
                        switch (equipMode) {
                            case 0:
                                nextState = 4;
                                resetStatusMenu();
                                break;
                            case 1:
                                equipMode = 0;
                                skillCursor = 0;
                                infoPager.setText(" ");
                                break;
                            case 2:
                                inventoryScroll = 0;
                                socketCursor = 0;
                                inventoryCursor = 0;
                                equipMode = 0;
                                infoPager.setText(" ");
                                break;
                            case 3:
                                equipMode = 2;
                                break;
                            case 4:
                                equipMode = 0;
                                infoPager.setText(" ");
                                break;
                            case 5:
                                equipMode = 0;
                                // Cancelling key editing restores skillKeys from the last confirmed
                                // bindings.
                                System.arraycopy(confirmedSkillKeys, 0, skillKeys, 0, confirmedSkillKeys.length);
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    if (GameScreen.isKeyPressed(1024)) {
                        switch (equipMode) {
                            case 0:
                                {
                                    int next;
                                    // Tabs run 0, 1, 2 and wrap. Reaching tab 2 resets
                                    // potionCursor.
                                    if (tab == 2) {
                                        next = 0;
                                    } else {
                                        next = tab + 1;
                                        tab = next;
                                    }
                                    tab = next;
                                    if (next == 2) {
                                        potionCursor = 0;
                                        break dispatch;
                                    }
                                    break;
                                }
                            case 2:
                                // Addition binds tighter than shift, so inventoryCursor + 1 << 1
                                // is the index of the next gem, and the cursor does not move onto
                                // an empty pair. Example: cursor 3 checks gemInventory[8].
                                if (inventoryCursor + 1 << 1 < gemInventory.length && gemInventory[inventoryCursor + 1 << 1] == -1) {
                                    break;
                                }
                                // The cursor is held at the last pair, 16.
                                inventoryCursor = inventoryCursor >= gemInventory.length / 2 - 1 ? gemInventory.length / 2 - 1
                                        : ++inventoryCursor;
                                // Descriptions hold three tiers per gem type, so type 2 at tier 1
                                // is entry 7.
                                infoPager.setText(GameData.gemDescriptions[gemInventory[inventoryCursor << 1] * 3
                                        + gemInventory[(inventoryCursor << 1) + 1]]);
                                // Gems sit in two columns. inventoryScroll counts array entries, so
                                // inventoryScroll / 2 is the first visible gem. Moving past six visible
                                // gems scrolls down one row, which is 4 entries.
                                if (inventoryCursor <= gemInventory.length / 2 - 1 && inventoryCursor >= inventoryScroll / 2 + 6
                                        && inventoryCursor % 2 == 0) {
                                    inventoryScroll += 4;
                                    break dispatch;
                                }
                                break;
                            case 3:
                                // The socket cursor stays within the open slots, 0 to
                                // upgradeTable[8] - 1.
                                socketCursor = socketCursor >= upgradeTable[8] - 1 ? socketCursor : ++socketCursor;
                                break dispatch;
                            case 4:
                                // Item row 4 is the auto-use row. autoPotionPercent moves in steps of
                                // 10 within 10..70.
                                if (potionCursor == 4 && potionCursor == 4) {
                                    if (autoPotionPercent >= 60) {
                                        autoPotionPercent = 70;
                                        break dispatch;
                                    }
                                    autoPotionPercent += 10;
                                    break dispatch;
                                }
                                break;
                            case 5:
                                // Cycles the key bound to the selected skill: 0, 9, 7
                                if (skillKeys[skillCursor] == 0) {
                                    skillKeys[skillCursor] = 9;
                                    break dispatch;
                                }
                                if (skillKeys[skillCursor] == 9) {
                                    skillKeys[skillCursor] = 7;
                                    break dispatch;
                                }
                                if (skillKeys[skillCursor] == 7) {
                                    skillKeys[skillCursor] = 0;
                                    break dispatch;
                                }
                                skillKeys[skillCursor] = 0;
                                break dispatch;
                            default:
                                break dispatch;
                        }
                    } else if (GameScreen.isKeyPressed(512)) {
                        switch (equipMode) {
                            case 0:
                                {
                                    int next;
                                    if (tab == 0) {
                                        next = 2;
                                    } else {
                                        next = tab - 1;
                                        tab = next;
                                    }
                                    tab = next;
                                    if (next == 2) {
                                        potionCursor = 0;
                                        break dispatch;
                                    }
                                    break;
                                }
                            case 2:
                                // Scrolls back one row when the cursor is on the first visible gem
                                // and a row exists above.
                                if (inventoryCursor > 0 && inventoryCursor == inventoryScroll / 2 && inventoryScroll >= 4) {
                                    inventoryScroll -= 4;
                                }
                                inventoryCursor = inventoryCursor <= 0 ? inventoryCursor : --inventoryCursor;
                                infoPager.setText(GameData.gemDescriptions[gemInventory[inventoryCursor << 1] * 3
                                        + gemInventory[(inventoryCursor << 1) + 1]]);
                                break dispatch;
                            case 3:
                                socketCursor = socketCursor <= 0 ? socketCursor : --socketCursor;
                                break dispatch;
                            case 4:
                                if (potionCursor == 4 && potionCursor == 4) {
                                    if (autoPotionPercent <= 20) {
                                        autoPotionPercent = 10;
                                        break dispatch;
                                    }
                                    autoPotionPercent -= 10;
                                    break dispatch;
                                }
                                break;
                            default:
                                break dispatch;
                        }
                    } else if (GameScreen.isKeyPressed(2048)) {
                        switch (equipMode) {
                            case 1:
                                if (tab == 0) {
                                    // The skill cursor wraps over countUnlockedSkills() entries.
                                    // Descriptions start at upgradeTable[2] and are three entries
                                    // apart for each skill.
                                    skillCursor = skillCursor == countUnlockedSkills() - 1 ? 0 : ++skillCursor;
                                    infoPager.setText(GameData.skillDescriptions[upgradeTable[2] + skillCursor * 3]);
                                    break dispatch;
                                }
                                break;
                            case 2:
                                // Moving a row down checks both of the next two pairs, because
                                // either one may be the first empty pair.
                                if (inventoryCursor + 1 << 1 < gemInventory.length && gemInventory[inventoryCursor + 1 << 1] == -1
                                        || inventoryCursor + 2 << 1 < gemInventory.length
                                                && gemInventory[inventoryCursor + 2 << 1] == -1) {
                                    break;
                                }
                                if ((inventoryCursor += 2) >= gemInventory.length / 2) {
                                    inventoryCursor = gemInventory.length / 2 - 1;
                                }
                                // Scrolls once the cursor passes the six visible gems.
                                if (inventoryCursor >= inventoryScroll / 2 + 6 && inventoryCursor <= gemInventory.length / 2 - 1) {
                                    inventoryScroll += 4;
                                }
                                infoPager.setText(GameData.gemDescriptions[gemInventory[inventoryCursor << 1] * 3
                                        + gemInventory[(inventoryCursor << 1) + 1]]);
                                break dispatch;
                            case 4:
                                {
                                    int next;
                                    // Potion rows 0 to 3 plus the automatic-use row 4, wrapping.
                                    // Row 4 shows description 4, and the potion rows show the
                                    // description of their type.
                                    if (potionCursor >= 4) {
                                        next = 0;
                                    } else {
                                        next = potionCursor + 1;
                                        potionCursor = next;
                                    }
                                    potionCursor = next;
                                    if (next < 4) {
                                        infoPager.setText(GameData.itemDescriptions[potions[potionCursor << 1]]);
                                        break dispatch;
                                    }
                                    infoPager.setText(GameData.itemDescriptions[4]);
                                    break dispatch;
                                }
                            default:
                                break dispatch;
                        }
                    } else if (GameScreen.isKeyPressed(256)) {
                        switch (equipMode) {
                            case 1:
                                if (tab == 0) {
                                    skillCursor = skillCursor == 0 ? countUnlockedSkills() - 1 : --skillCursor;
                                    infoPager.setText(GameData.skillDescriptions[upgradeTable[2] + skillCursor * 3]);
                                    break dispatch;
                                }
                                break;
                            case 2:
                                // Moving up a row scrolls when the cursor is in the first visible
                                // row.
                                if ((inventoryCursor >= 2 && inventoryCursor == inventoryScroll / 2 || inventoryCursor == inventoryScroll / 2 + 1)
                                        && inventoryScroll >= 4) {
                                    inventoryScroll -= 4;
                                }
                                if ((inventoryCursor -= 2) <= 0) {
                                    inventoryCursor = 0;
                                }
                                infoPager.setText(GameData.gemDescriptions[gemInventory[inventoryCursor << 1] * 3
                                        + gemInventory[(inventoryCursor << 1) + 1]]);
                                break dispatch;
                            case 4:
                                {
                                    int next;
                                    if (potionCursor <= 0) {
                                        next = 4;
                                    } else {
                                        next = potionCursor - 1;
                                        potionCursor = next;
                                    }
                                    potionCursor = next;
                                    if (next < 4) {
                                        infoPager.setText(GameData.itemDescriptions[potions[potionCursor << 1]]);
                                        break dispatch;
                                    }
                                    infoPager.setText(" ");
                                    break dispatch;
                                }
                            default:
                                break dispatch;
                        }
                    } else if (GameScreen.isKeyPressed(128)) {
                        switch (equipMode) {
                            case 0:
                                if (tab == 0) {
                                    skillCursor = 0;
                                    // The skill list opens at the description for the current
                                    // skill level.
                                    infoPager.setText(GameData.skillDescriptions[upgradeTable[2]]);
                                    equipMode = 1;
                                }
                                if (tab == 1) {
                                    // The gem tab needs at least one gem, in the bag or a socket,
                                    // and at least one open socket; otherwise a notice opens.
                                    if (isEmpty(gemInventory) && isEmpty(socketedGems)) {
                                        dialogOpen = true;
                                        GameScreen.mainDialog.configure(4, null, 0, null, null, 16777215, 2,
                                                "kh\u00f4ng c\u00f3 ng\u1ecdc th\u1ea1ch", 16777215, null,
                                                "x\u00e1c nh\u1eadn", 16777215, null, GameConstants.FONT, 150, 110);
                                        break dispatch;
                                    }
                                    if (upgradeTable[8] == 0) {
                                        dialogOpen = true;
                                        GameScreen.mainDialog.configure(4, null, 0, null, null, 16777215, 2,
                                                "m\u1edf c\u00e1c b\u00e0n ( n\u00e2ng c\u1ea5p thi\u1ebft b\u1ecb giao di\u1ec7n)",
                                                16777215, null, "x\u00e1c nh\u1eadn", 16777215, null,
                                                GameConstants.FONT, 150, 110);
                                        break dispatch;
                                    }
                                    if (inventoryCursor << 1 < gemInventory.length && gemInventory[inventoryCursor << 1] != -1) {
                                        infoPager.setText(GameData.gemDescriptions[gemInventory[inventoryCursor << 1] * 3
                                                + gemInventory[(inventoryCursor << 1) + 1]]);
                                    }
                                    equipMode = 2;
                                }
                                if (tab == 2) {
                                    potionCursor = 0;
                                    infoPager.setText(GameData.itemDescriptions[potions[potionCursor << 1]]);
                                    equipMode = 4;
                                    break dispatch;
                                }
                                break;
                            case 1:
                                // Confirm on a skill row starts key editing for that row.
                                equipMode = 5;
                                break dispatch;
                            case 2:
                                // Socket choice opens only when a socket is open.
                                if (upgradeTable[8] > 0) {
                                    socketCursor = 0;
                                    equipMode = 3;
                                }
                                break dispatch;
                            case 3:
                                {
                                    // Swap the selected gem into the socket and recompute the stats
                                    short oldType = socketedGems[socketCursor << 1];
                                    short oldTier = socketedGems[(socketCursor << 1) + 1];
                                    if (gemInventory[inventoryCursor << 1] != -1) {
                                        socketedGems[socketCursor << 1] = gemInventory[inventoryCursor << 1];
                                        socketedGems[(socketCursor << 1) + 1] = gemInventory[(inventoryCursor << 1) + 1];
                                    }
                                    // Type 0 gems raise maximum health by 5, 10 or 20 percent for
                                    // tiers 0 to 2. The new maximum is 500 + level * 20 + the row
                                    // 3 bonus, plus that percentage of the old maximum plus the
                                    // same bonus. Example: level 5, upgradeTable[6] 0, old maximum
                                    // 700 and 10 percent give 700 + 80 = 780.
                                    int hpBonus = countMatches(0, 0) * 5 + countMatches(0, 1) * 10 + countMatches(0, 2) * 20;
                                    short oldMaxHp = GameState.hero.stats[1];
                                    GameState.hero.stats[1] = (short) (500 + GameState.hero.level * 20
                                            + (upgradeTable[6] + 1) * 100
                                            + (GameState.hero.stats[1] + (upgradeTable[6] + 1) * 100) * hpBonus / 100);
                                    // Current health keeps its ratio, rounded down: 350 of 700
                                    // becomes 390 of 780.
                                    GameState.hero.stats[0] = (short) (GameState.hero.stats[1] * GameState.hero.stats[0]
                                            / oldMaxHp);
                                    // Type 1 gems scale mana the same way, from a base of 80 +
                                    // level * 8; level 5 with one tier-0 gem gives 120 + 6 = 126.
                                    int mpBonus = countMatches(1, 0) * 5 + countMatches(1, 1) * 10 + countMatches(1, 2) * 20;
                                    short oldMaxMp = GameState.hero.stats[3];
                                    GameState.hero.stats[3] = (short) (80 + (GameState.hero.level << 3)
                                            + (80 + (GameState.hero.level << 3)) * mpBonus / 100);
                                    GameState.hero.stats[2] = (short) (GameState.hero.stats[3] * GameState.hero.stats[2]
                                            / oldMaxMp);
                                    // The attack base is 30 + level * 10 + (upgradeTable[0] + 1) *
                                    // 30. The gem percentage is applied to that whole base.
                                    int attackBonus = countMatches(3, 0) * 5 + countMatches(3, 1) * 10
                                            + countMatches(3, 2) * 20;
                                    GameState.hero.attackPower = 30 + GameState.hero.level * 10 + (upgradeTable[0] + 1) * 30
                                            + (30 + GameState.hero.level * 10 + (upgradeTable[0] + 1) * 30)
                                                    * attackBonus / 100;
                                    // Type 3 gems add 10, 25 or 50 percent to the crit rate; level
                                    // 5 with one tier-0 gem gives 60 + 6 = 66.
                                    int critRateBonus = countMatches(3, 0) * 10 + countMatches(3, 1) * 25
                                            + countMatches(3, 2) * 50;
                                    // The crit rate base is 50 + level * 2, raised by the percentage
                                    // computed just above.
                                    GameState.hero.critRate = 50 + (GameState.hero.level << 1)
                                            + (50 + (GameState.hero.level << 1)) * critRateBonus / 100;
                                    // If the socket was empty, the gem leaves the bag and the
                                    // later pairs shift forward over it; otherwise the old gem
                                    // takes its place in the bag.
                                    if (gemInventory[inventoryCursor << 1] != -1) {
                                        if (oldType == -1 || oldTier == -1) {
                                            for (int idx = inventoryCursor << 1; idx < gemInventory.length - 2; idx++) {
                                                gemInventory[idx] = gemInventory[idx + 2];
                                            }
                                            gemInventory[gemInventory.length - 2] = -1;
                                            gemInventory[gemInventory.length - 1] = -1;
                                        } else {
                                            gemInventory[inventoryCursor << 1] = oldType;
                                            gemInventory[(inventoryCursor << 1) + 1] = oldTier;
                                        }
                                    }
                                    equipMode = 2;
                                    break dispatch;
                                }
                            case 4:
                                // Types 0 and 2 restore a fifth, and types 1 and 3 a half, of the
                                // maximum, capped at it, and each use takes one from the count.
                                // With a 700 maximum a type 0 potion adds 140.
                                if (potionCursor < 4) {
                                    switch (potions[potionCursor << 1]) {
                                        case 0:
                                            if (potions[(potionCursor << 1) + 1] >= 1) {
                                                GameState.hero.stats[0] += GameState.hero.stats[1] / 5;
                                                if (GameState.hero.stats[0] >= GameState.hero.stats[1]) {
                                                    GameState.hero.stats[0] = GameState.hero.stats[1];
                                                }
                                                potions[(potionCursor << 1) + 1]--;
                                                break dispatch;
                                            }
                                            break;
                                        case 1:
                                            if (potions[(potionCursor << 1) + 1] >= 1) {
                                                GameState.hero.stats[0] += GameState.hero.stats[1] / 2;
                                                if (GameState.hero.stats[0] >= GameState.hero.stats[1]) {
                                                    GameState.hero.stats[0] = GameState.hero.stats[1];
                                                }
                                                potions[(potionCursor << 1) + 1]--;
                                                break dispatch;
                                            }
                                            break;
                                        case 2:
                                            if (potions[(potionCursor << 1) + 1] >= 1) {
                                                GameState.hero.stats[2] += GameState.hero.stats[3] / 5;
                                                if (GameState.hero.stats[2] >= GameState.hero.stats[3]) {
                                                    GameState.hero.stats[2] = GameState.hero.stats[3];
                                                }
                                                potions[(potionCursor << 1) + 1]--;
                                                break dispatch;
                                            }
                                            break;
                                        case 3:
                                            if (potions[(potionCursor << 1) + 1] >= 1) {
                                                GameState.hero.stats[2] += GameState.hero.stats[3] / 2;
                                                if (GameState.hero.stats[2] >= GameState.hero.stats[3]) {
                                                    GameState.hero.stats[2] = GameState.hero.stats[3];
                                                }
                                                potions[(potionCursor << 1) + 1]--;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                break;
                            case 5:
                                // Apply the edited key bindings and rebuild the skill slots
                                for (int k = 0; k < skillKeys.length; k++) {
                                    // A key taken by another row is swapped: that row gets the
                                    // selected row's last confirmed key. Example: row 0 bound to 0
                                    // and row 1 to 9; setting row 1 to 0 gives row 0 key 9.
                                    if (skillCursor != k && skillKeys[k] == skillKeys[skillCursor]) {
                                        skillKeys[k] = confirmedSkillKeys[skillCursor];
                                        break;
                                    }
                                }
                                System.arraycopy(skillKeys, 0, confirmedSkillKeys, 0, confirmedSkillKeys.length);
                                // Rebuild: a row bound to key 0, 9 or 7 puts
                                // GameConstants.skillOrder[row] into slot 0, 1 or 2.
                                for (int k = 0; k < skillKeys.length; k++) {
                                    int slot = 0;
                                    switch (skillKeys[k]) {
                                        case 0:
                                            skillSlots[0] = GameConstants.skillOrder[k];
                                            slot = 0;
                                            break;
                                        case 7:
                                            slot = 2;
                                            skillSlots[2] = GameConstants.skillOrder[k];
                                            break;
                                        case 9:
                                            slot = 1;
                                            skillSlots[1] = GameConstants.skillOrder[k];
                                            break;
                                        default:
                                            break;
                                    }
                                    if (skillKeys[k] == 0 || skillKeys[k] == 7 || skillKeys[k] == 9) {
                                        // If the same id now sits in another slot, that slot takes
                                        // the first id among slots 0 and 1 whose skill is locked.
                                        for (int other = 0; other < skillSlots.length; other++) {
                                            if (slot != other && skillSlots[slot] == skillSlots[other]) {
                                                for (int candidate = 0; candidate < skillSlots.length - 1; candidate++) {
                                                    if (!unlocked[toLogicalSlot(skillSlots[candidate])]) {
                                                        skillSlots[other] = skillSlots[candidate];
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                equipMode = 1;
                                break dispatch;
                            default:
                                break;
                        }
                    }
                    return;
                }
            case 4:
                if (GameScreen.isKeyPressed(256)) {
                    statusCursor = (byte) Draw.cycle(statusCursor, statusMenuItems.length - 1, 0, 1, 1, true);
                }
                if (GameScreen.isKeyPressed(2048)) {
                    statusCursor = (byte) Draw.cycle(statusCursor, statusMenuItems.length - 1, 0, 1, 0, true);
                }
                if (GameScreen.isKeyPressed(64) || GameScreen.isKeyPressed(32)) {
                    nextState = 41;
                }
                if (GameScreen.isKeyPressed(128)) {
                    // Option 0 opens state 9, 1 opens state 10, 2 opens the equipment screen with
                    // the description box set up, 3 opens the map, 4 returns to play and 5 opens
                    // the shop.
                    switch (statusMenuItems[statusCursor]) {
                        case 0:
                            resetMotion();
                            nextState = 9;
                            break;
                        case 1:
                            resetMotion();
                            nextState = 10;
                            break;
                        case 2:
                            resetMotion();
                            tab = 0;
                            // drawEquipment replaces this size with 174 by 58 on every paint.
                            infoPager.setSize(148, 208 - rowHeight - 10);
                            infoPager.setText(" ");
                            infoPager.setFont(GameConstants.FONT);
                            infoPager.setDefaultColor(16777215);
                            nextState = 3;
                            break;
                        case 3:
                            nextState = 11;
                            break;
                        case 4:
                            nextState = 41;
                            break;
                        case 5:
                            nextState = -18;
                            break;
                        default:
                            break;
                    }
                }
                GameScreen.clearKeys();
                return;
            case 6:
                // Confirming hands control to GameScreen state -6 and frees the HUD images.
                if (GameScreen.isKeyPressed(128) || GameScreen.isKeyPressed(32)) {
                    GameScreen.gameActive = false;
                    GameScreen.nextState = -6;
                    clearCaches();
                }
                if (GameScreen.isKeyPressed(64)) {
                    nextState = 0;
                }
                GameScreen.clearKeys();
                return;
            case 9:
                if (GameScreen.isKeyPressed(64)) {
                    nextState = 4;
                }
                // Pages go forward to the last one, then the direction flips and they go back to
                // the first. With three pages: 0, 1, 2, 1, 0, 1 and so on.
                if (GameScreen.mainDialog.getPageCount() > 1) {
                    if (GameScreen.isKeyPressed(32)) {
                        switch (GameScreen.pageDirection) {
                            case 0:
                                if (++GameScreen.pageIndex == GameScreen.mainDialog.getPageCount() - 1) {
                                    GameScreen.pageIndex = (byte) (GameScreen.mainDialog.getPageCount() - 1);
                                    GameScreen.pageDirection = 1;
                                    GameScreen.mainDialog.setFooterLeft("trang tr\u01b0\u1edbc");
                                }
                                break;
                            case 1:
                                if (--GameScreen.pageIndex == 0) {
                                    GameScreen.pageDirection = 0;
                                    GameScreen.mainDialog.setFooterLeft("trang sau");
                                }
                                break;
                            default:
                                break;
                        }
                        GameScreen.mainDialog.setPage(GameScreen.pageIndex);
                    }
                } else {
                    GameScreen.mainDialog.setFooterLeft(null);
                }
                GameScreen.clearKeys();
                return;
            case 10:
                {
                    if (!noticeOpen) {
                        if (GameScreen.isKeyPressed(64)) {
                            nextState = 4;
                            resetStatusMenu();
                        }
                        if (GameScreen.isKeyPressed(2048)) {
                            // The five rows wrap in both directions.
                            upgradeCursor = upgradeCursor == 4 ? 0 : ++upgradeCursor;
                        }
                        if (GameScreen.isKeyPressed(256)) {
                            upgradeCursor = upgradeCursor == 0 ? 4 : --upgradeCursor;
                        }
                        // Holding the key spends souls every frame, and the total counts each orb
                        // as soulsPerOrb souls.
                        if (GameScreen.isKeyHeld(128)) {
                            // With nothing to spend, a notice opens and stays until key 32.
                            if (souls + soulOrbs * soulsPerOrb <= 0) {
                                noticeOpen = true;
                                GameScreen.mainDialog.configure(4, null, 0, null, null, 16777215, 2,
                                        "\u0110\u00e3 \u0111\u01b0\u1ee3c s\u1eed d\u1ee5ng", 16777215, null,
                                        "x\u00e1c nh\u1eadn", 16777215, null, GameConstants.FONT, 155, 115);
                                break;
                            }
                            // Row 4 buys socket slots. Its progress target is fixed at 500 and
                            // upgradeTable[8] counts open slots, up to 5.
                            if (upgradeCursor == 4) {
                                // Socket slots: spend souls until the progress reaches 500
                                if (souls + soulOrbs * soulsPerOrb > 0 && upgradeTable[8] < 5) {
                                    // The rate rises with the total: 1 soul per frame under 10, 10
                                    // under 100, otherwise 20, never past what the target still
                                    // needs.
                                    if (souls + soulOrbs * soulsPerOrb < 10) {
                                        upgradeProgress[upgradeCursor]++;
                                        souls--;
                                    } else if (souls + soulOrbs * soulsPerOrb < 100
                                            && souls + soulOrbs * soulsPerOrb >= 10) {
                                        if (upgradeProgress[upgradeCursor] + 10 >= 500) {
                                            int remaining = 500 - upgradeProgress[upgradeCursor];
                                            upgradeProgress[upgradeCursor] += remaining;
                                            souls -= remaining;
                                        } else {
                                            upgradeProgress[upgradeCursor] += 10;
                                            souls -= 10;
                                        }
                                    } else if (souls + soulOrbs * soulsPerOrb >= 100) {
                                        if (upgradeProgress[upgradeCursor] + 20 >= 500) {
                                            int remaining = 500 - upgradeProgress[upgradeCursor];
                                            upgradeProgress[upgradeCursor] += remaining;
                                            // When the price is more than the loose souls, an orb
                                            // is broken. Example: 5 souls with 2 orbs and a price
                                            // of 20 leave 485 souls and 1 orb.
                                            if (souls + soulOrbs * soulsPerOrb - remaining < soulOrbs * soulsPerOrb) {
                                                souls = souls + soulOrbs * soulsPerOrb - remaining
                                                        - (soulOrbs - 1) * soulsPerOrb;
                                                soulOrbs--;
                                            } else {
                                                souls -= remaining;
                                            }
                                        } else {
                                            upgradeProgress[upgradeCursor] += 20;
                                            if (souls + soulOrbs * soulsPerOrb - 20 < soulOrbs * soulsPerOrb) {
                                                souls = souls + soulOrbs * soulsPerOrb - 20
                                                        - (soulOrbs - 1) * soulsPerOrb;
                                                soulOrbs--;
                                            } else {
                                                souls -= 20;
                                            }
                                        }
                                    }
                                }
                                // At 5 slots, progress is left at 500, so later presses show the
                                // "all open" message. The upgradeTable[8] >= 5 check stops further spending.
                                if (upgradeProgress[upgradeCursor] == 500) {
                                    if (upgradeTable[8] >= 5) {
                                        noticeOpen = true;
                                        GameScreen.mainDialog.configure(4, null, 0, null, null, 16777215, 2,
                                                "\u0110\u00e3 m\u1edf t\u1ea5t c\u1ea3 c\u00e1c \u0111\u1ed9ng",
                                                16777215, null, "x\u00e1c nh\u1eadn", 16777215, null,
                                                GameConstants.FONT, 150, 110);
                                        break;
                                    }
                                    // Reaching 500 opens one more socket, and the bar starts again
                                    // from 0 until the fifth socket.
                                    upgradeTable[8]++;
                                    if (upgradeTable[8] < 5) {
                                        upgradeProgress[upgradeCursor] = 0;
                                        break;
                                    }
                                }
                            } else {
                                // upgradeTable holds pairs for each row: [row * 2] is the current
                                // level and [row * 2 + 1] is the soul cost of the next level. A
                                // row stops at upgradeCaps[row] - 1. Row 0 tops out at level
                                // 8.
                                if (souls + soulOrbs * soulsPerOrb > 0
                                        && upgradeTable[upgradeCursor << 1] < upgradeCaps[upgradeCursor] - 1) {
                                    if (souls + soulOrbs * soulsPerOrb < 10) {
                                        upgradeProgress[upgradeCursor]++;
                                        souls--;
                                    } else if (souls + soulOrbs * soulsPerOrb < 100
                                            && souls + soulOrbs * soulsPerOrb >= 10) {
                                        if (upgradeProgress[upgradeCursor] + 10 >= upgradeTable[(upgradeCursor << 1) + 1]) {
                                            int remaining = upgradeTable[(upgradeCursor << 1) + 1]
                                                    - upgradeProgress[upgradeCursor];
                                            upgradeProgress[upgradeCursor] += remaining;
                                            souls -= remaining;
                                        } else {
                                            upgradeProgress[upgradeCursor] += 10;
                                            souls -= 10;
                                        }
                                    } else if (souls + soulOrbs * soulsPerOrb >= 100) {
                                        if (upgradeProgress[upgradeCursor] + 20 >= upgradeTable[(upgradeCursor << 1) + 1]) {
                                            int remaining = upgradeTable[(upgradeCursor << 1) + 1]
                                                    - upgradeProgress[upgradeCursor];
                                            upgradeProgress[upgradeCursor] += remaining;
                                            if (souls + soulOrbs * soulsPerOrb - remaining < soulOrbs * soulsPerOrb) {
                                                souls = souls + soulOrbs * soulsPerOrb - remaining
                                                        - (soulOrbs - 1) * soulsPerOrb;
                                                soulOrbs--;
                                            } else {
                                                souls -= remaining;
                                            }
                                        } else {
                                            upgradeProgress[upgradeCursor] += 20;
                                            if (souls + soulOrbs * soulsPerOrb - 20 < soulOrbs * soulsPerOrb) {
                                                souls = souls + soulOrbs * soulsPerOrb - 20
                                                        - (soulOrbs - 1) * soulsPerOrb;
                                                soulOrbs--;
                                            } else {
                                                souls -= 20;
                                            }
                                        }
                                    }
                                }
                                // A full bar raises the row's level; row 0 adds 30 attack, and row
                                // 3 adds 100 to current and maximum health. Progress restarts only
                                // below the cap, so at the cap the bar stays full and the next
                                // press shows the notice.
                                if (upgradeProgress[upgradeCursor] >= upgradeTable[(upgradeCursor << 1) + 1]) {
                                    if (upgradeTable[upgradeCursor << 1] >= upgradeCaps[upgradeCursor] - 1) {
                                        noticeOpen = true;
                                        GameScreen.mainDialog.configure(4, null, 0, null, null, 16777215, 2,
                                                "\u0111\u00e3 \u0111\u1ea1t \u0111\u01b0\u1ee3c \u0111\u1ec9nh c\u1ea5p",
                                                16777215, null, "x\u00e1c nh\u1eadn", 16777215, null,
                                                GameConstants.FONT, 155, 115);
                                        break;
                                    }
                                    upgradeTable[upgradeCursor << 1]++;
                                    switch (upgradeCursor) {
                                        case 0:
                                            GameState.hero.attackPower += 30;
                                            break;
                                        case 3:
                                            GameState.hero.stats[0] += 100;
                                            GameState.hero.stats[1] += 100;
                                            break;
                                        default:
                                            break;
                                    }
                                    if (upgradeTable[upgradeCursor << 1] < upgradeCaps[upgradeCursor] - 1) {
                                        upgradeProgress[upgradeCursor] = 0;
                                        break;
                                    }
                                }
                            }
                        }
                    } else if (GameScreen.isKeyPressed(32)) {
                        noticeOpen = false;
                        GameScreen.clearKeys();
                    }
                    return;
                }
            case 11:
                {
                    if (GameScreen.isKeyPressed(64)) {
                        // Key 64 returns to the state the map was opened from and resets the
                        // scroll.
                        nextState = previousState;
                        resetStatusMenu();
                        mapScrollY = 0;
                        mapScrollX = 0;
                    }
                    // Vertical scroll is bounded by the last cell's y: one key stops once its
                    // shifted y reaches 158, the other once it falls below 0.
                    if (GameScreen.isKeyHeld(256)
                            && mapRooms[chapterIndex][mapRooms[chapterIndex].length - 1][1] + mapScrollY < 158) {
                        mapScrollY += 5;
                    }
                    if (GameScreen.isKeyHeld(2048)
                            && mapRooms[chapterIndex][mapRooms[chapterIndex].length - 1][1] + mapScrollY >= 0) {
                        mapScrollY -= 5;
                    }
                    // Horizontal scrolling keeps the map's extent between 20 and 126 on screen.
                    if (GameScreen.isKeyHeld(512) && mapMinX + mapScrollX < 126) {
                        mapScrollX += 5;
                    }
                    if (GameScreen.isKeyHeld(1024) && mapMaxX + mapScrollX >= 20) {
                        mapScrollX -= 5;
                    }
                    return;
                }
            case 41:
                // Play input needs no pending transition, a zero timer and active false.
                if (nextState == currentState && GameScreen.stateTimer == 0 && !active) {
                    // During the shutter wipe, or on a frame where key 8192 is pressed, nothing
                    // below runs, not even the cooldown countdown.
                    if (!shuttersOpening && !GameScreen.isKeyPressed(8192)) {
                        if (GameScreen.isKeyPressed(16)) {
                            // Key 16 opens the map, key 32 the pause menu and key 64 the status
                            // menu, each ending the frame's input.
                            nextState = 11;
                            GameScreen.clearKeys();
                            break;
                        }
                        if (GameScreen.isKeyPressed(32)) {
                            nextState = 0;
                            break;
                        }
                        if (GameScreen.isKeyPressed(64)) {
                            nextState = 4;
                            break;
                        }
                        // An attack press with no finisher target clears skillFiring.
                        if (GameScreen.isKeyPressed(128) && finisherTarget == -1) {
                            skillFiring = false;
                        }
                        // Near a save point the attack press opens the save prompt instead, and
                        // nothing below runs.
                        if (nearSavePoint && GameScreen.isKeyPressed(128)) {
                            nextState = -11;
                            break;
                        }
                        // Cooldowns count down here, once per call while play input is read, so
                        // they stand still in menus. With purchase 6 paid they fall by 3 each
                        // call, so a 150 cooldown lasts 50 calls.
                        for (int k = 0; k < skillCooldowns.length; k++) {
                            if (GameScreen.soundPlayer.isPaid(6)) {
                                skillCooldowns[k] -= 3;
                            } else {
                                skillCooldowns[k]--;
                            }
                            if (skillCooldowns[k] < 0) {
                                skillCooldowns[k] = 0;
                            }
                        }
                        // Skill keys are read only while attackBuffAlpha is 0 or 10.
                        if (attackBuffAlpha == 0 || attackBuffAlpha == 10) {
                            if (GameScreen.isKeyPressed(4096)) {
                                heroInvulnerable = false;
                                // The mana cost is read from column upgradeTable[2] * 2 + 1 of the
                                // skill's row and halved once purchase 6 is paid. For example, 30
                                // becomes 15. A skill casts only if unlocked, off cooldown and the
                                // player can pay.
                                if (unlocked[toLogicalSlot(skillSlots[0])] && skillCooldowns[toLogicalSlot(skillSlots[0])] == 0
                                        && GameState.hero.stats[2] - (GameScreen.soundPlayer.isPaid(6)
                                                ? costTable[toLogicalSlot(skillSlots[0])][(upgradeTable[2] << 1) + 1] * 50 / 100
                                                : costTable[toLogicalSlot(skillSlots[0])][(upgradeTable[2] << 1) + 1]) >= 0) {
                                    GameState.hero.stats[2] -= GameScreen.soundPlayer.isPaid(6)
                                            ? costTable[toLogicalSlot(skillSlots[0])][(upgradeTable[2] << 1) + 1] * 50 / 100
                                            : costTable[toLogicalSlot(skillSlots[0])][(upgradeTable[2] << 1) + 1];
                                    // The slot's skill id doubles as the hero state to enter.
                                    GameState.hero.setState(skillSlots[0]);
                                    // Only the skill in slot 4 keeps skillFiring.
                                    if (toLogicalSlot(skillSlots[0]) != 4) {
                                        skillFiring = false;
                                    }
                                }
                            }
                            // Key mask 4 casts slot 2 and mask 8 casts slot 1, the same crossed
                            // order the HUD uses for its icons at x 127 and 149.
                            if (GameScreen.isKeyPressed(4)) {
                                heroInvulnerable = false;
                                if (unlocked[toLogicalSlot(skillSlots[2])] && skillCooldowns[toLogicalSlot(skillSlots[2])] == 0
                                        && GameState.hero.stats[2] - (GameScreen.soundPlayer.isPaid(6)
                                                ? costTable[toLogicalSlot(skillSlots[2])][(upgradeTable[2] << 1) + 1] * 50 / 100
                                                : costTable[toLogicalSlot(skillSlots[2])][(upgradeTable[2] << 1) + 1]) >= 0) {
                                    GameState.hero.stats[2] -= GameScreen.soundPlayer.isPaid(6)
                                            ? costTable[toLogicalSlot(skillSlots[2])][(upgradeTable[2] << 1) + 1] * 50 / 100
                                            : costTable[toLogicalSlot(skillSlots[2])][(upgradeTable[2] << 1) + 1];
                                    GameState.hero.setState(skillSlots[2]);
                                    if (toLogicalSlot(skillSlots[2]) != 4) {
                                        skillFiring = false;
                                    }
                                }
                            }
                            if (GameScreen.isKeyPressed(8)) {
                                heroInvulnerable = false;
                                if (unlocked[toLogicalSlot(skillSlots[1])] && skillCooldowns[toLogicalSlot(skillSlots[1])] == 0
                                        && GameState.hero.stats[2] - (GameScreen.soundPlayer.isPaid(6)
                                                ? costTable[toLogicalSlot(skillSlots[1])][(upgradeTable[2] << 1) + 1] * 50 / 100
                                                : costTable[toLogicalSlot(skillSlots[1])][(upgradeTable[2] << 1) + 1]) >= 0) {
                                    GameState.hero.stats[2] -= GameScreen.soundPlayer.isPaid(6)
                                            ? costTable[toLogicalSlot(skillSlots[1])][(upgradeTable[2] << 1) + 1] * 50 / 100
                                            : costTable[toLogicalSlot(skillSlots[1])][(upgradeTable[2] << 1) + 1];
                                    GameState.hero.setState(skillSlots[1]);
                                    if (toLogicalSlot(skillSlots[1]) != 4) {
                                        skillFiring = false;
                                    }
                                }
                            }
                        }
                        // Movement by hero state. Checks run in order and each calls setState, so
                        // the last match wins. Example: in state 2 with 512 held and key 1
                        // pressed, the hero ends in state 18 with velocityX -6.
                        switch (GameState.hero.state) {
                            case 2:
                            case 19:
                                if (GameScreen.isKeyHeld(1024)) {
                                    GameState.hero.setState(3);
                                    GameState.hero.facing = 0;
                                }
                                if (GameScreen.isKeyHeld(512)) {
                                    GameState.hero.setState(3);
                                    GameState.hero.facing = 1;
                                }
                                if (GameScreen.isKeyHeld(128)) {
                                    // The attack starts the combo at step 0, or the finisher when
                                    // a target exists and active is false.
                                    if (finisherTarget == -1) {
                                        GameState.hero.setState(4);
                                        GameState.hero.comboStep = 0;
                                    } else if (!active) {
                                        GameState.hero.setState(24);
                                    }
                                }
                                if (GameScreen.isKeyPressed(256) && !active) {
                                    GameState.hero.setState(18);
                                }
                                if (GameScreen.isKeyHeld(2048) && !active) {
                                    GameState.hero.setState(14);
                                }
                                if (GameScreen.isKeyPressed(1)) {
                                    GameState.hero.facing = 1;
                                    GameState.hero.velocityX = -6;
                                    GameState.hero.setState(18);
                                }
                                if (GameScreen.isKeyPressed(2)) {
                                    GameState.hero.facing = 0;
                                    GameState.hero.velocityX = 6;
                                    GameState.hero.setState(18);
                                    break;
                                }
                                return;
                            case 3:
                                // In state 3, releasing key 1 or 512 returns to state 2, and with
                                // no key held at all the hero stops with no horizontal speed.
                                if (GameScreen.isKeyReleased(1) || GameScreen.isKeyReleased(512)) {
                                    GameState.hero.setState(2);
                                }
                                if (GameScreen.isKeyPressed(512)) {
                                    GameState.hero.setState(3);
                                    GameState.hero.facing = 1;
                                }
                                if (GameScreen.isKeyPressed(1024)) {
                                    GameState.hero.setState(3);
                                    GameState.hero.facing = 0;
                                }
                                if (GameScreen.isKeyHeld(256)) {
                                    GameState.hero.velocityX = 0;
                                    GameState.hero.setState(18);
                                }
                                if (GameScreen.isKeyHeld(2048)) {
                                    GameState.hero.setState(14);
                                }
                                if (GameScreen.isKeyPressed(128)) {
                                    if (finisherTarget == -1) {
                                        GameState.hero.setState(4);
                                        GameState.hero.comboStep = 0;
                                    } else if (!active) {
                                        GameState.hero.setState(24);
                                    }
                                }
                                if (GameScreen.isKeyPressed(1)) {
                                    GameState.hero.facing = 1;
                                    GameState.hero.velocityX = -6;
                                    GameState.hero.setState(18);
                                }
                                if (GameScreen.isKeyPressed(2)) {
                                    GameState.hero.facing = 0;
                                    GameState.hero.velocityX = 6;
                                    GameState.hero.setState(18);
                                }
                                if (GameScreen.noKeysHeld()) {
                                    GameState.hero.setState(2);
                                    GameState.hero.velocityX = 0;
                                    break;
                                }
                                return;
                            case 4:
                                if (GameScreen.isKeyHeld(128)) {
                                    // Chain the next attack once the current animation has finished
                                    if (GameState.hero.attackTicks > GameState.hero.frameCount - 1) {
                                        GameState.hero.setState(4);
                                        GameState.hero.attackTicks = 0;
                                        // Combo steps go 0, 2, 4 and back to 0.
                                        GameState.hero.comboStep += 2;
                                        if (GameState.hero.comboStep > 5) {
                                            GameState.hero.comboStep = 0;
                                        }
                                    }
                                    break;
                                }
                                if (GameScreen.isKeyPressed(512)) {
                                    GameState.hero.setState(3);
                                    GameState.hero.facing = 1;
                                }
                                if (GameScreen.isKeyPressed(1024)) {
                                    GameState.hero.setState(3);
                                    GameState.hero.facing = 0;
                                    break;
                                }
                                return;
                            case 12:
                            case 13:
                            case 20:
                                // In states 12, 13 and 20, held keys steer the hero 6 pixels per
                                // call through moveBy: 512 faces 1 and 1024 faces 0.
                                if (GameScreen.isKeyHeld(512)) {
                                    GameState.hero.facing = 1;
                                    GameState.hero.velocityX = 0;
                                    GameState.hero.moveBy(-6, 0);
                                }
                                if (GameScreen.isKeyHeld(1024)) {
                                    GameState.hero.facing = 0;
                                    GameState.hero.velocityX = 0;
                                    GameState.hero.moveBy(6, 0);
                                }
                                // An air attack sets airAttackTimer to 5, and another one waits
                                // until that timer is back at 0.
                                if (GameScreen.isKeyPressed(128) && GameState.hero.airAttackTimer == 0) {
                                    GameState.hero.airAttackTimer = 5;
                                    GameState.hero.setState(21);
                                    break;
                                }
                                return;
                            case 14:
                                if (GameScreen.isKeyPressed(256)) {
                                    GameState.hero.setState(2);
                                }
                                // Key 2048 drops through the floor when collide reports 8 at 20
                                // pixels under the hero: the hero moves down 17 and enters state
                                // 13.
                                if (GameScreen.isKeyPressed(2048)
                                        && actorManager.collide(GameState.hero.posX, GameState.hero.posY + 20, GameState.hero.width,
                                                GameState.hero.height, GameState.hero.facing) == 8) {
                                    GameState.hero.posY += 17;
                                    GameState.hero.setState(13);
                                }
                                if (GameScreen.isKeyPressed(1024)) {
                                    GameState.hero.setState(3);
                                    GameState.hero.facing = 0;
                                }
                                if (GameScreen.isKeyPressed(512)) {
                                    GameState.hero.setState(3);
                                    GameState.hero.facing = 1;
                                }
                                if (GameScreen.isKeyPressed(128)) {
                                    GameState.hero.setState(2);
                                }
                                if (GameScreen.isKeyPressed(1)) {
                                    GameState.hero.facing = 1;
                                    GameState.hero.velocityX = -6;
                                    GameState.hero.setState(18);
                                }
                                if (GameScreen.isKeyPressed(2)) {
                                    GameState.hero.facing = 0;
                                    GameState.hero.velocityX = 6;
                                    GameState.hero.setState(18);
                                    break;
                                }
                                return;
                            case 15:
                                // States 15 and 16: keys 1024 and 512 move to state 16, and 128 to
                                // state 21 five pixels lower. Key 256 and the jump keys go to
                                // state 12 ten pixels higher, and 2048 to state 13 lower down.
                                if (GameScreen.isKeyHeld(1024)) {
                                    GameState.hero.setState(16);
                                    GameState.hero.facing = 0;
                                }
                                if (GameScreen.isKeyHeld(512)) {
                                    GameState.hero.setState(16);
                                    GameState.hero.facing = 1;
                                }
                                if (GameScreen.isKeyHeld(128)) {
                                    GameState.hero.posY += 5;
                                    GameState.hero.setState(21);
                                }
                                if (GameScreen.isKeyPressed(256)) {
                                    GameState.hero.posY -= 10;
                                    GameState.hero.setState(12);
                                }
                                if (GameScreen.isKeyHeld(2048)) {
                                    GameState.hero.posY += 5;
                                    GameState.hero.ignoreBars = true;
                                    GameState.hero.setState(13);
                                }
                                if (GameScreen.isKeyPressed(1)) {
                                    GameState.hero.posY -= 10;
                                    GameState.hero.facing = 1;
                                    GameState.hero.velocityX = -4;
                                    GameState.hero.setState(12);
                                }
                                if (GameScreen.isKeyPressed(2)) {
                                    GameState.hero.posY -= 10;
                                    GameState.hero.facing = 0;
                                    GameState.hero.velocityX = 4;
                                    GameState.hero.setState(12);
                                    break;
                                }
                                return;
                            case 16:
                                if (GameScreen.isKeyReleased(1) || GameScreen.isKeyReleased(512)) {
                                    GameState.hero.setState(15);
                                }
                                if (GameScreen.isKeyPressed(512)) {
                                    GameState.hero.setState(16);
                                    GameState.hero.facing = 1;
                                }
                                if (GameScreen.isKeyPressed(1024)) {
                                    GameState.hero.setState(16);
                                    GameState.hero.facing = 0;
                                }
                                if (GameScreen.isKeyHeld(128)) {
                                    GameState.hero.posY += 5;
                                    GameState.hero.setState(21);
                                }
                                if (GameScreen.isKeyHeld(256)) {
                                    GameState.hero.posY -= 10;
                                    // In state 16 a held 256 keeps a horizontal speed of 4 in the
                                    // facing direction.
                                    GameState.hero.velocityX = GameState.hero.facing == 1 ? (short) -4 : (short) 4;
                                    GameState.hero.setState(12);
                                }
                                if (GameScreen.isKeyHeld(2048)) {
                                    GameState.hero.posY += 2;
                                    GameState.hero.setState(13);
                                }
                                if (GameScreen.noKeysHeld()) {
                                    GameState.hero.setState(15);
                                    GameState.hero.velocityX = 0;
                                }
                                if (GameScreen.isKeyPressed(1)) {
                                    GameState.hero.posY -= 10;
                                    GameState.hero.facing = 1;
                                    GameState.hero.velocityX = -4;
                                    GameState.hero.setState(12);
                                }
                                if (GameScreen.isKeyPressed(2)) {
                                    GameState.hero.posY -= 10;
                                    GameState.hero.facing = 0;
                                    GameState.hero.velocityX = 4;
                                    GameState.hero.setState(12);
                                    break;
                                }
                                return;
                            // From state 22, key 1 or 2 leaves at velocityX -16 or 16 with hanging
                            // cleared.
                            case 22:
                                if (GameScreen.isKeyPressed(1)) {
                                    GameState.hero.facing = 1;
                                    GameState.hero.velocityY = 0;
                                    GameState.hero.velocityX = -16;
                                    GameState.hero.setState(12);
                                    GameState.hero.hanging = false;
                                }
                                if (GameScreen.isKeyPressed(2)) {
                                    GameState.hero.velocityY = 0;
                                    GameState.hero.facing = 0;
                                    GameState.hero.velocityX = 16;
                                    GameState.hero.setState(12);
                                    GameState.hero.hanging = false;
                                }
                                return;
                            default:
                                return;
                        }
                        break;
                    }
                    return;
                }
                break;
            case 42:
                {
                    if (GameScreen.isKeyPressed(256)) {
                        // Keys 256 and 2048 step the choice between 0 and 1.
                        deathChoice = (byte) Draw.cycle(deathChoice, 1, 0, 1, 1, true);
                    }
                    if (GameScreen.isKeyPressed(2048)) {
                        deathChoice = (byte) Draw.cycle(deathChoice, 1, 0, 1, 0, true);
                    }
                    if (GameScreen.isKeyPressed(32)) {
                        // Choice 0 requests purchase 1. Choice 1 leaves for GameScreen state -6
                        // and frees the HUD images, as key 64 does at any time.
                        switch (deathChoice) {
                            case 0:
                                GameScreen.pendingAction = 1;
                                GameScreen.soundPlayer.pay(GameScreen.pendingAction, canvas);
                                break;
                            case 1:
                                GameScreen.gameActive = false;
                                GameScreen.nextState = -6;
                                clearCaches();
                                break;
                            default:
                                break;
                        }
                    }
                    if (GameScreen.isKeyPressed(64)) {
                        GameScreen.gameActive = false;
                        GameScreen.nextState = -6;
                        clearCaches();
                    }
                    return;
                }
            case 45:
                return;
            case 47:
                // The hint closes only from its last page.
                if (GameScreen.mainDialog.getPage() == GameScreen.mainDialog.getPageCount() - 1) {
                    if (confirmChoice == 0 && GameScreen.isKeyPressed(64)) {
                        cutscenePending = false;
                        nextState = 41;
                        GameScreen.clearKeys();
                    }
                    if (GameScreen.isKeyPressed(128) || GameScreen.isKeyPressed(32)) {
                        hintIndex = -1;
                        nextState = 41;
                        GameScreen.clearKeys();
                    }
                }
                return;
            case 48:
                return;
            case 50:
                switch (messageMode) {
                    case 1:
                        // Mode 1 moves to the next stage on key 128 from the last page.
                        if (GameScreen.mainDialog.getPage() == GameScreen.mainDialog.getPageCount() - 1
                                && GameScreen.isKeyPressed(128)) {
                            GameScreen.clearKeys();
                            stageId++;
                            nextState = 40;
                        }
                        break;
                    case 2:
                        if (GameScreen.isKeyPressed(32)) {
                            GameScreen.clearKeys();
                            nextState = previousState;
                        }
                        break;
                    case 3:
                        if (GameScreen.isKeyPressed(256)) {
                            itemChoice = (byte) Draw.cycle(itemChoice, 2, 0, 1, 1, true);
                        }
                        if (GameScreen.isKeyPressed(2048)) {
                            itemChoice = (byte) Draw.cycle(itemChoice, 2, 0, 1, 0, true);
                        }
                        if (GameScreen.isKeyPressed(64)) {
                            nextState = previousState;
                        }
                        if (GameScreen.isKeyPressed(32)) {
                            GameScreen.clearKeys();
                            // Every gold-shop item needs purchase 7 paid, then costs 50 gold. The
                            // items are three potions of type 1 or type 3, or 20 more current and
                            // maximum health. Below 50 gold the shop closes.
                            switch (itemChoice) {
                                case 0:
                                    GameScreen.pendingAction = 7;
                                    if (GameScreen.soundPlayer.isPaid(GameScreen.pendingAction)) {
                                        // addCount adds three to the count of the type 1 pair.
                                        addCount(1, potions, 3);
                                        goldCoins -= 50;
                                        break;
                                    }
                                    GameScreen.soundPlayer.pay(GameScreen.pendingAction, canvas);
                                    break;
                                case 1:
                                    GameScreen.pendingAction = 7;
                                    if (GameScreen.soundPlayer.isPaid(GameScreen.pendingAction)) {
                                        addCount(3, potions, 3);
                                        goldCoins -= 50;
                                        break;
                                    }
                                    GameScreen.soundPlayer.pay(GameScreen.pendingAction, canvas);
                                    break;
                                case 2:
                                    GameScreen.pendingAction = 7;
                                    if (GameScreen.soundPlayer.isPaid(GameScreen.pendingAction)) {
                                        GameState.hero.stats[0] += 20;
                                        GameState.hero.stats[1] += 20;
                                        goldCoins -= 50;
                                        break;
                                    }
                                    GameScreen.soundPlayer.pay(GameScreen.pendingAction, canvas);
                                    break;
                                default:
                                    break;
                            }
                            if (goldCoins < 50) {
                                nextState = previousState;
                            }
                            GameScreen.clearKeys();
                        }
                        break;
                    default:
                        break;
                }
                GameScreen.clearKeys();
                return;
            case 51:
                {
                    if (rewardShown) {
                        // With the reward dialog up, key 128 or 32 routes on. Stage 5 goes to
                        // state 52 and stage 80 to GameScreen state 8. Stages 17 and 29 go to the
                        // next load when the chapter reward was given. Anything else goes to
                        // GameScreen state 53.
                        if (!GameScreen.isKeyPressed(128) && !GameScreen.isKeyPressed(32)) {
                            break;
                        }
                        GameScreen.clearKeys();
                        // Routing after the reward: stage 5 and stages 17 or 29 on the bonus route
                        // stay in this screen flow. Stage 80 and all other stages switch
                        // GameScreen's state.
                        if (stageId == 5) {
                            nextState = 52;
                        } else if (stageId == 80) {
                            GameScreen.nextState = 8;
                        } else if (stageId != 17 && stageId != 29 || !chapterRewardGiven) {
                            GameScreen.nextState = 53;
                        } else {
                            nextState = 40;
                        }
                        rewardShown = false;
                        rewardText = "";
                        return;
                    }
                    // Upload offer: key 32 uploads and saves, key 64 declines, and either ends the
                    // offer.
                    if (uploadPhase == 1) {
                        if (GameScreen.isKeyPressed(32)) {
                            uploadedPoints = totalPoints;
                            // The upload is followed by a save, so the record keeps the new
                            // uploadedPoints.
                            GameScreen.soundPlayer.saveProgress(totalPoints);
                            save();
                            uploadPhase = 2;
                        }
                        if (GameScreen.isKeyPressed(64)) {
                            uploadPhase = 2;
                        }
                        return;
                    }
                    // The reward is granted only after any pending upload offer is answered, and
                    // only on key 128 or 32.
                    if (totalPoints > uploadedPoints && uploadPhase != 2
                            || !GameScreen.isKeyPressed(128) && !GameScreen.isKeyPressed(32)) {
                        break;
                    }
                    GameScreen.clearKeys();
                    String gemName = "";
                    byte gemId = 0;
                    // Ranks 0 to 2 give 100, 300 or 500 souls. Rank 3 gives 1000 and a tier-1 gem,
                    // rank 4 gives 2000 and a tier-2 gem.
                    switch (resultRank) {
                        case 0:
                            {
                                rewardText = new StringBuffer(String.valueOf(rewardText))
                                        .append("100 linh h\u1ed3n").toString();
                                souls += 100;
                                rewardShown = true;
                                break;
                            }
                        case 1:
                            {
                                rewardShown = true;
                                rewardText = new StringBuffer(String.valueOf(rewardText))
                                        .append("300 linh h\u1ed3n").toString();
                                souls += 300;
                                break;
                            }
                        case 2:
                            {
                                rewardShown = true;
                                rewardText = new StringBuffer(String.valueOf(rewardText))
                                        .append("500 linh h\u1ed3n").toString();
                                souls += 500;
                                break;
                            }
                        case 3:
                            {
                                rewardShown = true;
                                byte[] pool;
                                // collectMissing picks among types 0 to 4 not yet owned at that
                                // tier. If all are owned, gemId stays 0 and the name stays empty.
                                if ((pool = collectMissing(1)) != null) {
                                    gemId = pool[Draw.random(0, pool.length - 1)];
                                    gemName = GameData.gemNames[gemId];
                                }
                                rewardText = new StringBuffer(String.valueOf(rewardText))
                                        .append("1000 linh h\u1ed3n( m\u1ea1ng)|").append(gemName).toString();
                                gemsObtained++;
                                souls += 1000;
                                addEntry(gemId, gemInventory, 1);
                                break;
                            }
                        case 4:
                            {
                                rewardShown = true;
                                byte[] pool;
                                if ((pool = collectMissing(2)) != null) {
                                    gemId = pool[Draw.random(0, pool.length - 1)];
                                    gemName = GameData.rareGemNames[gemId];
                                }
                                rewardText = new StringBuffer(String.valueOf(rewardText))
                                        .append("2000 linh h\u1ed3n( m\u1ea1ng)|").append(gemName).toString();
                                souls += 2000;
                                gemsObtained++;
                                addEntry(gemId, gemInventory, 2);
                                // Two separate draws may each add a tier-1 gem, of type 5 or of
                                // type 6.
                                if (Draw.random(0, 10) == 1) {
                                    addEntry(5, gemInventory, 1);
                                }
                                if (Draw.random(0, 10) == 3) {
                                    addEntry(6, gemInventory, 1);
                                }
                                break;
                            }
                        default:
                            break;
                    }
                    // Convert whole batches of souls into orbs
                    while (souls >= soulsPerOrb) {
                        souls -= soulsPerOrb;
                        soulOrbs++;
                    }
                    if (rewardShown) {
                        // The reward dialog is 160 by 160 with 10 pixels of padding.
                        GameScreen.mainDialog.setPadding(10, 0);
                        GameScreen.mainDialog.configure(4, null, 0, null, "ph\u1ea7n th\u01b0\u1edfng qua c\u1eeda", 16777215,
                                1, rewardText, 16777215, null, null, 16777215, null, GameConstants.FONT, 160, 160);
                        return;
                    }
                    // Same routing as after the reward dialog, reached when the rank gave no
                    // reward.
                    if (stageId == 5) {
                        nextState = 52;
                        return;
                    }
                    if (stageId == 80) {
                        GameScreen.nextState = 8;
                        return;
                    }
                    if (stageId != 17 && stageId != 29) {
                        GameScreen.nextState = 53;
                        return;
                    }
                    if (!chapterRewardGiven) {
                        GameScreen.nextState = 53;
                        return;
                    }
                    nextState = 40;
                    return;
                }
            default:
                break;
        }
    }

    /**
     * Places the hero and camera for the freshly loaded stage. It then picks GameState.theme, any
     * entry cutscene, chapterIndex and the map marks, and finally puts the hero in state 2. It
     * runs once, as one loading step of state 40.
     */
    private static void setupLevel() {
        // setupStep records how far setup got, so the printed "debug==" line shows which block threw.
        int setupStep = 0;
        try {
            shakeStrength = 0;
            actorManager.damageNumbers = Draw.fill(actorManager.damageNumbers, 0);
            // The hero restarts at entryX and entryY with no velocity and a cleared counter.
            GameState.hero.posX = entryX;
            GameState.hero.posY = entryY;
            GameState.hero.velocityX = 0;
            GameState.hero.velocityY = 0;
            GameState.hero.counter = 0;
            GameState.hero.prevX = GameState.hero.posX;
            // hero.posY was just set from entryY, so a stored y of 0 means "no saved position"
            // and the stage start from stageStarts[stageId] is used instead.
            GameState.hero.posX = GameState.hero.posY == 0 ? stageStarts[stageId][1] : entryX;
            GameState.hero.posY = GameState.hero.posY == 0 ? stageStarts[stageId][2] : entryY;
            // entrySlot values 2 and 3 map to facing 0 and 1, so facing is always 0 or 1 for slots
            // 0..3.
            GameState.hero.facing = (byte) (entrySlot < 2 ? entrySlot : entrySlot - 2);
            // This value is overwritten two lines down by hero.posY - 144, so only the later offset
            // takes effect.
            ScreenLayout.offsetY = GameState.hero.posY - 138;
            // The first camera x puts the hero 123 pixels into the view when facing 1 and 35 when
            // facing 0, never below 0: posX 40 gives 0 or 5.
            ScreenLayout.offsetX = (ScreenLayout.offsetX = GameState.hero.facing == 1 ? GameState.hero.posX - 88 - 35 : GameState.hero.posX - 35) < 0 ? 0 : ScreenLayout.offsetX;
            ScreenLayout.offsetY = GameState.hero.posY - 144;
            ScreenLayout.offsetX = ScreenLayout.offsetX > mapWidth - 176 ? mapWidth - 176 : ScreenLayout.offsetX;
            // offsetY is then held between 0 and mapHeight - 208.
            ScreenLayout.offsetY = (ScreenLayout.offsetY = ScreenLayout.offsetY < 0 ? 0 : ScreenLayout.offsetY) >= mapHeight - 208 ? mapHeight - 208 : ScreenLayout.offsetY;
            setupStep = 1;
            // The backdrop is centred horizontally: a 240-pixel image gives backdropX -32.
            if (GameState.backdropImage != -1) {
                GameState.backdropX = 176 - Images.sprites[GameState.backdropImage].getWidth() >> 1;
                Images.sprites[GameState.backdropImage].getHeight();
            }
            nearSavePoint = false;
            hintIndex = -1;
            cutsceneId = -1;
            // Stages 12 to 16 prepare with the flag true and keep the theme from before. Stages
            // outside every list prepare nothing.
            switch (stageId) {
                case 0 :
                case 1 :
                case 2 :
                case 3 :
                case 4 :
                case 5 :
                case 46 :
                case 47 :
                case 49 :
                case 50 :
                    GameState.theme = 0;
                    actorManager.prepare(0, false);
                    break;
                case 6 :
                case 17 :
                case 29 :
                case 30 :
                case 31 :
                case 32 :
                case 33 :
                case 34 :
                    GameState.theme = 2;
                    actorManager.prepare(0, false);
                    break;
                case 7 :
                case 8 :
                case 9 :
                case 10 :
                case 11 :
                case 48 :
                    GameState.theme = 1;
                    actorManager.prepare(0, false);
                    break;
                case 12 :
                case 13 :
                case 14 :
                case 15 :
                case 16 :
                    actorManager.prepare(0, true);
                    break;
                default :
                    break;
            }
            setupStep = 2;
            // Some stages start a cutscene on entry; cutsceneId picks it and -1 means none.
            switch (stageId) {
                // Stages 5, 6, 17 and 29 start from stageStarts whatever the saved position, with
                // the camera at the right edge or 20 pixels short of it.
                case 5 :
                    ScreenLayout.offsetX = mapWidth - 176;
                    cutscenePending = true;
                    cutsceneId = 2;
                    entrySlot = (byte) stageStarts[stageId][0];
                    GameState.hero.facing = (byte) (entrySlot < 2 ? entrySlot : entrySlot - 2);
                    GameState.hero.posX = stageStarts[stageId][1];
                    GameState.hero.posY = stageStarts[stageId][2];
                    break;
                case 6 :
                    ScreenLayout.offsetX = mapWidth - 176 - 20;
                    cutscenePending = true;
                    cutsceneId = 3;
                    entrySlot = (byte) stageStarts[stageId][0];
                    GameState.hero.facing = (byte) (entrySlot < 2 ? entrySlot : entrySlot - 2);
                    GameState.hero.posX = stageStarts[stageId][1];
                    GameState.hero.posY = stageStarts[stageId][2];
                    break;
                case 29 :
                    ScreenLayout.offsetX = mapWidth - 176 - 20;
                    cutscenePending = true;
                    cutsceneId = 9;
                    entrySlot = (byte) stageStarts[stageId][0];
                    GameState.hero.facing = (byte) (entrySlot < 2 ? entrySlot : entrySlot - 2);
                    GameState.hero.posX = stageStarts[stageId][1];
                    GameState.hero.posY = stageStarts[stageId][2];
                    break;
                case 17 :
                    ScreenLayout.offsetX = mapWidth - 176 - 20;
                    cutscenePending = true;
                    cutsceneId = 7;
                    entrySlot = (byte) stageStarts[stageId][0];
                    GameState.hero.facing = (byte) (entrySlot < 2 ? entrySlot : entrySlot - 2);
                    GameState.hero.posX = stageStarts[stageId][1];
                    GameState.hero.posY = stageStarts[stageId][2];
                    break;
                case 4 :
                    cutscenePending = true;
                    cutsceneId = 0;
                    break;
                case 11 :
                    cutscenePending = true;
                    cutsceneId = 4;
                    break;
                case 22 :
                    cutscenePending = true;
                    cutsceneId = 8;
                    break;
                case 34 :
                    cutscenePending = true;
                    cutsceneId = 10;
                    break;
                case 48 :
                    if (!canMoveDown) {
                        cutscenePending = true;
                        cutsceneId = 13;
                    }
                    break;
                case 56 :
                    cutscenePending = true;
                    cutsceneId = 14;
                    break;
                case 37 :
                    if (!storyFlag) {
                        cutscenePending = true;
                        cutsceneId = 11;
                    }
                    break;
                case 43 :
                    // The first visit shows page 15 once and marks it shown in stage43SceneShown; later
                    // visits show page 16 only when altarCount is 7.
                    if (!stage43SceneShown) {
                        cutsceneId = 15;
                        cutscenePending = true;
                        stage43SceneShown = true;
                    } else if (altarCount == 7) {
                        cutsceneId = 16;
                        cutscenePending = true;
                    }
                    break;
            }
            // These four stages set their own start position above, so chapterIndex is not taken
            // for them.
            if (stageId != 5 && stageId != 6 && stageId != 17 && stageId != 29) {
                chapterIndex = (short) GameState.chapterIndex();
            }
            // Order matters: if previousRoom equals currentRoom, the later write of 2 wins.
            roomMarks[previousRoom] = 1;
            roomMarks[currentRoom] = 2;
            previousRoom = currentRoom;
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("debug==").append(setupStep).append("  ").append(e).toString());
        }
        GameState.hero.setState(2);
    }

    /**
     * Draws the play scene: actors, the stage 24 water, the HUD, the gauges and the shutter wipe.
     * It also applies per-frame rules (water damage, counting in gold, orb overflow, automatic
     * potions, regeneration), so these run on every call, including under menus that draw the
     * scene as a backdrop.
     */
    public static void drawScene(Graphics g) {
        int diff;
        Draw.fillRect(g, 3355443, 0, 0, 176, 208);
        // While a load is pending, only the grey fill is drawn.
        if (nextState == 40) {
            return;
        }
        actorManager.render(g);
        if (stageId == 24) {
            // rising water: pushes the hero up and hurts him while he touches it
            if (waterRising && currentState == 41) {
                // The water rises 2 per call in play, but its surface never rises above map y 140.
                waterLevel += 2;
                if (mapHeight - waterLevel < 140) {
                    waterLevel = mapHeight - 140;
                }
                // Below the surface the hero is pushed back up to it. When hurtTimer has run out,
                // he takes 20 damage, hurtTimer is set to 20 and four effects spawn.
                if (mapHeight - waterLevel < GameState.hero.posY - (GameState.hero.height >> 1)) {
                    heroInWater = true;
                    GameState.hero.posY = mapHeight - waterLevel + (GameState.hero.height >> 1) + 1;
                    if (GameState.hero.hurtTimer <= 0) {
                        GameState.hero.hurtTimer = 20;
                        actorManager.spawn(actorManager.effects, 400, 7, GameState.hero.facing, GameState.hero.posX, GameState.hero.posY - (GameState.hero.height >> 1));
                        actorManager.spawn(actorManager.effects, 400, 8, GameState.hero.facing, GameState.hero.posX, GameState.hero.posY - (GameState.hero.height >> 1));
                        actorManager.spawn(actorManager.effects, 400, 4, GameState.hero.facing, GameState.hero.posX, GameState.hero.posY - (GameState.hero.height >> 1));
                        actorManager.spawn(actorManager.effects, 400, 5, GameState.hero.facing, GameState.hero.posX, GameState.hero.posY - (GameState.hero.height >> 1));
                        if (!active) {
                            // Hurt state 5, or 6 when health is already at or below 0 before the
                            // 20 is taken.
                            GameState.hero.setState(GameState.hero.stats[0] <= 0 ? 6 : 5);
                        }
                        if (nextState != 45) {
                            actorManager.showDamage(GameState.hero.posX, GameState.hero.posY - GameState.hero.height, 20, (short) 0);
                        }
                        GameState.hero.stats[0] -= 20;
                    }
                } else {
                    heroInWater = false;
                }
                g.setColor(2383888);
                g.setClip(0, 0, 176, 208);
                // Water is drawn from its surface, 8 pixels lower, across the whole map width.
                g.fillRect(0 - ScreenLayout.offsetX, mapHeight - waterLevel - ScreenLayout.offsetY + 8, mapWidth, waterLevel);
                // Both checks are exact matches: the message shows when waterLevel equals 8, and
                // the listed item types change state when it equals 40.
                if (waterLevel == 8) {
                    actorManager.showMessage(GameState.messageFor(-2));
                }
                if (waterLevel == 40) {
                    for (diff = 0; diff < GameState.items.length; diff++) {
                        if (GameState.items[diff].typeId == 216) {
                            GameState.items[diff].setState(1);
                        }
                        if (GameState.items[diff].typeId == 226) {
                            GameState.items[diff].setState(1);
                        }
                        if (GameState.items[diff].typeId == 228) {
                            GameState.items[diff].setState(1);
                        }
                        if (GameState.items[diff].typeId == 229) {
                            GameState.items[diff].setState(1);
                        }
                    }
                }
            }
        }
        if (!active && nextState != 45 && !shuttersOpening) {
            // The HUD panel sits at the bottom, so its top is 208 minus its height.
            int hudHeight = Images.sprites[GameScreen.hudPanelImageId].getHeight();
            int hudTop = 208 - hudHeight;
            // Slot icons sit at x 105, 149 and 127 for slots 0, 1 and 2.
            Draw.drawRegion(g, Images.sprites[GameScreen.skillIconsImageId], 105, hudTop + 21, toDisplaySlot(skillSlots[0]) * 15, 0, 15, 15);
            Draw.drawRegion(g, Images.sprites[GameScreen.skillIconsImageId], 149, hudTop + 21, toDisplaySlot(skillSlots[1]) * 15, 0, 15, 15);
            Draw.drawRegion(g, Images.sprites[GameScreen.skillIconsImageId], 127, hudTop + 21, toDisplaySlot(skillSlots[2]) * 15, 0, 15, 15);
            g.setClip(0, 0, 176, 208);
            for (diff = 0; diff < skillSlots.length; diff++) {
                int coverX;
                if (diff > 0) {
                    // Slots 1 and 2 are drawn in reverse order, so skillSlots[1] sits at x 148 and
                    // skillSlots[2] at x 126, matching the icon positions above.
                    coverX = 105 + ((3 - diff) * 22) - 1;
                } else {
                    coverX = 105 + (diff * 22) - 1;
                }
                // A locked slot gets a black cover instead of the cooldown cover.
                if (unlocked[toLogicalSlot(skillSlots[diff])]) {
                    g.setColor(12170157);
                    // The cooldown cover shrinks from 16 px as skillCooldowns grows, e.g. 300 of a
                    // cooldownLengths 600 gives 8 px. A length of 0 would divide by zero.
                    g.fillRect(coverX, (hudTop + 21) - ((skillCooldowns[toLogicalSlot(skillSlots[diff])] << 4) / cooldownLengths[toLogicalSlot(skillSlots[diff])]) + 16, 16, 16);
                } else {
                    g.setColor(0);
                    g.fillRect(coverX, hudTop + 21, 16, 16);
                }
            }
            // The panel image is drawn over the icons and covers, then the hero level in digits at
            // x 29.
            Draw.drawRegion(g, Images.sprites[GameScreen.hudPanelImageId], 0, hudTop, 0, 0, 176, hudHeight);
            Draw.drawNumber(g, Images.sprites[GameScreen.digitsImageId], GameState.hero.level, 1, 29, hudTop + 36, 4, 5);
            Draw.drawNumber(g, Images.sprites[GameScreen.digitsImageId], 0, 2, 121, hudTop + 37, 4, 5);
            Draw.drawNumber(g, Images.sprites[GameScreen.digitsImageId], 7, 2, 142, hudTop + 37, 4, 5);
            Draw.drawNumber(g, Images.sprites[GameScreen.digitsImageId], 9, 2, 155, hudTop + 37, 4, 5);
            // One coin per call. goldCoins stops at 990, with a message on reaching it, while
            // chapterGold and totalGold keep counting.
            if (pendingGold > 0) {
                pendingGold--;
                if (goldCoins < 990) {
                    int newTotal = goldCoins + 1;
                    goldCoins = (short) newTotal;
                    if (newTotal == 990) {
                        actorManager.showMessage(GameState.messageFor(-7));
                    }
                }
                chapterGold++;
                totalGold++;
                // Every 50 coins of totalGold (50, 100, ...) the gold shop opens and the next state
                // becomes 50.
                if (totalGold >= 50 && totalGold % 50 == 0) {
                    nextState = 50;
                    showMessage(3, null, 160, 180);
                }
            }
            // Coin icon at 116, 10, with the count beside it in a 50 by 50 clip.
            Draw.drawRegion(g, Images.sprites[GameScreen.coinIconImageId], 116, 10, 0, 0, 20, 20);
            g.setClip(116, 10, 50, 50);
            g.setColor(16547328);
            g.setFont(FONT);
            g.drawString(new StringBuffer().append("x").append(goldCoins).toString(), 141, 10 + ((20 - FONT.getHeight()) >> 1), 0);
            g.setClip(0, 0, 176, 208);
            // one bar per current/maximum pair of the hero's stats
            int[] colors = {14024704, 58111, 8251904};
            // Example: health 350 of 700 draws 24 of the 48 pixels.
            for (diff = 0; diff < (GameState.hero.stats.length >> 1); diff++) {
                if (GameState.hero.stats[(diff << 1) + 1] > 0) {
                    g.setColor(colors[diff]);
                    g.fillRect(47, hudTop + 17 + diff * 9, GameState.hero.stats[diff << 1] * 48 / GameState.hero.stats[(diff << 1) + 1], 5);
                }
            }
            // The fill image is centred inside the frame drawn at 5, 5.
            int fillX = 5 + ((Images.sprites[GameScreen.powerFrameImageId].getWidth() - Images.sprites[GameScreen.powerFillImageId].getWidth()) >> 1) - 5;
            int fillY = 5 + ((Images.sprites[GameScreen.powerFrameImageId].getHeight() - Images.sprites[GameScreen.powerFillImageId].getHeight()) >> 1);
            g.setClip(fillX, fillY, Images.sprites[GameScreen.powerFillImageId].getWidth(), Images.sprites[GameScreen.powerFillImageId].getHeight());
            g.drawImage(Images.sprites[GameScreen.powerFillImageId], fillX, fillY, 0);
            g.setColor(0);
            // Covers the top of the fill in proportion to souls over soulsPerOrb (500); at 250
            // the black rectangle moves half the fill height up.
            g.fillRect(13, 13 - ((souls * Images.sprites[GameScreen.powerFillImageId].getHeight()) / soulsPerOrb), Images.sprites[GameScreen.powerFillImageId].getWidth(), Images.sprites[GameScreen.powerFillImageId].getHeight());
            g.setClip(5, 5, Images.sprites[GameScreen.powerFrameImageId].getWidth(), Images.sprites[GameScreen.powerFrameImageId].getHeight());
            g.drawImage(Images.sprites[GameScreen.powerFrameImageId], 5, 5, 0);
            g.setColor(16547328);
            g.setClip(5, 5, Images.sprites[GameScreen.powerFrameImageId].getWidth() + 20, Images.sprites[GameScreen.powerFrameImageId].getHeight() + 20);
            g.drawString("x ".concat(String.valueOf(String.valueOf(soulOrbs))), Images.sprites[GameScreen.powerFrameImageId].getWidth() - 8, Images.sprites[GameScreen.powerFrameImageId].getHeight() - 8, 0);
            // When souls pass soulsPerOrb, that amount is taken off here and a type 402 actor
            // spawns in sceneItems near the view's top left.
            if (souls > soulsPerOrb) {
                souls -= soulsPerOrb;
                actorManager.spawn(sceneItems, 402, 1, 0, ScreenLayout.offsetX + 20, ScreenLayout.offsetY + 19);
            }
            GameState.updateActors(sceneItems);
            GameState.drawAll(g, sceneItems);
            // Time-limited stages count one tick per call in play and fail past 5000. The fill
            // shrinks in step, so 2500 of 5000 leaves half the gauge height.
            if (stageId >= 12 && stageId <= 16 && !timeLimitCleared) {
                int gaugeWidth = Images.sprites[GameScreen.timeGaugeFrameImageId].getWidth();
                short gaugeHeight = (short) Images.sprites[GameScreen.timeGaugeFrameImageId].getHeight();
                int gaugeX = (176 - gaugeWidth) >> 1;
                if (currentState == 41) {
                    timeLimitTicks++;
                    if (timeLimitTicks > 5000) {
                        timeLimitTicks = 5000;
                        nextState = -12;
                    }
                }
                Draw.drawRegion(g, Images.sprites[GameScreen.timeGaugeBackImageId], gaugeX + 6, 11, 0, 0, gaugeWidth, gaugeHeight);
                Draw.drawRegion(g, Images.sprites[GameScreen.timeGaugeFillImageId], gaugeX + 6, 11, 0, 0, gaugeWidth, gaugeHeight - ((timeLimitTicks * gaugeHeight) / 5000));
                Draw.drawRegion(g, Images.sprites[GameScreen.timeGaugeFrameImageId], gaugeX, 5, 0, 0, gaugeWidth, gaugeHeight);
            }
            if (stageId >= 35 && stageId <= 40 && !timeLimit2Cleared) {
                int gaugeWidth = Images.sprites[GameScreen.timeGaugeFrameImageId].getWidth();
                short gaugeHeight = (short) Images.sprites[GameScreen.timeGaugeFrameImageId].getHeight();
                int gaugeX = (176 - gaugeWidth) >> 1;
                if (currentState == 41) {
                    timeLimit2Ticks++;
                    if (timeLimit2Ticks > 5000) {
                        timeLimit2Ticks = 5000;
                        nextState = -12;
                    }
                }
                Draw.drawRegion(g, Images.sprites[GameScreen.timeGauge2BackImageId], gaugeX + 6, 11, 0, 0, gaugeWidth, gaugeHeight);
                Draw.drawRegion(g, Images.sprites[GameScreen.timeGauge2FillImageId], gaugeX + 6, 11, 0, 0, gaugeWidth, gaugeHeight - ((timeLimit2Ticks * gaugeHeight) / 5000));
                Draw.drawRegion(g, Images.sprites[GameScreen.timeGaugeFrameImageId], gaugeX, 5, 0, 0, gaugeWidth, gaugeHeight);
            }
            if (menuImage == null) {
                try {
                    menuImage = Image.createImage("/menu_ui.png");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Two 15 by 27 pieces of menu_ui sit in the bottom corners.
            Draw.drawRegion(g, menuImage, 0, 181, 0, 0, 15, 27);
            Draw.drawRegion(g, menuImage, 161, 181, 15, 0, 15, 27);
            // use a stored potion automatically when a stat falls below the threshold
            if (GameState.hero.stats[0] > 0 && GameState.hero.stats[0] < ((GameState.hero.stats[1] * autoPotionPercent) / 100)) {
                // The loop stops at the first potion used, so at most one per call: the count at
                // index 1 first, then index 3, restoring a fifth or a half. With a 700 maximum and
                // 20 percent, use starts below 140.
                for (diff = 0; diff < (potions.length >> 1); diff++) {
                    if (potions[1] > 0) {
                        GameState.hero.stats[0] += GameState.hero.stats[1] / 5;
                        potions[1] = (short) (potions[1] - 1);
                        break;
                    } else if (potions[3] > 0) {
                        GameState.hero.stats[0] += GameState.hero.stats[1] / 2;
                        potions[3] = (short) (potions[3] - 1);
                        break;
                    }
                }
            }
            // Mana works the same way with the counts at indices 5 and 7, but unlike health it
            // does not need to be above 0.
            if (GameState.hero.stats[2] < ((GameState.hero.stats[3] * autoPotionPercent) / 100)) {
                for (diff = 0; diff < (potions.length >> 1); diff++) {
                    if (potions[5] > 0) {
                        GameState.hero.stats[2] += GameState.hero.stats[3] / 5;
                        potions[5] = (short) (potions[5] - 1);
                        break;
                    } else if (potions[7] > 0) {
                        GameState.hero.stats[2] += GameState.hero.stats[3] / 2;
                        potions[7] = (short) (potions[7] - 1);
                        break;
                    }
                }
            }
            diff = 0;
            // Regeneration per 30 frames by upgradeTable[4]: 0 gives 2, 1 gives 5, 2 gives 10,
            // anything else gives 0.
            switch (upgradeTable[4]) {
                case 0 :
                    diff = 2;
                    break;
                case 1 :
                    diff = 5;
                    break;
                case 2 :
                    diff = 10;
                    break;
            }
            regenTimer++;
            if (regenTimer == 30) {
                // On call 30, each socketed type 6 gem of tier 0 adds 10 health and 10 mana.
                GameState.hero.stats[0] += countMatches(6, 0) * 10;
                GameState.hero.stats[2] += countMatches(6, 0) * 10;
            }
            if (regenTimer >= 30) {
                regenTimer = 0;
                // Mana regeneration runs every 30 calls; afterwards both stats are capped at their
                // maximums.
                GameState.hero.stats[2] += diff;
                if (GameState.hero.stats[2] > GameState.hero.stats[3]) {
                    GameState.hero.stats[2] = GameState.hero.stats[3];
                }
            }
            if (GameState.hero.stats[0] > GameState.hero.stats[1]) {
                GameState.hero.stats[0] = GameState.hero.stats[1];
            }
            if (GameState.hero.stats[2] > GameState.hero.stats[3]) {
                GameState.hero.stats[2] = GameState.hero.stats[3];
            }
        }
        // two shutters sliding apart from the middle of the screen
        if (shuttersOpening) {
            // Each half is 104 pixels tall; the top one moves up and the bottom one down.
            g.setClip(0, topShutterY, 176, 104);
            g.setColor(2825229);
            g.fillRect(0, topShutterY, 176, 104);
            g.setClip(0, bottomShutterY, 176, 104);
            g.setColor(2825229);
            g.fillRect(0, bottomShutterY, 176, 104);
            // 12 pixels per call. The bottom passes 208 after nine calls (104 + 108), and then
            // both halves are put back in place.
            topShutterY = (short) (topShutterY - 12);
            bottomShutterY += 12;
            if (bottomShutterY > 208) {
                shuttersOpening = false;
            }
            if (!shuttersOpening) {
                topShutterY = 0;
                bottomShutterY = 104;
            }
        }
    }

    /**
     * Clears the bounce and puts the pause cursor on its first row.
     */
    public static void resetPauseMenu() {
        barOffset = 0;
        barVelocity = 0;
        barStopped = false;
        pauseCursor = 0;
    }

    /**
     * Column of the skill icon strip, 15 pixels each; unknown ids use column 0.
     */
    private static int toDisplaySlot(int skillId) {
        switch (skillId) {
            case 7 :
                return 3;
            case 8 :
                return 2;
            case 29 :
                return 0;
            case 32 :
                return 4;
            case 33 :
                return 1;
            default :
                return 0;
        }
    }

    public static void scrollParallax() {
        int diff;
        // shift the background layers one step per 50 pixels of camera movement
        if ((diff = ScreenLayout.offsetX - ScreenLayout.lastShiftX) >= 50) {
            GameState.backdropX--;
            GameState.parallaxX--;
            ScreenLayout.lastShiftX = ScreenLayout.offsetX;
        }
        if (diff <= -50) {
            GameState.backdropX++;
            GameState.parallaxX++;
            ScreenLayout.lastShiftX = ScreenLayout.offsetX;
        }
    }

    private static void shakeView(int amount) {
        // The shake alternates 2 px up and down; after each run longer than shakeStrength frames the
        // strength drops by 2 until it reaches 0.
        if (shakeStrength > 0) {
            shakeStep = (byte) (shakeStep + 1);
            if (shakeStep % 2 != 0) {
                ScreenLayout.offsetY -= 2;
            } else {
                ScreenLayout.offsetY += 2;
            }
            if (shakeStep > shakeStrength) {
                shakeStrength = (byte) (shakeStrength - 2);
                if (shakeStrength < 0) {
                    shakeStrength = 0;
                }
                shakeStep = 0;
            }
        }
    }

    /**
     * Turns a skill id into its index in unlocked, skillCooldowns and cooldownLengths; unknown ids give 0, so
     * they share id 29's entry.
     */
    public static int toLogicalSlot(int skillId) {
        switch (skillId) {
            case 7 :
                return 1;
            case 8 :
                return 3;
            case 29 :
                return 0;
            case 32 :
                return 2;
            case 33 :
                return 4;
            default :
                return 0;
        }
    }

    /**
     * Clears the bounce and puts the status cursor on row 0.
     */
    private static void resetStatusMenu() {
        barOffset = 0;
        barVelocity = 0;
        barStopped = false;
        statusCursor = 0;
    }

    /**
     * Writes (key, amount) into the first pair whose key is -1; with no free pair nothing changes.
     * The array must hold at least one pair.
     */
    private static void addEntry(int key, short[] entries, int amount) {
        int i = 0;
        do {
            if (entries[i << 1] == -1) {
                entries[i << 1] = (short) key;
                entries[(i << 1) + 1] = (short) amount;
                return;
            }
            i++;
        } while (i <= (entries.length >> 1) - 1);
    }

    // digits 0..4 of the keys that have no entry for the given category
    private static byte[] collectMissing(int category) {
        boolean isMissing = false;
        int key = 0;
        String missing = "";
        do {
            isMissing = true;
            // For each type 0 to 4, scans every pair for that type at the given tier.
            for (int i = 0; i < (gemInventory.length >> 1); i++) {
                if (gemInventory[i << 1] == key && gemInventory[(i << 1) + 1] == category) {
                    isMissing = false;
                    break;
                }
            }
            // Keys are single digits, so each takes one character: owning types 0 and 3 at the
            // tier gives "124" and then {1, 2, 4}.
            if (isMissing) {
                missing = new StringBuffer().append(missing).append(key).toString();
            }
        } while (++key <= 4);
        // null when every type 0 to 4 is owned at that tier.
        if (!missing.equals("")) {
            int length = missing.length();
            byte[] missingTypes = new byte[length];
            for (int i = 0; i < length; i++) {
                missingTypes[i] = (byte) Integer.parseInt(missing.substring(i, i + 1));
            }
            return missingTypes;
        }
        return null;
    }

    /**
     * True when every pair's key is -1; the counts are not checked.
     */
    private static boolean isEmpty(short[] entries) {
        for (int i = 0; i < (entries.length >> 1); i++) {
            if (entries[i << 1] != -1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Adds amount to the count of key's pair, or claims the first pair with key -1 and adds to the
     * count it already holds. The whole table is printed afterwards.
     */
    public static void addCount(int key, short[] entries, int amount) {
        int i = 0;
        do {
            if (key == entries[i << 1]) {
                entries[(i << 1) + 1] = (short) (entries[(i << 1) + 1] + amount);
                break;
            }
            if (entries[i << 1] == -1) {
                entries[i << 1] = (short) key;
                entries[(i << 1) + 1] = (short) (entries[(i << 1) + 1] + amount);
                break;
            }
            i++;
        } while (i <= (entries.length >> 1) - 1);
        // Prints every pair, one per line.
        for (int j = 0; j < (entries.length >> 1); j++) {
            System.out.print(new StringBuffer().append(String.valueOf(entries[j << 1])).append(" ").toString());
            System.out.println(entries[(j << 1) + 1]);
        }
    }

    /**
     * Counts sockets holding a gem of this type and tier. Assumes socketedGems holds at least one pair.
     */
    public static int countMatches(int key, int value) {
        int i = 0;
        int count = 0;
        do {
            // Example: sockets (0, 0), (0, 1), (-1, -1), ... give countMatches(0, 0) = 1.
            if (key == socketedGems[i << 1] && socketedGems[(i << 1) + 1] == value) {
                count++;
            }
            i++;
        } while (i <= (socketedGems.length >> 1) - 1);
        return count;
    }

    /**
     * Clears the bounce without touching any cursor.
     */
    public static void resetMotion() {
        barOffset = 0;
        barVelocity = 0;
        barStopped = false;
    }

    // falls toward max and bounces back with half the speed until it rests
    public static void updateBounce(int max) {
        // Velocity grows by 6 per call while moving. On passing max, the offset is set to max and
        // the velocity reverses at half size rounded up: hitting at 30 goes back at -15.
        if (!barStopped) {
            barVelocity += 6;
        }
        barOffset = (short) (barOffset + barVelocity);
        if (barOffset > max) {
            barOffset = (short) max;
            if (barVelocity - (barVelocity / 2) < 0) {
                barVelocity = 0;
                barStopped = true;
                return;
            }
            barVelocity = (byte) (-Math.abs(barVelocity - (barVelocity / 2)));
        }
    }
    
	/**
	 * Draws the chapter map inside a 156 by 60 window: every cell of mapRooms with its frame,
	 * exits, goal mark and icon, coloured by roomMarks. Then it draws the legend, the gate goal
	 * text and the soft keys.
	 */
	private static void drawMap(Graphics g)
	{
	    // The font height shifts the second legend row and the goal text.
	    final int textHeight = g.getFont().getHeight();
		
		Draw.fillRect(g, 13414261 , 0, 0, 176, 208);
		Draw.drawText(g, "kiểm tra bản đồ nhỏ", 88, 5, Graphics.HCENTER | Graphics.TOP, 0x362311, 0x81703f);
		for(int i = 0;i<mapRooms[chapterIndex].length;i++){
		    // Cell coordinates are shifted by the map scroll.
		    int cellX = mapRooms[chapterIndex][i][0] + mapScrollX;
		    int cellY = mapRooms[chapterIndex][i][1] + mapScrollY;
		    int cellW = mapRooms[chapterIndex][i][2];
		    int height = mapRooms[chapterIndex][i][3];
		    int topExit = mapRooms[chapterIndex][i][4];
		    int bottomExit = mapRooms[chapterIndex][i][5];
		    int leftTopExit = mapRooms[chapterIndex][i][6];
		    int leftMidExit = mapRooms[chapterIndex][i][7];
		    int leftBottomExit = mapRooms[chapterIndex][i][8];
		    int rightTopExit = mapRooms[chapterIndex][i][9];
		    int rightMidExit = mapRooms[chapterIndex][i][10];
		    int rightBottomExit = mapRooms[chapterIndex][i][11];
		    // The cell type comes from roomMarks by cell index, not from the level table, so
		    // roomMarks must have at least as many entries as the level has cells.
		    byte type = roomMarks[i];
		    int goalRoom = mapRooms[chapterIndex][i][13];
		    int hiddenRoom = mapRooms[chapterIndex][i][14];
			int icon = mapRooms[chapterIndex][i][15];
		    // The clip confines cells to the map window (x 10..166, y 30..90), so cells shifted by
		    // mapScrollX/mapScrollY never paint over the title or legend. It is reset for every cell
		    // because nothing inside changes it.
		    g.setClip(10, 30, 156, 60);	      
            // Hidden cells stay invisible until marked, then show as a filled frame without exits.
            if(hiddenRoom == 1){
                if(type != 0){
                    if(type == 1){
                        g.setColor(0xa3ab55);
				        g.fillRect(cellX, cellY, cellW, height);				
                    }else if(type == 2){
                        g.setColor(0x4ecbe9);
				        g.fillRect(cellX, cellY, cellW, height);				
                    }
			   	    if(type != 0){            	   
    				    g.setColor(0x705743);
				        g.drawRect(cellX, cellY, cellW, height);                	
				        g.drawRect(cellX+1, cellY+1, cellW-2, height-2);				
				        g.drawRect(cellX+3, cellY+3, cellW-6, height-6);				
				        g.drawRect(cellX+3+1, cellY+3+1, cellW-6-2, height-6-2);
	                }
                }	
            }else {
                
    		 
		        g.setColor(0x705743);
		         	        
		        g.drawRect(cellX, cellY, cellW, height);
		        g.drawRect(cellX+1, cellY+1, cellW-2, height-2);
		        g.drawRect(cellX+3, cellY+3, cellW-6, height-6);
		        g.drawRect(cellX+3+1, cellY+3+1, cellW-6-2, height-6-2);
    		    
		        // An exit is a 5-pixel gap between two 2-pixel posts either side of the centre,
		        // later filled with the cell colour. A cell 46 wide has its top gap at x + 20 to x
		        // + 24.
		        if(topExit == 1){
		            g.drawLine(cellX+(cellW-5)/2-1, cellY-2, cellX+(cellW-5)/2-1, cellY-2+7);
		            g.drawLine(cellX+(cellW-5)/2-2, cellY-2, cellX+(cellW-5)/2-2, cellY-2+7);
			        
		            g.drawLine(cellX+(cellW-5)/2+5, cellY-2, cellX+(cellW-5)/2+5, cellY-2+7);
		            g.drawLine(cellX+(cellW-5)/2+5+1, cellY-2, cellX+(cellW-5)/2+5+1, cellY-2+7);
		        }
		        // Bottom exits use the same posts, set two pixels above the bottom edge.
		        if(bottomExit == 1){
		            g.drawLine(cellX+(cellW-5)/2-1, cellY-2+height-2, cellX+(cellW-5)/2-1, cellY-2+7+height-2);
		            g.drawLine(cellX+(cellW-5)/2-2, cellY-2+height-2, cellX+(cellW-5)/2-2, cellY-2+7+height-2);
			        
		            g.drawLine(cellX+(cellW-5)/2+5, cellY-2+height-2, cellX+(cellW-5)/2+5, cellY-2+7+height-2);
		            g.drawLine(cellX+(cellW-5)/2+5+1, cellY-2+height-2, cellX+(cellW-5)/2+5+1, cellY-2+7+height-2);
		        }
		        // Side exits are horizontal posts 8 pixels long: middle ones at (height - 5) / 2,
		        // top ones at 10 and bottom ones at height - 15 from the cell top.
		        if(leftMidExit == 1){
		            g.drawLine(cellX-2, cellY+(height-5)/2-2, cellX-2+8, cellY+(height-5)/2-2);
		            g.drawLine(cellX-2, cellY+(height-5)/2-1, cellX-2+8, cellY+(height-5)/2-1);
			        
		            g.drawLine(cellX-2, cellY+(height-5)/2-2+7, cellX-2+8, cellY+(height-5)/2-2+7);
		            g.drawLine(cellX-2, cellY+(height-5)/2-1+7, cellX-2+8, cellY+(height-5)/2-1+7);
		            
		        }
		        if(leftTopExit == 1){
		            g.drawLine(cellX-2, cellY+10-2, cellX-2+8, cellY+10-2);
		            g.drawLine(cellX-2, cellY+10-1, cellX-2+8, cellY+10-1);
			        
		            g.drawLine(cellX-2, cellY+10-2+7, cellX-2+8, cellY+10-2+7);
		            g.drawLine(cellX-2, cellY+10-1+7, cellX-2+8, cellY+10-1+7);
		            
		        }
		        if(leftBottomExit == 1){
			        
		            g.drawLine(cellX-2, cellY+(height-15)-2, cellX-2+8, cellY+(height-15)-2);
		            g.drawLine(cellX-2, cellY+(height-15)-1, cellX-2+8, cellY+(height-15)-1);
			        
		            g.drawLine(cellX-2, cellY+(height-15)-2+7, cellX-2+8, cellY+(height-15)-2+7);
		            g.drawLine(cellX-2, cellY+(height-15)-1+7, cellX-2+8, cellY+(height-15)-1+7);
		            
		        }
		        // Right-side exits start 4 pixels inside the right edge.
		        if(rightMidExit == 1){
		            g.drawLine(cellX-2+cellW-2, cellY+(height-5)/2-2, cellX-2+8+cellW-2-1, cellY+(height-5)/2-2);
		            g.drawLine(cellX-2+cellW-2, cellY+(height-5)/2-1, cellX-2+8+cellW-2-1, cellY+(height-5)/2-1);
			        
		            g.drawLine(cellX-2+cellW-2, cellY+(height-5)/2-2+7, cellX-2+8+cellW-2-1, cellY+(height-5)/2-2+7);
		            g.drawLine(cellX-2+cellW-2, cellY+(height-5)/2-1+7, cellX-2+8+cellW-2-1, cellY+(height-5)/2-1+7);
		            
		        }
		        if(rightTopExit == 1){
		            g.drawLine(cellX-2+cellW-2, cellY+10-2, cellX-2+8+cellW-2-1, cellY+10-2);
		            g.drawLine(cellX-2+cellW-2, cellY+10-1, cellX-2+8+cellW-2-1, cellY+10-1);
			        
		            g.drawLine(cellX-2+cellW-2, cellY+10-2+7, cellX-2+8+cellW-2-1, cellY+10-2+7);
		            g.drawLine(cellX-2+cellW-2, cellY+10-1+7, cellX-2+8+cellW-2-1, cellY+10-1+7);
		            
		        }
		        if(rightBottomExit == 1){
			        
		            g.drawLine(cellX-2+cellW-2, cellY+(height-15)-2, cellX-2+8+cellW-2-1, cellY+(height-15)-2);
		            g.drawLine(cellX-2+cellW-2, cellY+(height-15)-1, cellX-2+8+cellW-2-1, cellY+(height-15)-1);
			        
		            g.drawLine(cellX-2+cellW-2, cellY+(height-15)-2+7, cellX-2+8+cellW-2-1, cellY+(height-15)-2+7);
		            g.drawLine(cellX-2+cellW-2, cellY+(height-15)-1+7, cellX-2+8+cellW-2-1, cellY+(height-15)-1+7);
		            
		        }
		    			    
    		    //设置画笔的颜色
    		    if(type == 0){
    		        g.setColor(0x59432e);
    		    }else if(type == 1){
    		        g.setColor(0xa3ab55);
    		    }else if(type == 2){
    		        g.setColor(0x4ecbe9);
    		    }
    	    	// The inner fill and the exit gaps share the cell colour, which joins each gap to
    	    	// its room.
    	    	g.fillRect(cellX+3+1+1,cellY+3+1+1,cellW-6-2-1,height-6-2-1);
    			if(topExit == 1){
    	            g.fillRect(cellX+(cellW-5)/2,cellY-2,5,7);
    	            
    			}
    			if(bottomExit == 1){
    	            g.fillRect(cellX+(cellW-5)/2,cellY-2+height-2,5,8);
    	            
    			}
    			if(leftMidExit == 1){
    	            g.fillRect(cellX-2,cellY+(height-5)/2,8,5);
    	            
    			}
    			if(leftTopExit == 1){
    	            g.fillRect(cellX-2,cellY+10,8,5);
    	            
    			}
    			if(leftBottomExit == 1){
    	            g.fillRect(cellX-2,cellY+(height-15),8,5);
    	            
    			}
    			if(rightMidExit == 1){
    	            g.fillRect(cellX-2+cellW-2,cellY+(height-5)/2,8,5);
    	            
    			}
    			if(rightTopExit == 1){
    	            g.fillRect(cellX-2+cellW-2,cellY+10,8,5);
    	            
    			}
    			if(rightBottomExit == 1){
    	            g.fillRect(cellX-2+cellW-2,cellY+(height-15),8,5);
    	            
    			}
                // Goal cells get a red X near their centre.
                if(goalRoom == 1){
                    g.setColor(0xff0000);
                    g.drawString("X", cellX+cellW/2-6, cellY+height/2-6, 0);
                }
    			// Icons 2 and 3 both draw the blue key image; icon 1 draws game_ui4.
    			if(icon == 1){
    			    
    			    
            	    Draw.drawRegion(g,Images.sprites[GameScreen.gameUi4ImageId],cellX+cellW/2-6,cellY+height/2-6,0, 0,16, 16);
    			}
    			if(icon == 2){
                    Draw.drawRegion(g,Images.sprites[GameScreen.blueKeyImageId],cellX+cellW/2-6,cellY+height/2-6,0, 0,16, 16);
    			}
    			if(icon == 3){
                    Draw.drawRegion(g,Images.sprites[GameScreen.blueKeyImageId],cellX+cellW/2-6,cellY+height/2-6,0, 0,16, 16);
    			}
            }
         }
		g.setClip(0, 0, 176, 208);		

		g.setColor(0x000000);
		// Each legend swatch sits on a black square one pixel lower and to the right.
		g.fillRect(2, 105, 12, 12);
		g.setColor(0xa3ab55);
		g.fillRect(1, 104, 12, 12);
        g.setColor(0x6e4f21);
        g.drawString("Đã khám phá", 1+14, 100, 0);
        
		g.setColor(0x000000);
		g.fillRect(89, 105, 12, 12);
		g.setColor(0x5a442f);
		g.fillRect(88, 104, 12, 12);
        g.setColor(0x6e4f21);
        g.drawString("Sắp khám phá", 88+14, 100, 0);
        
		g.setColor(0x000000);
		// The legend's second row moves with the font height: textHeight+5-20 puts it textHeight-15 pixels below
		// its base y.
		g.fillRect(2, 124+textHeight+5-20, 12, 12);
		g.setColor(0x4ecbe9);
		g.fillRect(1, 123+textHeight+5-20, 12, 12);
        g.setColor(0x6e4f21);
        g.drawString("Vị trí hiện tại", 1+14, 119+textHeight+5-20, 0);
        g.setColor(0xff0000);
        g.drawString("X", 88, 119+textHeight+5-20, 0);
        g.setColor(0x6e4f21);
        g.drawString("Mục tiêu cửa       ", 88+14, 119+textHeight+5-20, 0);
         
		
        g.setColor(0x6e4f21);
        infoPager.paint(g,5,150+textHeight+5-20);
        
        GameScreen.drawSoftKeys(g, FONT, 0x77562d, "", "trở về");
	}
	
	
	
	/**
	 * Prepares the map screen: resets the bounce, fills the description box with the chapter's
	 * gate goal and finds the horizontal extent of the cells. It then scrolls the view to the cell
	 * marked 2; with no cell marked 2 the scroll keeps its previous values.
	 */
	private static void setupMap()
	{ 
    	System.out.println("GameLevel=="+chapterIndex);
    	resetMotion();
    	// The box is 171 wide and fills the height below the rows.
    	infoPager.setSize(170+1, 208-rowHeight-16);
    	infoPager.setText("Điều kiện qua cửa：" + GameData.gateGoals[chapterIndex]);	            
	    infoPager.setFont(FONT);
		infoPager.setDefaultColor(0x705743);
    	
    	// horizontal extent of the level's cells
    	for(int i = 0;i< mapRooms[chapterIndex].length;i++){
    		if(i==0){
    			mapMinX = mapRooms[chapterIndex][0][0];
    			mapMaxX = mapMinX;
    		}else if(i>0){
    			if(mapMaxX<mapRooms[chapterIndex][i][0]){
    				mapMaxX = mapRooms[chapterIndex][i][0];
    			}
    			if(mapMinX>mapRooms[chapterIndex][i][0]){
    				mapMinX = mapRooms[chapterIndex][i][0];
    			}
    		}
    	}
    	// center the view on the current cell, clamped to the map bounds
    	for(int i = 0;i < roomMarks.length;i++)
    	{
    		if(roomMarks[i]==2)
    		{
    			System.out.println("GameLevel=="+chapterIndex);
		    	// Horizontal scroll for the cell marked 2 in roomMarks: centre it in the
		    	// 176-pixel screen, shifted 10 left. Example: width 20 at x 50 gives (176-20)/2 -
		    	// 50 - 10 = 18.
		    	mapScrollX = (176 - mapRooms[chapterIndex][i][2]) / 2 - mapRooms[chapterIndex][i][0] - 10;
				// Vertically the cell is centred on y 64, and the result is held between 30 and
				// 128 minus the last cell's y: a cell at y 82, 40 high, gives -38.
				mapScrollY = 64 - (mapRooms[chapterIndex][i][3]/2) - mapRooms[chapterIndex][i][1];
				if(mapScrollY >= 128-mapRooms[chapterIndex][mapRooms[chapterIndex].length - 1][1]){
					mapScrollY = 128-mapRooms[chapterIndex][mapRooms[chapterIndex].length - 1][1];
				}
				if(mapScrollY < 30-mapRooms[chapterIndex][mapRooms[chapterIndex].length - 1][1]){
					mapScrollY = 30- mapRooms[chapterIndex][mapRooms[chapterIndex].length - 1][1];
				}
				// mapMinX holds the smallest cell x and mapMaxX the largest, both set by the loop
				// above; this and the next clamp keep the map edges near the window.
				if(mapScrollX >= 96-mapMinX){
					mapScrollX = 96-mapRooms[chapterIndex][i][0];
				}
				if(mapScrollX < 60-mapMaxX){
					mapScrollX = 60-mapMaxX;
				}
				break;
    		}
    	}
	}
	
	/**
	 * Counts the true entries in unlocked. The equipment list shows that many rows, chosen by row
	 * index rather than by which skills are unlocked.
	 */
	private static int countUnlockedSkills()
	{
		int count = 0;
		for(int i = 0;i<unlocked.length;i++){
			if(unlocked[i]==true)count++;
		}
		return count;
	}
	/**
	 * Draws the three-tab screen on a 176x208 canvas: tab 0 shows the skills with their keys, tab
	 * 1 shows the sockets and the gem inventory, and tab 2 shows potions.
	 */
	private static void drawEquipment(Graphics g)
    {
        Draw.fillRect(g, 0xccaf75, 0, 0, 176, 208);
        g.setClip(0, 0, 176, 208);
        g.setColor(0x201005);
        // Dark band behind the description box, which is painted two pixels lower inside it at the
        // end.
        g.fillRect(0, g.getFont().getHeight() * 5 + 5 * 5 + 40, 176, 100);
        g.setColor(0x705743);
        g.getFont().stringWidth(GameData.tabNames[tab]);
        // Tab highlight: tab 1 starts at x 63 and is as wide as its name.
        g.fillRect(tab * 176 / 3 + 5, g.getFont().getHeight() + 5 + (5 - 15), g.getFont().stringWidth(GameData.tabNames[tab]), g.getFont().getHeight());
        for(int i = 0; i < 3; i++)
        {
            if(i == tab)
                g.setColor(0);
            else
                g.setColor(0x785c37);
            g.drawString(GameData.tabNames[i], 5 + i * 176 / 3, (g.getFont().getHeight() + 5) + 5 - 15, 0);
        }

        if(tab == 0 && equipMode != 0)
        {
            g.setColor(0x705645);
            // Highlight for the skill cursor, one row per font height + 5 from y 35.
            g.fillRect(35, 35 + skillCursor * (g.getFont().getHeight() + 5), 176, g.getFont().getHeight());
        }
        if(tab == 0)
        {
        	int col=0;
            // Rows drawn stop at countUnlockedSkills(); the highlight bar above uses skillCursor
            // without checking that limit.
            for(int i = 0; i < countUnlockedSkills(); i++)
            {
                if(i == skillCursor && equipMode != 0)
                    g.setColor(0xffffff);
                else
                    g.setColor(0x705645);
                g.setClip(0, 0, 176, 208);
                // The inline table maps row i to skill name i, so i must stay below 5.
                g.drawString(GameData.skillNames[(new int[] {
                    0, 1, 2, 3, 4
                })[i]], 50, 35 + i * (g.getFont().getHeight() + 5), 0);
                // Each row's icon frame comes from GameConstants.skillIconFrames.
                Draw.drawRegion(g, Images.sprites[GameScreen.skillIconsImageId], 20, 35 + i * (g.getFont().getHeight() + 5), col + 15 * GameConstants.skillIconFrames[i], 0, 15, 15);
            }

            g.setClip(0, 0, 176, 208);
            // Key column: rows past the unlocked count show dashes, and a key of -1 shows nothing.
            // In key editing the selected row is white.
            for(int i = 0; i < skillKeys.length; i++)
                if(i < countUnlockedSkills())
                {
                    if(skillKeys[i] != -1)
                    {
                        if(equipMode != 5)
                        {
                            g.setColor(0xa74e14);
                            g.drawString((new StringBuffer()).append(skillKeys[i]).toString(), 136, 35 + i * (g.getFont().getHeight() + 5), 0);
                        } else
                        if(equipMode == 5)
                            if(i == skillCursor)
                            {
                                g.setColor(0xffffff);
                                g.drawString((new StringBuffer()).append(skillKeys[i]).toString(), 136, 35 + i * (g.getFont().getHeight() + 5), 0);
                            } else
                            {
                                g.setColor(0xa74e14);
                                g.drawString((new StringBuffer()).append(skillKeys[i]).toString(), 136, 35 + i * (g.getFont().getHeight() + 5), 0);
                            }
                    }
                } else
                {
                    g.setColor(0xa74e14);
                    g.drawString("---", 136, 35 + i * (g.getFont().getHeight() + 5), 0);
                }

            if(equipMode == 5)
            {
                // blinkTimer cycles 0..10 while equipMode is 5 and is never read in this method.
                blinkTimer++;
                if(blinkTimer > 10)
                    blinkTimer = 0;
            }
        }
        if(tab == 1)
        {
            // Five socket outlines at x 20, 40, 60, 80 and 100, each filled when open.
            for(int i = 0; i < 5; i++)
                g.drawRect(20 + i * 20, 35, 15, 15);

            // upgradeTable[8] is the number of filled boxes; values above 5 draw past the five
            // outlines.
            for(int i = 0; i < upgradeTable[8]; i++)
                g.fillRect(20 + i * 20, 35, 15, 15);

            // Same sprite x table as the socket row in paint; the two must change together.
            int gemSpriteX[] = {
                48, 64, 32, 0, 80, 16, 96
            };
            g.setClip(0, 0, 176, 208);
            // socketedGems holds pairs (gem type, tier); a tier of n draws n+1 stars, moving 7
            // pixels left each time.
            for(int i = 0; i < socketedGems.length; i += 2)
                if(socketedGems[i] != -1)
                {
                    // Socket icons are 20 pixels apart from x 20, with the stars stepping left
                    // from x + 16.
                    Draw.drawRegion(g, Images.sprites[GameScreen.gemIconsImageId], 20 + (i / 2) * 20, 35, gemSpriteX[socketedGems[i]], 0, 16, 15);
                    for(int j = 0; j <= socketedGems[i + 1]; j++)
                        Draw.drawRegion(g, Images.sprites[GameScreen.gemStarImageId], (20 + (i / 2) * 20 + 16) - (j * 7), 35 + 15, 0, 0, 7, 6);

                }

            int x;
            // Shows at most 12 shorts, which is six (type, stars) pairs starting at inventoryScroll,
            // clamped to the array end.
            for(int i = inventoryScroll; i < (inventoryScroll + 12 <= gemInventory.length ? inventoryScroll + 12 : gemInventory.length); i += 2)
            {
                // i steps by 2, so i%4 alternates between 0 and 2, placing pairs in a left column
                // (x=1) and a right column (x=90); (i-inventoryScroll)/4 gives the row, assuming
                // inventoryScroll is a multiple of 4.
                if(i % 4 == 0)
                    x = 1;
                else
                    x = 90;
                g.setClip(0, 0, 176, 208);
                g.setColor(0);
                if(gemInventory[i] != -1)
                {
                    g.setColor(0xa74e14);
                    // inventoryCursor counts pairs, so shifting it left by 1 turns it into the index
                    // of that pair's first short.
                    if(equipMode != 0 && (inventoryCursor << 1) == i)
                    {
                        if(equipMode != 0)
                        {
                            g.setColor(0x6c6b31);
                            // The highlight is as wide as the gem's name text.
                            g.fillRect(x + 20, 35 + 20 + (i - inventoryScroll) / 4 * 20 + 1, g.getFont().stringWidth((new StringBuffer(String.valueOf(GameData.gemNames[gemInventory[i]]))).append("ng\u1ecdc th\u1ea1ch").toString()), 18);
                        }
                        g.setColor(0xa74e14);
                        g.drawString((new StringBuffer(String.valueOf(GameData.gemNames[gemInventory[i]]))).append("ng\u1ecdc th\u1ea1ch").toString(), x + 20, 35 + 20 + (i - inventoryScroll) / 4 * 20 + 2, 0);
                    } else
                    {
                        g.setColor(0xa74e14);
                        g.drawString((new StringBuffer(String.valueOf(GameData.gemNames[gemInventory[i]]))).append("ng\u1ecdc th\u1ea1ch").toString(), x + 20, 35 + 20 + (i - inventoryScroll) / 4 * 20 + 2, 0);
                    }
                    g.setColor(0);
                    g.fillRect(x, 35 + 20 + (i - inventoryScroll) / 4 * 20, 20, 18);
                    Draw.drawRegion(g, Images.sprites[GameScreen.gemIconsImageId], x + 2, 35 + 20 + (i - inventoryScroll) / 4 * 20 + 2, gemSpriteX[gemInventory[i]], 0, 16, 15);
                    for(int j = 0; j <= gemInventory[i + 1]; j++)
                        Draw.drawRegion(g, Images.sprites[GameScreen.gemStarImageId], (x - 2 + 16) - (j * 7), 35 + 20 + (i - inventoryScroll) / 4 * 20 + 15, 0, 0, 7, 6);

                }
            }
            if(equipMode == 3)
            {
                // Arrow under the chosen socket, bobbing 0 to 3 pixels.
                arrowBounce = ++arrowBounce % 4;
                if(arrowBounce > 4)
                    arrowBounce = 0;
                g.setClip(0, 0, 176, 208);
                g.setColor(0xff0000);
                g.fillTriangle(28 + socketCursor * 20, 40 + arrowBounce, 22 + socketCursor * 20, 55 + arrowBounce, 34 + socketCursor * 20, 55 + arrowBounce);
            }

        }
        if(tab == 2)
        {
            // potions holds pairs (potion type, count); the type picks both the name and one of
            // these four sprites, so it must be 0..3.
            int potionImageIds[] = {
                GameScreen.smallHpPotionImageId, GameScreen.largeHpPotionImageId, GameScreen.smallSpPotionImageId, GameScreen.largeSpPotionImageId
            };
            g.setFont(GameConstants.FONT);
            if(equipMode == 4)
            {
                g.setColor(0x393430);
                // The bar top, 50 + row * rowHeight - 15, equals the text row 35 + row *
                // rowHeight.
                g.fillRect(5, 50 + potionCursor * rowHeight - 15, 166, g.getFont().getHeight());
            }
            int color = 0x61431f;
            for(int i = 0; i < 4; i++)
            {
                // A row is drawn in the bright colour only when it is selected in potion mode.
                if(equipMode == 4 && potionCursor == i)
                {
                    if(equipMode == 4)
                        color = 0xff431f;
                } else
                {
                    color = 0x61431f;
                }
                g.setClip(0, 0, 176, 208);
                g.setColor(color);
                g.drawString(GameData.potionNames[potions[i << 1]], 40, 35 + i * rowHeight, 0);
                g.drawString((new StringBuffer()).append(potions[(i << 1) + 1]).toString(), 146, 35 + i * rowHeight, 0);
                Draw.drawRegion(g, Images.sprites[potionImageIds[potions[i << 1]]], 20, 35 + i * rowHeight, 0, 0, 15, 21);
            }

            g.setClip(0, 0, 176, 208);
            // Row 4, the automatic-use setting, lights up the same way.
            if(potionCursor == 4 && equipMode == 4)
                color = 0xff431f;
            else
                color = 0x61431f;
            g.setColor(color);
            // Centred at x=88 (HCENTER | TOP), which is half the 176-pixel width.
            g.drawString((new StringBuffer("\u00cdt h\u01a1n<")).append(autoPotionPercent).append("%").append(">").append("t\u1ef1 \u0111\u1ed9ng s\u1eed d\u1ee5ng").toString(), 88, 35 + 4 * rowHeight, Graphics.HCENTER | Graphics.TOP);
            g.setClip(0, 0, 176, 208);
        }
        // The notice dialog is drawn over the whole screen.
        if(dialogOpen)
        {
            Draw.drawFrame(g, 8, 44, 160, 120, 2, 0, 0x222233, 0x333333);
            GameScreen.mainDialog.paint(g, 1);
        }
        g.setColor(0xffffff);
        g.setFont(GameConstants.FONT);
        g.drawString("trở về", 176 - g.getFont().stringWidth("trở về"), 208 - rowHeight, 0);
        // The box is resized on every paint, replacing the size the status menu set.
        infoPager.setSize(174, 58);
        infoPager.paint(g, 2, 42 + 5 * (g.getFont().getHeight() + 5));
    }

    /**
     * Writes the whole save. It opens or creates the store DataBase, writes the fields into a byte
     * array in exactly the order load reads them, and stores that as record 1. On any exception it
     * prints the error and tries to close the store.
     */
    public static void save()
    {
        try
        {
        	 recordStore = RecordStore.openRecordStore("DataBase", true, 1, false);
                ByteArrayOutputStream bas = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(bas);
                 // Order: stage records, played cutscenes, upgrades, slots, unlocks, sockets, bag,
                 // potions, stats, attack, crit, progress, rank names and ranks, key bindings,
                 // room marks and the map rows' last ints, then the single fields.
                 for(int i = 0; i < stageRecords.length; i++)
                    for(int b = 0; b < stageRecords[i].length; b++)
                        for(int c = 0; c < stageRecords[i][b].length; c++)
                            dos.writeByte(stageRecords[i][b][c]);

                for(int i = 0; i < actorManager.playedCutscenes.length; i++)
                    dos.writeInt(actorManager.playedCutscenes[i]);

                for(int i = 0; i < upgradeTable.length; i++)
                    dos.writeShort(upgradeTable[i]);

                for(int i = 0; i < skillSlots.length; i++)
                    dos.writeByte(skillSlots[i]);

                for(int i = 0; i < unlocked.length; i++)
                    dos.writeBoolean(unlocked[i]);

                for(int i = 0; i < socketedGems.length; i++)
                    dos.writeShort(socketedGems[i]);

                for(int i = 0; i < gemInventory.length; i++)
                    dos.writeShort(gemInventory[i]);

                for(int i = 0; i < potions.length; i++)
                    dos.writeShort(potions[i]);

                for(int i = 0; i < GameState.hero.stats.length; i++)
                    dos.writeShort(GameState.hero.stats[i]);

                dos.writeInt(GameState.hero.attackPower);
                dos.writeInt(GameState.hero.critRate);
                for(int i = 0; i < upgradeProgress.length; i++)
                    dos.writeShort(upgradeProgress[i]);

                // Rank names use writeUTF, a length-prefixed string, and load reads them with
                // readUTF.
                for(int i = 0; i < GameScreen.chapterRankNames.length; i++)
                    dos.writeUTF(GameScreen.chapterRankNames[i]);

                for(int i = 0; i < GameScreen.chapterRanks.length; i++)
                    dos.writeByte(GameScreen.chapterRanks[i]);

                // skillKeys are written as bytes, so each value is kept only in its low 8 bits;
                // -1 survives and marks an empty row.
                for(int i = 0; i < skillKeys.length; i++)
                    dos.writeByte(skillKeys[i]);

                for(int i = 0; i < roomMarks.length; i++)
                    dos.writeByte(roomMarks[i]);

                // Only the last element of each innermost mapRooms array is persisted; the other
                // elements are not written.
                for(int i = 0; i < mapRooms.length; i++)
                    for(int b = 0; b < mapRooms[i].length; b++)
                        dos.writeInt(mapRooms[i][b][mapRooms[i][b].length - 1]);

                 // Gold goes out as a short and orbs and souls as ints; load reads the same
                 // widths.
                 dos.writeShort(goldCoins);
                dos.writeInt(soulOrbs);
                dos.writeInt(souls);
                // Saving also moves entryX, entryY and entrySlot to the hero's current position
                // and facing, which setupLevel uses on the next load.
                entryX = GameState.hero.posX;
                entryY = GameState.hero.posY;
                entrySlot = GameState.hero.facing;
                dos.writeInt(entryX);
                dos.writeInt(entryY);
                dos.writeByte(entrySlot);
                dos.writeShort(speed);
                dos.writeShort(stageId);
                dos.writeByte(GameState.hero.level);
                dos.writeShort(chapterIndex);
                dos.writeBoolean(waterRising);
                dos.writeBoolean(timeLimitCleared);
                dos.writeByte(altarCount);
                dos.writeBoolean(stage43SceneShown);
                 dos.writeBoolean(canMoveDown);
                dos.writeBoolean(storyFlag);
                dos.writeBoolean(timeLimit2Cleared);
                dos.writeBoolean(hasSavePoint);
                 dos.writeLong(playTime);
                dos.writeLong(savedPlayTime);
                dos.writeByte(unlockedChapter);
                dos.writeShort(savedStage);
                dos.writeBoolean(firstRun);
                dos.writeShort(totalKills);
                dos.writeShort(totalFinishers);
                dos.writeShort(gemsObtained);
                dos.writeShort(bossKills);
                dos.writeShort(chapterRewards);
                dos.writeShort(totalGold);
                dos.writeByte(autoPotionPercent);
                dos.writeBoolean(hasItem);
                dos.writeInt(uploadedPoints);
                dos.writeInt(totalPoints);
                dos.writeInt(chapterKills);
                dos.writeInt(chapterFinishers);
                dos.writeInt(chapterTreasures);
                dos.writeInt(chapterGold);
                dos.close();
                byte data[] = bas.toByteArray();
                bas.close();
                // In a new store the first added record gets id 1, so an empty one is added before
                // setRecord writes it.
                if(recordStore.getNumRecords() == 0)
                    recordStore.addRecord(null, 0, 0);
                recordStore.setRecord(1, data, 0, data.length);
                recordStore.closeRecordStore();


		} catch (Exception e)
		{
			System.out.println("Creat the store error");
			e.printStackTrace();
			try {
				recordStore.closeRecordStore();
			} catch (Exception e2) {
			}
		}
    }

    /**
     * Reads record 1 back into the fields in save's order. A missing store makes the open throw
     * while loadProgress is still 0, so only the message is printed and nothing is reset.
     */
    public static void load() {
        int loadProgress=0;
		try
		{
			// Opened without create, so a missing store throws.
			recordStore = RecordStore.openRecordStore("DataBase", false, 1, false);
			if(recordStore.getNumRecords() > 0)
			{

				// Record 1 holds the whole save; an empty record gives null and nothing is read.
				byte[] buffer = recordStore.getRecord(1);
                // loadProgress records progress for the log line in the catch: 0 means the open or read
                // failed, 1 means decoding failed partway, 2 means it finished.
                loadProgress=1;
                if(buffer!=null){

					ByteArrayInputStream bas = new ByteArrayInputStream(buffer);
				    DataInputStream dis = new DataInputStream(bas);

				    // Every array must already be allocated at the length used when the save was
				    // made; a shorter record throws EOFException, and the catch resets the game.
				    for(int i=0; i<stageRecords.length; i++)
	                    for(int b=0; b<stageRecords[i].length; b++)
	                        for(int c=0; c<stageRecords[i][b].length; c++)
	                            stageRecords[i][b][c] = dis.readByte();
	                for(int i=0; i<actorManager.playedCutscenes.length; i++)
	                    actorManager.playedCutscenes[i] = dis.readInt();

	                for(int i=0; i<upgradeTable.length; i++)
	                    upgradeTable[i] = dis.readShort();

	                for(int i=0; i<skillSlots.length; i++)
	                    skillSlots[i] = dis.readByte();

	                for(int i=0; i<unlocked.length; i++)
	                    unlocked[i] = dis.readBoolean();

	                for(int i=0; i<socketedGems.length; i++)
	                    socketedGems[i] = dis.readShort();

	                for(int i=0; i<gemInventory.length; i++)
	                    gemInventory[i] = dis.readShort();

	                for(int i=0; i<potions.length; i++)
	                    potions[i] = dis.readShort();

	                // Stats are read into the existing hero object, so GameState.hero must exist
	                // first.
	                for(int i=0; i<GameState.hero.stats.length; i++)
	                    GameState.hero.stats[i] = dis.readShort();


	                GameState.hero.attackPower = dis.readInt();
	                GameState.hero.critRate = dis.readInt();
	                for(int i=0; i<upgradeProgress.length; i++)
	                    upgradeProgress[i] = dis.readShort();

	                for(int i=0; i<GameScreen.chapterRankNames.length; i++)
	                    GameScreen.chapterRankNames[i] = dis.readUTF();

	                for(int i=0; i<GameScreen.chapterRanks.length; i++)
	                    GameScreen.chapterRanks[i] = dis.readByte();

	                for(int i=0; i<skillKeys.length; i++)
	                    skillKeys[i] = dis.readByte();

	                for(int i=0; i<roomMarks.length; i++)
	                    roomMarks[i] = dis.readByte();

	                for(int i=0; i<mapRooms.length; i++)
	                    for(int b=0; b<mapRooms[i].length; b++)
	                        mapRooms[i][b][mapRooms[i][b].length-1] = dis.readInt();


	                goldCoins = dis.readShort();
	                soulOrbs = dis.readInt();
	                souls = dis.readInt();
	                entryX = dis.readInt();
	                entryY = dis.readInt();
	                entrySlot = dis.readByte();
	                speed = dis.readShort();
	                // stageId comes from the record and decides which level state 40 loads next.
	                stageId = dis.readShort();
	                GameState.hero.level = dis.readByte();
	                chapterIndex = dis.readShort();
	                waterRising = dis.readBoolean();
	                timeLimitCleared = dis.readBoolean();
	                altarCount = dis.readByte();
	                stage43SceneShown = dis.readBoolean();
	                canMoveDown = dis.readBoolean();
	                storyFlag = dis.readBoolean();
	                timeLimit2Cleared = dis.readBoolean();
	                hasSavePoint=dis.readBoolean();
	                playTime = dis.readLong();
	                savedPlayTime = dis.readLong();
	                unlockedChapter = dis.readByte();
	                savedStage = dis.readShort();
	                firstRun=dis.readBoolean();
	                totalKills = dis.readShort();
	                totalFinishers = dis.readShort();
	                gemsObtained = dis.readShort();
	                bossKills = dis.readShort();
	                chapterRewards = dis.readShort();
	                totalGold = dis.readShort();
	                autoPotionPercent = dis.readByte();
	                hasItem = dis.readBoolean();
	                uploadedPoints = dis.readInt();
	                totalPoints = dis.readInt();
	                chapterKills = dis.readInt();
	                chapterFinishers = dis.readInt();
	                chapterTreasures = dis.readInt();
	                chapterGold= dis.readInt();
	                // 2 means everything was read; the store is closed here, and the finally block
	                // skips a second close.
	                loadProgress=2;
		            dis.close();
                    bas.close();
	                recordStore.closeRecordStore();
                }
			}

		} catch (Exception e) {
			System.out.println("Open the Store "+loadProgress+e);
			// A record that fails partway leaves no half-read game behind.
			if (loadProgress == 1) reset();
		} finally {
			// Every path but the finished read (loadProgress 2) still holds the store open.
			if (loadProgress != 2) try {
				recordStore.closeRecordStore();
			} catch (Exception e) {
			}
		}

    }

    /**
     * Starts a new game. It clears the stage records, upgrades, gems, cutscene history and ranks,
     * zeroes money and counters, and puts the hero at level 1 on stage 0 with rebuilt stats.
     */
    public static void reset() //reset game
    {
        // Every stage record byte becomes -2.
        for(int i = 0; i < stageRecords.length; i++)
            for(int j = 0; j < stageRecords[i].length; j++)
                stageRecords[i][j] = Draw.fill(stageRecords[i][j], -2);

        // A new array replaces upgradeTable, so any other reference to the old array keeps the old
        // values.
        upgradeTable = new short[10];
        // Costs 500, 1000, 800, 500 and 1000 for the five rows, all at level 0.
        upgradeTable[1] = 500;
        upgradeTable[3] = 1000;
        upgradeTable[5] = 800;
        upgradeTable[7] = 500;
        upgradeTable[9] = 1000;
        upgradeProgress = Draw.fill(upgradeProgress, 0);
        // -1 marks an empty bag or slot entry; drawEquipment skips entries that equal -1.
        socketedGems = Draw.fill(socketedGems, -1);
        gemInventory = Draw.fill(gemInventory, -1);
        // No cutscene is marked as played.
        actorManager.playedCutscenes = Draw.fill(actorManager.playedCutscenes, -1);
        for(int i = 0; i < GameScreen.chapterRankNames.length; i++)
            GameScreen.chapterRankNames[i] = "-------";

        // Chapter ranks become -1, and their names dashes.
        GameScreen.chapterRanks = Draw.fill(GameScreen.chapterRanks, -1);
        goldCoins = 0;
        soulOrbs = 0;
        souls = 0;
        entryX = 0;
        entryY = 0;
        entrySlot = 0;
       
        chapterIndex = 0;
        savedStage = 0;
        unlockedChapter = 0;
        previousRoom = 0;
        currentRoom = 0;
        firstRun=true;
        cutscenePending = false;
        waterRising = false;
        timeLimitCleared = false;
        timeLimit2Cleared = false;
        altarCount = 0;
        stage43SceneShown = false;
        canMoveDown = false;
        storyFlag = false;
        totalKills = 0;
        totalFinishers = 0;
        gemsObtained = 0;
        bossKills = 0;
        chapterRewards = 0;
        totalGold = 0;
        timeLimitTicks = 0;
        timeLimit2Ticks = 0;
        chapterKills=0;
        chapterFinishers=0;
        chapterTreasures=0;
        chapterGold=0;
        stageId=0;
        hasSavePoint=false;
        GameState.hero.level = 1;
        // For level 1 the arguments come to 570, 570, 88, 88, 0, 250, 60 and 104.
        GameState.hero.initStats(550 + GameState.hero.level * 20, 550 + GameState.hero.level * 20, 80 + (GameState.hero.level << 3), 80 + (GameState.hero.level << 3), 0, 250 + (GameState.hero.level - 1) * (GameState.hero.level - 2) * 20, 50 + GameState.hero.level * 10, 100 + (GameState.hero.level << 2));
    }

    /**
     * Opens the store with create true, so the check itself creates an empty store when none
     * exists. It answers true when the store holds any record.
     */
    public static boolean hasSave()
	{
		try {
			recordStore = RecordStore.openRecordStore("DataBase", true,1,false);
			if (recordStore.getNumRecords() > 0) {
				recordStore.closeRecordStore();
				return true;
			} else {
				recordStore.closeRecordStore();
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
