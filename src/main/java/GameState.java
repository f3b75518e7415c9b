import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The world. Static: the hero, the stage's scene items and the geometry helpers. Per stage, on
 * GameScreen2.actorManager: the enemies, the effect and bullet pools, the hang bars, the
 * collision map of 16-px tiles and the trigger zones, all read from /stage<n>.dat.
 *
 * An actor's feet are at posY: its body covers rows posY-height .. posY-1 and the row it stands
 * on is posY. Collision codes: 0 empty, 1 solid, 3 and 5 passable, 4 solid and hurting, 8 a
 * one-way plank (passable from below).
 */
public final class GameState {
    /**
     * Static, so the hero and his stats outlive every stage; loadPart only rebinds his animations.
     */
    public static Actor hero;
    /**
     * Empty until a stage loads, so loops over it do nothing before then.
     */
    public static Actor[] items = new Actor[0];
    public static int theme;
    public static int backdropImage = -1;
    public static int backdropX;
    public static int parallaxX;

    /**
     * Enemies, bosses and the two NPCs: {typeId, hp, maxHp (0 = hp), coins*10, exp (-1 = the
     * chapter-0 reward, as on respawn), power, width, height, speed, chaseRange, attackRange}.
     * Rows 10-17 repeat Actor's respawn table; hp and power scale by CHAPTER_ENEMY_SCALE.
     */
    private static final short[][] ENEMY_TABLE = {
        {10, 300, 350, 0, -1, 120, 15, 35, 2, 80, 30},
        {11, 240, 300, 0, -1, 100, 15, 35, 2, 100, 100},
        {13, 280, 280, 0, -1, 130, 12, 35, 3, 80, 30},
        {14, 360, 450, 0, -1, 150, 20, 50, 1, 80, 35},
        {15, 300, 350, 0, -1, 140, 15, 35, 2, 90, 70},
        {16, 400, 500, 0, -1, 200, 22, 50, 2, 80, 35},
        {17, 320, 500, 0, -1, 180, 32, 45, 1, 80, 40},
        {12, 2500, 0, 300, 600, 100, 28, 48, 4, 100, 40},
        {18, 3500, 0, 400, 1000, 120, 30, 50, 4, 100, 45},
        {19, 1000, 0, 0, 0, 0, 20, 45, 3, 0, 0},
        {20, 1000, 0, 0, 0, 0, 20, 45, 0, 0, 0},
        {21, 4500, 0, 500, 1500, 150, 40, 50, 5, 100, 45},
        {22, 7000, 0, 800, 3000, 200, 30, 55, 4, 100, 45},
        {23, 5000, 0, 600, 2000, 170, 30, 55, 4, 100, 45},
        {24, 6000, 0, 700, 2500, 180, 60, 100, 3, 100, 60}};

    /** {typeId, width, height, speed} of the actors whose own code never sizes them. */
    private static final short[][] SIZES = {
        {221, 20, 20, 0}, {222, 30, 10, 0}, {223, 0, 0, 2}, {224, 20, 20, 0}, {225, 12, 12, 0},
        {230, 30, 20, 0}, {231, 20, 40, 0}, {234, 20, 40, 0}, {235, 20, 40, 0}, {237, 20, 40, 0},
        {238, 20, 40, 0}, {507, 30, 10, 0}, {509, 20, 20, 0}};

    /**
     * The first stage of each chapter, ascending. Example: stage 20 is chapter 3, which starts at
     * 18.
     */
    private static final int[] CHAPTER_STARTS = {0, 7, 12, 18, 23, 30, 35, 41, 46, 51};

    /** Sky, ground and plank colour per theme; the last row is the look of the timed stages. */
    private static final int[][] PALETTES = {
        {0x86b4e0, 0x6b4a2b, 0xa0783c},
        {0x3a3550, 0x5e5a6e, 0x8c7a5a},
        {0x4a2a3a, 0x7a5a4a, 0xb08850},
        {0x6a2a20, 0x5a3a2a, 0x9a6a3a}};

    public Actor[] enemies = new Actor[0];
    public Actor[] effects;
    public Actor[] bullets;
    /** Hang bars, {x1, y, x2, index} each. */
    public int[] platforms = new int[0];
    public int scrollSpeed = 6;
    /** Damage numbers, {x, y, amount, kind, frames left} each. */
    public int[] damageNumbers;
    /** Cutscene zones already played since the chapter started; -1 = free. */
    public int[] playedCutscenes;
    public int lastLoadPart;

