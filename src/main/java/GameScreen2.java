import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameScreen2 implements GameConstants {

    public static GameScreen canvas;
    static boolean busy3;
    protected static int currentState;
    protected static int nextState;
    private static int pendingAction;
    private static int hideTimer;
    public static short gold;
    public static short energy;
    public static short gemIndex;
    public static short speed;
    public static short musicOn;
    private static short lastSlot;
    public static int coinCount;
    public static int imgUiFrame;
    public static byte imgUiSlot;
    public static short scoreMultiplier;
    public static short cellSize;
    public static int selectedIndex;
    public static boolean active;
    public static boolean isGameOver;
    public static boolean bossFight;
    public static int animFrame3;
    private static boolean hasItem;
    public static boolean active2;
    public static int attackPower;
    public static int focusIndex;
    public static int colorMask;
    public static int highlightIndex;
    public static int cursor;
    public static short attackPower2;
    public static short cooldown;
    public static short agility;
    public static short imgRedGem;
    public static short dialogCode;
    public static short cursorStep;
    private static int lastPicked;
    private static int bestScore;
    private static int pickPhase;
    private static int frameCounter;
    private static boolean isDirty;
    public static int[] fatigue;
    public static int[] enemySpeeds;
    public static byte[][][] tileMap;
    private static short coinQuota;
    public static int bonusLevels;
    private static short bonusTime;
    public static int countdown;
    public static short[] levelProgress;
    private static byte[] levelCaps;
    public static short[] levelStats;
    public static short[][] costTable;
    public static byte[] flags;
    public static boolean[] unlocked;
    private static short[] bagItems;
    public static short[] keyMap;
    private static byte bonusStep;
    private int menuSpacing;
    public static int menuX;
    public static int menuY;
    public static int menuWidth;
    public static boolean menuVisible;
    private static boolean firstFrame;
    public static boolean menuLocked;
    public static byte menuIndex;
    private static int animFrame;
    private static int animTick;
    private static byte tickPhase;
    private static int tickCount;
    public static int areaX;
    public static int areaY;
    public static int areaWidth;
    public static int areaHeight;
    public static boolean keyUp;
    public static boolean keyDown;
    public static boolean keyLeft;
    public static boolean keyRight;
    public static boolean keyFire;
    public static byte lastKey;
    public static boolean soundOn;
    public static boolean vibrationOn;
    public static boolean paused;
    public static long startTime;
    private static long lastTime;
    public static long elapsedTime;
    private static String statusText;
    public static byte language;
    private static boolean textChanged;
    public static boolean showHelp;
    public static boolean showInfo;
    public static GameState actorManager;
    private static String playerName;
    private static byte cursorSize;
    private static byte gearLevel;
    private static boolean isBossAlive;
    private static byte fadeStep;
    private static int fadeTarget;
    private static int messageX;
    private static int messageY;
    private static byte cameraMode;
    private static String message;
    public static byte itemChoice;
    private static String[] menuItems;
    private static short marginLeft;
    private static short marginRight;
    public static boolean autoMode;
    public static int powerMeter;
    private static byte enemyCount;
    public static int bulletCount;
    public static int bossGauge;
    public static Actor[] sceneItems;
    private static Image menuImage;
    private static byte bagCursor;
    private static byte[] animFrames;
    public static int mapWidth;
    public static int mapHeight;
    private static byte introStep;
    public static byte gameMode;
    private static Hud actorPanel;
    private static byte gemCursor;
    private static byte[] gemTypes;
    public static int enemyTotal;
    public static boolean isDemoMode;
    private static short barOffset;
    private static byte barVelocity;
    private static boolean barStopped;
    private static int lockTime;
    private static int offsetY;
    private static int flashTimer;
    private static int maxY;
    public static byte[] cacheBytes;
    static int[][][] cellValues;
    private static int bossHp;
    private static int comboCount;
    private static int coinsLeft;
    private static int bonusIndex;
    private static int ammoCount;
    private static byte blinkTimer;
    private static TextPager hud;
    private static int fontHeight;
    private static byte rowHeight;
    private static byte helpPage;
    private static short[] itemSlots;
    private static int focusState;
    private static boolean dialogOpen;
    public static byte[] keyRepeatA;
    public static byte[] bestScores;
    private static int audioHandle;
    private static boolean doneFlag;
    private static int animFrame2;
    private static byte errorCode;
    private static RecordStore recordStore;

    static {
        // Initial values below are set once, when the class loads; resetState touches only some
        // fields, so the rest carry over between sessions.
        gold = 55;
        selectedIndex = -1;
        colorMask = 255;
        highlightIndex = -1;
        cursor = -1;
        fatigue = new int[5];
        // Five speeds, one per index of the five-element tables.
        enemySpeeds = new int[]{150, 600, 150, 150, 480};
        coinQuota = 500;
        bonusTime = 0;
        levelProgress = new short[5];
        // Five entries, kept the same length as enemySpeeds and levelProgress.
        levelCaps = new byte[]{9, 3, 3, 9, 5};
        // Ten shorts, read as five pairs that line up with the five-element tables around it.
        levelStats = new short[]{0, 500, 0, 1000, 0, 800, 0, 500, 0, 500};
        // Five rows of six shorts each, one row per entry in the five-element arrays (fatigue,
        // enemySpeeds, levelProgress, levelCaps, unlocked). Those lengths must stay in step.
        costTable = new short[][]{{80, 20, 120, 30, 180, 40}, {20, 40, 35, 60, 50, 80}, {200, 50, 280, 75, 360, 100}, {150, 40, 200, 65, 300, 90}, {8, 40, 12, 60, 15, 80}};
        flags = new byte[]{29, 8, 33};
        unlocked = new boolean[5];
        // All ten entries start at -1, the same marker this class uses for an empty sprite slot.
        bagItems = new short[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
        // Eight shorts laid out in pairs; the second value of each pair starts at 0.
        keyMap = new short[]{0, 0, 1, 0, 2, 0, 3, 0};
        bonusStep = 20;
        firstFrame = true;
        playerName = "";
        marginLeft = 0;
        marginRight = 104;
        animFrames = new byte[]{0, 1, 4, 5};
        actorPanel = new Hud();
        gemCursor = 0;
        // Six gem types; the cursor starts at index 0, which holds type 5.
        gemTypes = new byte[]{5, 0, 1, 2, 3, 4};
        barOffset = 0;
        // The bar starts at offset 0 and moves 4 per step.
        barVelocity = 4;
        cacheBytes = new byte[15];
        // Ten groups of rows, each row holding exactly 16 ints; groups have five to seven rows, so
        // code indexing a group must use that group's own length. Leading values can be negative
        // (-1, -30), so the first column is not assumed to be non-negative.
        cellValues = new int[][][]{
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
        hud = new TextPager();
        // The class initializer reads GameConstants.FONT, so the font must be usable by the time
        // this class is first touched.
        fontHeight = GameConstants.FONT.getHeight();
        // The row is at least 20 pixels and otherwise two pixels taller than the font: a 16-pixel
        // font gives 20, a 22-pixel font gives 24. The byte cast wraps anything above 127, so very
        // large fonts would give a negative height.
        rowHeight = (byte) Math.max(20, fontHeight + 2);
        // There are 34 slots, and every one starts at -1.
        itemSlots = new short[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
                -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
                -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
                -1, -1, -1, -1};
        // This array and bestScores start with the same values but are separate objects, so a
        // change to one does not show in the other.
        keyRepeatA = new byte[]{0, 9, 7, -1, -1};
        bestScores = new byte[]{0, 9, 7, -1, -1};
        animFrame2 = 0;
    }

    /**
     * canvas and actorManager are static, so each new instance replaces the shared canvas and
     * actor manager for the whole class. Images.reset runs after the new manager exists.
     */
    public GameScreen2(GameScreen canvas) {
        GameScreen2.canvas = canvas;
        actorManager = new GameState();
        Images.reset();
    }

    /**
     * Restores the per-session menu layout and timers. currentState is left different from
     * nextState, and the actor manager is reset along with the rest.
     */
    public final void resetState() {
        pendingAction = -1;
        currentState = -1;
        nextState = 40;
        animTick = 0;
        menuSpacing = 10;
        // This depends on menuSpacing being set on the line above; with a spacing of 10, menuX
        // becomes 166. Swapping the two lines would compute it from the previous spacing.
        menuX = 176 - menuSpacing;
        menuY = 50;
        animFrame = 0;
        scoreMultiplier = 21;
        cellSize = 21;
        actorManager.reset();
        // The shared GameScreen timer starts below zero, at -4, instead of at zero.
        GameScreen.stateTimer = -4;
        // hideTimer restarts at 40 on every reset, not only when the class is first loaded.
        hideTimer = 40;
    }

    /**
     * Releases every sprite held through GameScreen and marks each slot with -1, then empties the
     * actor manager and the image store. Each unload comes before its id is cleared, because after
     * the reset the id can no longer be unloaded.
     */
    public static void clearCaches() {
        Images.unload(GameScreen.spriteIdJ);
        GameScreen.spriteIdJ = -1;
        Images.unload(GameScreen.spriteIdK);
        GameScreen.spriteIdK = -1;
        Images.unload(GameScreen.savedSlot);
        GameScreen.savedSlot = -1;
        Images.unload(GameScreen.spriteIdL);
        GameScreen.spriteIdL = -1;
        Images.unload(GameScreen.spriteIdM);
        GameScreen.spriteIdM = -1;
        Images.unload(GameScreen.spriteIdN);
        GameScreen.spriteIdN = -1;
        Images.unload(GameScreen.spriteIdO);
        GameScreen.spriteIdO = -1;
        Images.unload(GameScreen.spriteIdP);
        GameScreen.spriteIdP = -1;
        Images.unload(GameScreen.spriteIdAD);
        GameScreen.spriteIdAD = -1;
        Images.unload(GameScreen.spriteIdW);
        GameScreen.spriteIdW = -1;
        Images.unload(GameScreen.spriteIdX);
        GameScreen.spriteIdX = -1;
        Images.unload(GameScreen.spriteIdY);
        GameScreen.spriteIdY = -1;
        Images.unload(GameScreen.spriteIdZ);
        GameScreen.spriteIdZ = -1;
        Images.unload(GameScreen.spriteIdAA);
        GameScreen.spriteIdAA = -1;
        Images.unload(GameScreen.spriteIdAB);
        GameScreen.spriteIdAB = -1;
        Images.unload(GameScreen.spriteIdAC);
        GameScreen.spriteIdAC = -1;
        Images.unload(GameScreen.spriteIdS);
        GameScreen.spriteIdS = -1;
        Images.unload(GameScreen.spriteIdQ);
        GameScreen.spriteIdQ = -1;
        Images.unload(GameScreen.spriteIdR);
        GameScreen.spriteIdR = -1;
        Images.unload(GameScreen.spriteIdS);
        GameScreen.spriteIdS = -1;
        Images.unload(GameScreen.spriteIdT);
        GameScreen.spriteIdT = -1;
        Images.unload(GameScreen.spriteIdU);
        GameScreen.spriteIdU = -1;
        Images.unload(GameScreen.spriteIdV);
        GameScreen.spriteIdV = -1;
        // Actors are cleared before Images.reset so that nothing is still tied to the image store
        // when it is reset.
        actorManager.clear();
        Images.reset();
        // This is only a request to the VM to collect the released images; it does not guarantee
        // when memory comes back.
        System.gc();
    }
}
