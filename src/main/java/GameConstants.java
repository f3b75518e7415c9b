import javax.microedition.lcdui.Font;

/**
 * Fonts and constant tables shared by Actor, GameScreen and GameScreen2.
 */
public interface GameConstants {
    /** Text, dialogs, menus, soft keys and the HUD. */
    Font FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /** One-line screen titles drawn at y=5 above the rule at y=30. */
    Font FONT_LARGE = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);

    /**
     * Start of each stage, {entry slot, x, y}: x and y are the world pixels of the hero's feet,
     * slot 0..3 gives the facing (0 and 2 face right, 1 and 3 face left). A y of 0 means "no saved
     * position" to setupLevel, so no row has y 0. The stage maps are 16-px tiles with the floor
     * at y=192; stages 5, 6, 17 and 29 start with the camera at the right end of the map, so the
     * hero starts there too (maps 640 px wide). Rows 57..81 have no stage data; stageId 80 only
     * routes the ending's result screen.
     */
    short[][] stageStarts = {
        {0, 40, 192}, {0, 40, 192}, {0, 40, 192}, {0, 40, 192}, {0, 40, 192},
        {1, 600, 192}, {1, 600, 192}, {0, 40, 192}, {0, 40, 192}, {0, 40, 192},
        {0, 40, 192}, {0, 40, 192}, {0, 40, 192}, {0, 40, 192}, {0, 40, 192},
        {0, 40, 192}, {0, 40, 192}, {1, 600, 192}, {0, 40, 192}, {0, 40, 192},
        {0, 40, 192}, {0, 40, 192}, {0, 40, 192}, {0, 40, 192}, {0, 40, 192},
        {0, 40, 192}, {0, 40, 192}, {0, 40, 192}, {0, 40, 192}, {1, 600, 192},
        {0, 40, 192}, {0, 40, 192}, {0, 40, 192}, {0, 40, 192}, {0, 40, 192},
        {0, 40, 192}, {0, 40, 192}, {0, 40, 192}, {0, 40, 192}, {0, 40, 192},
        {0, 40, 192}, {0, 40, 192}, {0, 40, 192}, {0, 40, 192}, {0, 40, 192},
        {0, 40, 192}, {0, 40, 192}, {0, 40, 192}, {0, 40, 192}, {0, 40, 192},
        {0, 40, 192}, {0, 40, 192}, {0, 40, 192}, {0, 40, 192}, {0, 40, 192},
        {0, 40, 192}, {0, 40, 192}, {0, 40, 192}, {0, 40, 192}, {0, 40, 192},
        {0, 40, 192}, {0, 40, 192}, {0, 40, 192}, {0, 40, 192}, {0, 40, 192},
        {0, 40, 192}, {0, 40, 192}, {0, 40, 192}, {0, 40, 192}, {0, 40, 192},
        {0, 40, 192}, {0, 40, 192}, {0, 40, 192}, {0, 40, 192}, {0, 40, 192},
        {0, 40, 192}, {0, 40, 192}, {0, 40, 192}, {0, 40, 192}, {0, 40, 192},
        {0, 40, 192}, {0, 40, 192}
    };

    /** Skill id of each key-binding row, in unlock order. */
    byte[] skillOrder = {29, 8, 33, 7, 32};

    /** Icon cell of each skillOrder row in the skill icon strip. */
    int[] skillIconFrames = {0, 2, 1, 3, 4};

    /** Per chapter: [ch*2] enemy HP %, [ch*2+1] enemy power %. */
    int[] CHAPTER_ENEMY_SCALE = {
        100, 100, 120, 110, 140, 120, 160, 130, 180, 140,
        200, 150, 220, 160, 240, 170, 260, 180, 280, 190
    };

    /** Per chapter: experience for a kill; a tenth of it in coins. */
    int[] CHAPTER_KILL_EXP = {20, 30, 40, 50, 60, 70, 80, 90, 100, 110};

    /** Per chapter: the coin count that makes 100% on the result screen. */
    int[] CHAPTER_COIN_GOALS = {100, 100, 100, 100, 100, 100, 100, 100, 100, 100};
}