    private AnimationSet animations;
    private byte[] map = new byte[0];
    private int cols;
    private int rows;
    /** Placements, 11 shorts each: typeId, x, y, facing, state, patrol x1, x2, event action, id, target, message. */
    private short[] placements = new short[0];
    /** Trigger zones, 10 shorts each: x, y, w, h, kind, and five arguments. */
    private short[] zones = new short[0];
    private int palette;
    private String message;
    private int messageTime;
    private Actor warpActor;
    private int warpTime;

    static {
        hero = new Actor((short) 0);
        hero.setCategoryState((byte) 0, 0);
    }

    public GameState() {
        new ScreenLayout(this);
        // -1 marks a free entry. 16 entries hold the cutscenes of one chapter.
        playedCutscenes = Draw.fill(new int[16], -1);
        damageNumbers = new int[40];
        effects = newPool(40);
        bullets = newPool(30);
    }

    private static Actor[] newPool(int n) {
        Actor[] a = new Actor[n];
        for (int i = 0; i < n; i++) {
            a[i] = new Actor();
        }
        return a;
    }

    private static void clearPool(Actor[] a) {
        for (int i = 0; i < a.length; i++) {
            // State 0 marks the slot free for spawn.
            a[i].state = 0;
        }
    }

    private static byte categoryOf(int typeId) {
        // 0 is the hero, 1..99 category 1, 100..399 category 2, 400..499 category 3, and 500 and
        // up category 4.
        if (typeId == 0) return 0;
        if (typeId < 100) return 1;
        if (typeId < 400) return 2;
        return (byte) (typeId < 500 ? 3 : 4);
    }

    private static void presize(Actor a) {
        // There is no break, so a later row with the same typeId would win; speed is taken from
        // the table as well.
        for (int i = 0; i < SIZES.length; i++) {
            if (SIZES[i][0] == a.typeId) {
                a.setSize(SIZES[i][1], SIZES[i][2]);
                a.speed = (byte) SIZES[i][3];
            }
        }
    }

    /** Chapter 0..9 of the current stage, by the first stage of each chapter. */
    public static int chapterIndex() {
        int i = CHAPTER_STARTS.length - 1;
        // Scans down from the last chapter. A negative stageId runs past index 0.
        while (GameScreen2.stageId < CHAPTER_STARTS[i]) {
            i--;
        }
        return i;
    }

    public static Actor findByType(Actor[] arr, int typeId) {
        for (int i = 0; i < arr.length; i++) {
            if (arr[i].typeId == typeId) return arr[i];
        }
        return null;
    }

    public static void updateActors(Actor[] arr) {
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] != null) arr[i].update();
        }
    }

    public static void drawAll(Graphics g, Actor[] arr) {
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] != null) arr[i].draw(g, ScreenLayout.offsetX, ScreenLayout.offsetY);
        }
    }

    /** Body rectangles, [posX-w/2, posX+w/2] x [posY-h, posY], overlap. */
    public static boolean overlaps(Actor a, Actor b) {
        // Strict comparisons, so rectangles that only touch do not overlap.
        return a.posX - (a.width >> 1) < b.posX + (b.width >> 1) && b.posX - (b.width >> 1) < a.posX + (a.width >> 1)
                && a.posY - a.height < b.posY && b.posY - b.height < a.posY;
    }

    /**
     * The attack box (type 51) of the attacker's current frame against the target's body; a hit
     * goes to the target's receiveAttack with hit spark 1. Boss 24 hangs from posY downwards.
     */
    public static boolean attackHits(Actor attacker, Actor target) {
        // The box is {x, y, w, h}; a width of 0 means no attack box on this frame.
        int[] box = attacker.getAttackBox(0);
        if (box[2] == 0 || target.state == 0) return false;
        // Boss 24 hangs, so its body runs from posY down instead of up.
        int top = target.typeId == 24 ? target.posY : target.posY - target.height;
        if (box[0] < target.posX + (target.width >> 1) && target.posX - (target.width >> 1) < box[0] + box[2]
                && box[1] < top + target.height && top < box[1] + box[3]) {
            target.receiveAttack(attacker, 1);
            return true;
        }
        return false;
    }

    /** A door or wall pushes the mover back to the side it came from. */
    public static boolean blocks(Actor wall, Actor mover) {
        if (mover.state == 0 || !overlaps(wall, mover)) return false;
        int edge = (wall.width >> 1) + (mover.width >> 1);
        // prevX tells which side the mover came from, so it goes back to that side.
        mover.posX = mover.prevX < wall.posX ? wall.posX - edge : wall.posX + edge;
        return true;
    }

    /** Moves b out of a sideways, unless that would put it into a wall. */
    public static boolean pushApart(Actor a, Actor b) {
        if (!overlaps(a, b)) return false;
        // Example: a at 100 with width 20 and b with width 10 on its left gives x = 100 - 10 - 5 =
        // 85.
        int x = b.posX < a.posX ? a.posX - (a.width >> 1) - (b.width >> 1) : a.posX + (a.width >> 1) + (b.width >> 1);
        switch (GameScreen2.actorManager.collide(x, b.posY, b.width, b.height, b.facing)) {
        // Codes 1 and 4 are solid, so b stays where it is.
        case 1:
        case 4:
            break;
        default:
            b.posX = x;
            break;
        }
        return true;
    }

    /** Index of the hang bar whose top the actor stands on, or -1. */
    public static int platformUnder(Actor a) {
        int[] p = GameScreen2.actorManager.platforms;
        for (int i = 0; i < p.length; i += 4) {
            // A bar whose x1 is -1 is skipped; the index returned is i / 4.
            if (p[i] != -1 && a.posY == p[i + 1] && a.posX >= p[i] && a.posX <= p[i + 2]) return i >> 2;
        }
        return -1;
    }

    public static String messageFor(int id) {
        switch (id) {
        case -7:
            return "Số vàng đã đạt tối đa";
        case -5:
            return "Đã kích hoạt đủ 7 tế đàn";
        case -2:
            return "Nước đang dâng lên!";
        case 202:
            return "Bình chân khí siêu cấp +1";
        case 203:
            return "Bình chân khí +1";
        case 204:
            return "Bình máu siêu cấp +1";
        case 205:
            return "Bình máu +1";
        case 206:
            return "Công kích +10";
        case 207:
            return "Năng lượng giới hạn +20";
        case 208:
            return "Sinh mệnh giới hạn +50";
        case 209:
            return "Tấn công mạnh +10";
        case 210:
        case 211:
        case 212:
            return "Nhận được chìa khóa";
        case 217:
            return "Cơ quan đã mở";
        case 228:
            return "Hãy tiêu diệt hết kẻ địch";
        case 232:
            return "Đã kích hoạt tế đàn";
        case 216:
        case 226:
        case 227:
        case 229:
            return "Cửa đã khóa, cần chìa khóa";
        default:
            return "Nhận được vật phẩm";
        }
    }

    // ---- per stage -------------------------------------------------------------------------

    /** Reads /stage<name>.dat: map, bars, placements and zones; loadPart builds the actors. */
    public final void loadLevel(String name) {
        try {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/stage" + name + ".dat"));
            cols = in.readUnsignedByte();
            rows = in.readUnsignedByte();
            map = new byte[cols * rows];
            // run-length pairs {count, code}, row by row
            for (int i = 0; i < map.length;) {
                int n = in.readUnsignedByte();
                byte code = in.readByte();
                while (n-- > 0) {
                    map[i++] = code;
                }
            }
            int n = in.readUnsignedByte();
            // Four ints per bar; the fourth is the bar's own index.
            platforms = new int[n << 2];
            for (int i = 0; i < n; i++) {
                platforms[i << 2] = in.readShort();
                platforms[(i << 2) + 1] = in.readShort();
                platforms[(i << 2) + 2] = in.readShort();
                platforms[(i << 2) + 3] = i;
            }
            n = in.readUnsignedByte();
            // The byte fields are read signed, so 255 in the file arrives as -1.
            placements = new short[n * 11];
            for (int i = 0; i < placements.length; i += 11) {
                placements[i] = in.readShort();
                placements[i + 1] = in.readShort();
                placements[i + 2] = in.readShort();
                placements[i + 3] = in.readByte();
                placements[i + 4] = in.readByte();
                placements[i + 5] = in.readShort();
                placements[i + 6] = in.readShort();
                placements[i + 7] = in.readByte();
                placements[i + 8] = in.readByte();
                placements[i + 9] = in.readShort();
                placements[i + 10] = in.readByte();
            }
            n = in.readUnsignedByte();
            zones = new short[n * 10];
            for (int i = 0; i < zones.length; i += 10) {
                for (int k = 0; k < 4; k++) {
                    zones[i + k] = in.readShort();
                }
                zones[i + 4] = in.readByte();
                zones[i + 5] = in.readShort();
                zones[i + 6] = in.readShort();
                zones[i + 7] = in.readShort();
                zones[i + 8] = in.readByte();
                zones[i + 9] = in.readByte();
            }
            in.close();
        } catch (Exception e) {
            System.out.println("loadLevel " + name + " " + e);
        }
        // The tiles are 16 px, so the map size in pixels is cols and rows times 16.
        GameScreen2.mapWidth = cols << 4;
        GameScreen2.mapHeight = rows << 4;
        // Marks the last loadPart step, 3.
        lastLoadPart = 3;
    }

    /**
     * Clears the pools, the banner and the damage numbers for a new stage. The effect slots start
     * bound as effects, because item 236 turns a free slot into a beam (410) without spawning it.
     */
    public final void init(int unused, boolean unused2) {
        if (animations == null) {
            animations = new AnimationSet("/anim.dat");
        }
        for (int i = 0; i < effects.length; i++) {
            // Free (state 0) but already bound to the animations, as the header says.
            effects[i].setCategoryState((byte) 3, 0);
            effects[i].bindAnimations(animations);
        }
        clearPool(bullets);
        if (GameScreen2.sceneItems == null) {
            GameScreen2.sceneItems = newPool(30);
        } else {
            clearPool(GameScreen2.sceneItems);
        }
        damageNumbers = Draw.fill(damageNumbers, 0);
        message = null;
        warpActor = null;
        GameScreen2.finisherTarget = -1;
    }

    /**
     * Step 0 rebinds the hero's animations (he keeps his stats and is never recreated), 1
     * builds the scene items, 2 the enemies and the tutorial markers, 3 applies the states that
     * GameScreen2.stageRecords kept for this stage.
     */
    public final void loadPart(int step) {
        switch (step) {
        case 0:
            hero.bindAnimations(animations);
            break;
        case 1:
            items = build(200, 399);
            break;
        case 2:
            enemies = build(10, 99);
            // The markers are placed anew, so the count of those passed starts again.
            GameScreen2.tutorialPickups = GameScreen2.tutorialStep = 0;
            for (int i = 0; i < placements.length; i += 11) {
                if (placements[i] == 408) {
                    // These go into the effect pool; once the pool is full, spawn returns null and
                    // the marker is dropped.
                    spawn(effects, 408, 1, 0, placements[i + 1], placements[i + 2]);
                }
            }
            break;
        case 3:
            // Stages past the end of the record table keep their start states.
            if (GameScreen2.stageId < GameScreen2.stageRecords.length) {
                byte[][] saved = GameScreen2.stageRecords[GameScreen2.stageId];
                for (int i = 0; i < items.length && i < saved[0].length; i++) {
                    // -2 means keep the start state given by the placement.
                    if (saved[0][i] != -2) items[i].setState(saved[0][i]);
                }
                for (int i = 0; i < enemies.length && i < saved[1].length; i++) {
                    if (saved[1][i] != -2) enemies[i].setState(saved[1][i]);
                }
            }
            break;
        default:
            break;
        }
    }

    private Actor[] build(int lo, int hi) {
        int n = 0;
        for (int i = 0; i < placements.length; i += 11) {
            // The first pass counts the matches so the array is sized exactly.
            if (placements[i] >= lo && placements[i] <= hi) n++;
        }
        Actor[] list = new Actor[n];
        int chapter = chapterIndex();
        n = 0;
        for (int i = 0; i < placements.length; i += 11) {
            if (placements[i] < lo || placements[i] > hi) continue;
            Actor a = new Actor(placements[i]);
            a.setCategoryState(categoryOf(a.typeId), 0);
            a.startX = placements[i + 1];
            a.startY = placements[i + 2];
            a.startFacing = (byte) placements[i + 3];
            a.startState = (byte) placements[i + 4];
            a.patrolBounds[0] = placements[i + 5];
            a.patrolBounds[2] = placements[i + 6];
            a.eventAction = (byte) placements[i + 7];
            a.eventId = placements[i + 8];
            a.eventTarget = placements[i + 9];
            // The eleventh placement value serves as both the hint id and the loot id.
            a.hintId = placements[i + 10];
            a.lootId = (byte) placements[i + 10];
            presize(a);
            for (int k = 0; k < ENEMY_TABLE.length; k++) {
                short[] entry = ENEMY_TABLE[k];
                if (entry[0] != a.typeId) continue;
                // Example: 300 HP in chapter 2 (scale 140) becomes 420.
                int hp = entry[1] * GameConstants.CHAPTER_ENEMY_SCALE[chapter << 1] / 100;
                // A maxHp of 0 takes the scaled hp; any other maxHp is used unscaled. An exp of -1
                // becomes CHAPTER_KILL_EXP[0], which is 20.
                a.initStats(hp, entry[2] == 0 ? hp : entry[2], entry[3], entry[3], 0, entry[4] < 0 ? GameConstants.CHAPTER_KILL_EXP[0] : entry[4],
                        entry[5] * GameConstants.CHAPTER_ENEMY_SCALE[(chapter << 1) + 1] / 100, 0);
                a.setSize(entry[6], entry[7]);
                a.speed = (byte) entry[8];
                a.chaseRange = entry[9];
                a.attackRange = entry[10];
            }
            a.bindAnimations(animations);
            // Comes after the stats and size are set, so the start state is applied to a complete
            // actor.
            a.resetToStart();
            list[n++] = a;
        }
        return list;
    }

    /** Writes the stage's item states and gone enemies into GameScreen2.stageRecords[stage]. */
    public final void recordStage(int stage) {
        byte[][] saved = GameScreen2.stageRecords[stage];
        for (int i = 0; i < items.length && i < saved[0].length; i++) {
            saved[0][i] = items[i].state;
        }
        for (int i = 0; i < enemies.length && i < saved[1].length; i++) {
            // A gone enemy records 0; a live one records -2, which keeps its start state on the
            // next load.
            saved[1][i] = (byte) (enemies[i].state == 0 ? 0 : -2);
        }
    }

    /** Palette of the theme, or the red look of the timed stages 12-16. */
    public final void prepare(int unused, boolean timed) {
        palette = timed ? 3 : theme;
        parallaxX = 0;
    }

    public final void reset() {
        init(0, false);
        enemies = new Actor[0];
        items = new Actor[0];
    }

    /** Lets go of the stage's actors and the animations. */
    public final void clear() {
        enemies = new Actor[0];
        items = new Actor[0];
        animations = null;
    }

    // ---- actors ----------------------------------------------------------------------------

    /** Takes the first free slot of the pool. */
    public final Actor spawn(Actor[] pool, int typeId, int state, int facing, int x, int y) {
        for (int i = 0; i < pool.length; i++) {
            Actor a = pool[i];
            if (a.state != 0) continue;
            a.typeId = (short) typeId;
            a.setCategoryState(categoryOf(typeId), 0);
            // prev equals pos, so the first move does not look like a jump from the slot's last
            // owner.
            a.posX = a.prevX = x;
            a.posY = a.prevY = y;
            a.facing = (byte) facing;
            // Size and motion are cleared first; presize then sets them for the types that have a
            // SIZES row.
            a.width = a.height = a.counter = 0;
            a.velocityX = a.velocityY = 0;
            a.speed = 0;
            presize(a);
            a.bindAnimations(animations);
            // forgets the slot's last animation, so the next one is looked up afresh
            a.advanceAnim(-1, false);
            // The state is set last, after the type and animations are in place.
            a.setState(state);
            return a;
        }
        return null;
    }

    public final void fire(int typeId, int state, int x, int y, int facing, int speed, int power) {
        Actor a = spawn(bullets, typeId, state, facing, x, y);
        if (a != null) {
            a.speed = (byte) speed;
            a.attackPower = power;
        }
    }

    /** Coins burst out with random speeds; Actor flies them to the HUD. */
    public final void dropCoins(short x, short y, Actor[] pool, short typeId, short state, short count) {
        for (int i = 0; i < count; i++) {
            Actor a = spawn(pool, typeId, state, 0, x, y);
            // The pool is full, so the remaining coins are dropped.
            if (a == null) return;
            // Horizontal speed -6..6 and upward speed 2..8.
            a.velocityX = (short) Draw.random(-6, 6);
            a.velocityY = (short) Draw.random(-8, -2);
        }
    }

    public final void showDamage(int x, int y, int amount, short kind) {
        for (int i = 0; i < damageNumbers.length; i += 5) {
            // A slot with 0 or fewer frames left is free; when all 8 are in use the number is not
            // shown.
            if (damageNumbers[i + 4] <= 0) {
                damageNumbers[i] = x;
                damageNumbers[i + 1] = y;
                damageNumbers[i + 2] = amount;
                damageNumbers[i + 3] = kind;
                // 15 frames while lateUpdate lifts it 2 px a frame, 30 px in all.
                damageNumbers[i + 4] = 15;
                return;
            }
        }
    }

    public final void showMessage(String s) {
        message = s;
        messageTime = 40;
    }

    /** Collision code of the tile at a world pixel; outside the map the sides and floor are solid. */
    public final int tileAt(int x, int y) {
        // Left of the map and below it count as solid; above the map is empty.
        if (x < 0 || y >= rows << 4) return 1;
        if (y < 0) return 0;
        int c = x >> 4;
        // Example: (40, 100) with 10 cols reads tile (6 * 10) + 2 = 62.
        return c >= cols ? 1 : map[(y >> 4) * cols + c];
    }

    /**
     * The strongest code in the body rectangle with feet at y: columns x-w/2 .. x+w/2, rows
     * y-h .. y-1. Solid (1) beats hurting (4), which beats the plank (8), then 3 and 5.
     */
    public final byte collide(int x, int y, int w, int h, int facing) {
        int best = 0;
        int rank = 0;
        // Feet at y=192 with h 35 scan rows 9..11. A height of 0 scans nothing and gives 0.
        for (int ty = (y - h) >> 4; ty <= (y - 1) >> 4 && h > 0; ty++) {
            for (int tx = (x - (w >> 1)) >> 4; tx <= (x + (w >> 1)) >> 4; tx++) {
                int code = tileAt(tx << 4, ty << 4);
                // When two codes rank equally, the first one found is kept.
                int r = code == 1 ? 5 : code == 4 ? 4 : code == 8 ? 3 : code == 3 ? 2 : code == 5 ? 1 : 0;
                if (r > rank) {
                    rank = r;
                    best = code;
                }
            }
        }
        return (byte) best;
    }

    /** The enemy the hero can finish ("Ấn phím 5"): a stunned (31) ordinary one close by. */
    public final void findFinishTarget(Actor actor) {
        // In state 24 the current target is kept.
        if (actor.state == 24) return;
        GameScreen2.finisherTarget = -1;
        for (int i = 0; i < enemies.length; i++) {
            Actor e = enemies[i];
            if (e.state == 31 && e.typeId < 18 && e.typeId != 12 && Math.abs(e.posX - actor.posX) < 40
                    && Math.abs(e.posY - actor.posY) < 30) {
                GameScreen2.finisherTarget = i;
                return;
            }
        }
    }

    /** The actor stands on top of a closed door or wall. */
    public final boolean standsOnDoor(Actor a) {
        for (int i = 0; i < items.length; i++) {
            Actor d = items[i];
            // States 1 and 3 count as closed for these door and wall types.
            if ((d.state == 1 || d.state == 3) && (d.typeId == 216 || d.typeId == 219 || d.typeId >= 226 && d.typeId <= 229)
                    && a.posY == d.posY - d.height && a.posX + (a.width >> 1) > d.posX - (d.width >> 1)
                    && a.posX - (a.width >> 1) < d.posX + (d.width >> 1)) {
                return true;
            }
        }
        return false;
    }

    public final boolean attackEnemies(Actor attacker) {
        boolean hit = false;
        for (int i = 0; i < enemies.length; i++) {
            Actor e = enemies[i];
            // NPCs 19 and 20 and enemies in state 0 or 34 are skipped.
            if (e.state != 0 && e.state != 34 && e.typeId != 19 && e.typeId != 20 && attackHits(attacker, e)) {
                hit = true;
            }
        }
        return hit;
    }

    /** Items of the target type (and event id, unless -1) take the action as their state. */
    public final void triggerEvent(int targetType, int targetId, int action) {
        for (int i = 0; i < items.length; i++) {
            if (items[i].typeId == targetType && (targetId == -1 || items[i].eventId == targetId)) {
                items[i].setState(action);
            }
        }
    }

    private static boolean inView(Actor a) {
        return a.posX + (a.width >> 1) > ScreenLayout.offsetX && a.posX - (a.width >> 1) < ScreenLayout.offsetX + 176
                && a.posY > ScreenLayout.offsetY && a.posY - a.height < ScreenLayout.offsetY + 208;
    }

    /** True while a foe is alive in view; otherwise the arena doors (228) in view open. */
    public final boolean enemiesRemaining() {
        for (int i = 0; i < enemies.length; i++) {
            Actor e = enemies[i];
            if (e.state != 0 && e.state != 34 && e.typeId != 19 && e.typeId != 20 && inView(e)) return true;
        }
        for (int i = 0; i < items.length; i++) {
            // Runs only when no foe is in view, and opens closed (1) arena doors only.
            if (items[i].typeId == 228 && items[i].state == 1 && inView(items[i])) items[i].setState(2);
        }
        return false;
    }

    /** A ring growing to size at a's position plus (dx,dy); true once limit is reached (30 frames). */
    public final boolean drawWarp(Graphics g, Actor a, int dx, int dy, int size, int limit) {
        // A different actor restarts the ring.
        if (warpActor != a) {
            warpActor = a;
            warpTime = 0;
        }
        warpTime += 10;
        // warpTime grows 10 per call. Example: limit 30 and size 20 give radii 6, 13 and 20, then
        // true on the third call.
        int r = warpTime * size / limit;
        g.setClip(0, 0, 176, 208);
        g.setColor(0xe0e0ff);
        g.drawArc(a.posX + dx - ScreenLayout.offsetX - r, a.posY + dy - ScreenLayout.offsetY - r, r << 1, r << 1, 0, 360);
        if (warpTime >= limit) {
            warpActor = null;
            return true;
        }
        return false;
    }

    /** Keeps the view inside the map after the dash moved it. */
    public final void refreshView() {
        // The upper clamp runs first, so a map narrower than the screen ends at offset 0.
        if (ScreenLayout.offsetX > GameScreen2.mapWidth - 176) ScreenLayout.offsetX = GameScreen2.mapWidth - 176;
        if (ScreenLayout.offsetX < 0) ScreenLayout.offsetX = 0;
    }

    public final void update() {
        hero.update();
        updateActors(enemies);
        updateActors(items);
        updateActors(bullets);
        updateActors(effects);
    }

    /** Ages the banner and the damage numbers. */
    public final void lateUpdate() {
        // The banner is cleared on the frame its 40-frame timer reaches 0.
        if (messageTime > 0 && --messageTime == 0) message = null;
        for (int i = 0; i < damageNumbers.length; i += 5) {
            if (damageNumbers[i + 4] > 0) {
                damageNumbers[i + 4]--;
                damageNumbers[i + 1] -= 2;
            }
        }
    }

    /**
     * Zones: 0 exit (stage, entry x, y, slot, map room), 1 cutscene (id, once per chapter), 2 the
     * rising water of stage 24 on or off, 3 end of the chapter.
     */
    public final void trigger(Actor actor) {
        for (int i = 0; i < zones.length; i += 10) {
            // Inside means zone x <= posX < x+w and y < posY <= y+h.
            if (actor.posX < zones[i] || actor.posX >= zones[i] + zones[i + 2] || actor.posY <= zones[i + 1] || actor.posY > zones[i + 1] + zones[i + 3]) {
                continue;
            }
            switch (zones[i + 4]) {
            case 0:
                // The records are written under the old stageId before it changes.
                recordStage(GameScreen2.stageId);
                GameScreen2.stageId = zones[i + 5];
                GameScreen2.entryX = zones[i + 6];
                GameScreen2.entryY = zones[i + 7];
                GameScreen2.entrySlot = (byte) zones[i + 8];
                GameScreen2.currentRoom = zones[i + 9];
                GameScreen2.nextState = 40;
                return;
            case 1:
                for (int k = 0; k < playedCutscenes.length; k++) {
                    // A cutscene already played is not repeated; once all 16 entries are used, new
                    // ones no longer play.
                    if (playedCutscenes[k] == zones[i + 5]) break;
                    if (playedCutscenes[k] == -1) {
                        playedCutscenes[k] = zones[i + 5];
                        GameScreen2.cutscenePending = true;
                        GameScreen2.cutsceneId = zones[i + 5];
                        break;
                    }
                }
                break;
            case 2:
                // Only a change of state resets the water level to 0.
                if (GameScreen2.waterRising != (zones[i + 5] != 0)) {
                    GameScreen2.waterRising = zones[i + 5] != 0;
                    GameScreen2.waterLevel = 0;
                }
                break;
            default:
                // Any other kind ends the chapter.
                GameScreen2.nextState = 51;
                return;
            }
        }
    }

    /** Sky, a far layer, the tiles, items, enemies, hero, bullets, effects, numbers and banner. */
    public final void render(Graphics g) {
        int ox = ScreenLayout.offsetX;
        int oy = ScreenLayout.offsetY;
        int[] pal = PALETTES[palette];
        g.setClip(0, 0, 176, 208);
        g.setColor(pal[0]);
        g.fillRect(0, 0, 176, 208);
        g.setColor(pal[0] - 0x101010);
        for (int i = 0; i < 4; i++) {
            // The double modulo keeps the result in 0..255 even when parallaxX is negative.
            // Example: -10 * 4 gives 216, so the strip is drawn at 176.
            g.fillRect(((i * 64 + parallaxX * 4) % 256 + 256) % 256 - 40, 60 + (i & 1) * 20, 40, 208);
        }
        // Stops at the last row and column, so a view past the map edge reads no tile outside it.
        for (int ty = oy >> 4; ty <= (oy + 207) >> 4 && ty < rows; ty++) {
            for (int tx = ox >> 4; tx <= (ox + 175) >> 4 && tx < cols; tx++) {
                int sx = (tx << 4) - ox;
                int sy = (ty << 4) - oy;
                switch (map[ty * cols + tx]) {
                case 1:
                    g.setColor(pal[1]);
                    g.fillRect(sx, sy, 16, 16);
                    break;
                case 4:
                    g.setColor(pal[1]);
                    g.fillRect(sx, sy, 16, 16);
                    g.setColor(0xd02020);
                    // A red spike that rises 2 px above the tile.
                    g.fillTriangle(sx, sy + 6, sx + 8, sy - 2, sx + 16, sy + 6);
                    break;
                case 8:
                    g.setColor(pal[2]);
                    g.fillRect(sx, sy, 16, 4);
                    break;
                case 3:
                case 5:
                    g.setColor(pal[0] + 0x101010);
                    g.fillRect(sx, sy, 16, 16);
                    break;
                default:
                    break;
                }
            }
        }
        // Draw order sets the stacking: items, enemies, hero, bullets, effects, then the numbers
        // and the banner on top.
        drawAll(g, items);
        drawAll(g, enemies);
        hero.draw(g, ox, oy);
        drawAll(g, bullets);
        drawAll(g, effects);
        Font f = GameConstants.FONT;
        g.setClip(0, 0, 176, 208);
        g.setFont(f);
        for (int i = 0; i < damageNumbers.length; i += 5) {
            if (damageNumbers[i + 4] > 0) {
                g.setColor(damageNumbers[i + 3] == 1 ? 0xffe000 : 0xffffff);
                g.drawString(String.valueOf(damageNumbers[i + 2]), damageNumbers[i] - ox, damageNumbers[i + 1] - oy, Graphics.BOTTOM | Graphics.HCENTER);
            }
        }
        if (message != null) {
            int w = f.stringWidth(message) + 8;
            g.setColor(0);
            g.fillRect(88 - (w >> 1), 40, w, f.getHeight() + 4);
            g.setColor(0xffffff);
            g.drawString(message, 88, 42, Graphics.TOP | Graphics.HCENTER);
        }
    }
}
