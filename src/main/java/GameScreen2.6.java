import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen2 implements GameConstants {

    static boolean busy3;
    protected static int currentState;
    protected static int nextState;

    public static short gold                                           = 55;
    public static short gemIndex;
    public static short musicOn;
    private static short lastSlot;
    public static int coinCount;
    public static int imgUiFrame;
    public static byte imgUiSlot;
    public static short cellSize;
    public static boolean active;
    public static boolean isGameOver;
    public static boolean bossFight;
    public static int animFrame3;
    private static short marginLeft;
    private static short marginRight;
    public static boolean active2;
    public static int colorMask                                        = 0xff;
    public static int highlightIndex                                   = -1;
    public static int cursor2                                          = -1;
    public static short cursorStep;
    public static int[] fatigue                                        = new int[5];
    public static int[] enemySpeeds                                    = new int[]{
                                                                                    150,
                                                                                    600,
                                                                                    150,
                                                                                    150,
                                                                                    480
    };
    private static short coinQuota                                     = 500;
    public static int bonusLevels                                      = 0;
    private static short bonusTime                                     = 0;
    public static int countdown                                        = 0;
    public static short[] levelStats;
    public static byte[] flags;
    public static boolean[] unlocked;
    private static short[] bagItems;
    public static short[] keyMap;
    private static byte bonusStep;
    public static boolean isShowingHelp;
    public static int elapsed;
    public static boolean canMoveLeft;
    public static boolean bonusDisabled;
    public static boolean bonus2Disabled;
    public static boolean canMoveDown;
    public static boolean collected;
    public static byte difficulty;
    public static boolean isInvincible;
    public static boolean done;
    public static GameState actorManager;
    public static boolean autoMode;
    public static int powerMeter;
    private static byte enemyCount;
    public static int bulletCount;
    public static int bossGauge;
    public static Actor[] sceneItems;
    private static Image menuImage;
    private static byte bagCursor;
    public static int mapWidth;
    public static int mapHeight;
    private static byte introStep;
    public static byte gameMode;
    private static byte gemCursor;
    public static int enemyTotal;
    public static boolean isDemoMode;
    private static short barOffset;
    private static byte barVelocity;
    private static boolean barStopped;

    public static byte[] cacheBytes;
    private static short[] itemSlots;

    private static void setupLevel() {
        // i records how far setup got, so the printed "debug==" line shows which block threw.
        int i = 0;
        try {
            gameMode = 0;
            actorManager.pool = Draw.clear(actorManager.pool, 0);
            GameState.hero.x = coinCount;
            GameState.hero.y = imgUiFrame;
            GameState.hero.vx = 0;
            GameState.hero.vy = 0;
            GameState.hero.timer = 0;
            GameState.hero.prevX = GameState.hero.x;
            // hero.y was just set from imgUiFrame, so a stored y of 0 means "no saved position"
            // and the stage start from stageStarts[gold] is used instead.
            GameState.hero.x = GameState.hero.y == 0 ? stageStarts[gold][1] : coinCount;
            GameState.hero.y = GameState.hero.y == 0 ? stageStarts[gold][2] : imgUiFrame;
            // imgUiSlot values 2 and 3 map to facing 0 and 1, so facing is always 0 or 1 for slots
            // 0..3.
            GameState.hero.facing = (byte) (imgUiSlot < 2 ? imgUiSlot : imgUiSlot - 2);
            // This value is overwritten two lines down by hero.y - 144, so only the later offset
            // takes effect.
            ScreenLayout.offsetY = GameState.hero.y - 138;
            // Horizontal camera start puts the hero 35 px from the left edge, or 123 px (88 + 35)
            // when facing is 1, then clamps to 0 so the view never starts left of the map.
            ScreenLayout.offsetX = (ScreenLayout.offsetX = GameState.hero.facing == 1 ? GameState.hero.x - 88 - 35 : GameState.hero.x - 35) < 0 ? 0 : ScreenLayout.offsetX;
            ScreenLayout.offsetY = GameState.hero.y - 144;
            // 176 is the screen width, so the camera can never scroll past the right edge of the
            // map; on a map narrower than 176 this gives a negative offset.
            ScreenLayout.offsetX = ScreenLayout.offsetX > mapWidth - 176 ? mapWidth - 176 : ScreenLayout.offsetX;
            // Clamp the vertical offset to 0 first, then to mapHeight - 208 (208 is the screen
            // height), so a short map ends at the bottom clamp.
            ScreenLayout.offsetY = (ScreenLayout.offsetY = ScreenLayout.offsetY < 0 ? 0 : ScreenLayout.offsetY) >= mapHeight - 208 ? mapHeight - 208 : ScreenLayout.offsetY;
            i = 1;
            if (GameState.backdropImage != -1) {
                GameState.backdropX = 176 - Images.sprites[GameState.backdropImage].getWidth() >> 1;
                Images.sprites[GameState.backdropImage].getHeight();
            }
            done = false;
            highlightIndex = -1;
            cursor2 = -1;
            // Chooses the tile theme per stage; stages not listed keep the previous
            // GameState.theme.
            switch (gold) {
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
            i = 2;
            // Some stages open a help page on entry; cursor2 picks the page and -1 means none.
            switch (gold) {
                case 5 :
                    ScreenLayout.offsetX = mapWidth - 176;
                    isShowingHelp = true;
                    cursor2 = 2;
                    imgUiSlot = (byte) stageStarts[gold][0];
                    GameState.hero.facing = (byte) (imgUiSlot < 2 ? imgUiSlot : imgUiSlot - 2);
                    GameState.hero.x = stageStarts[gold][1];
                    GameState.hero.y = stageStarts[gold][2];
                    break;
                case 6 :
                    ScreenLayout.offsetX = mapWidth - 176 - 20;
                    isShowingHelp = true;
                    cursor2 = 3;
                    imgUiSlot = (byte) stageStarts[gold][0];
                    GameState.hero.facing = (byte) (imgUiSlot < 2 ? imgUiSlot : imgUiSlot - 2);
                    GameState.hero.x = stageStarts[gold][1];
                    GameState.hero.y = stageStarts[gold][2];
                    break;
                case 29 :
                    ScreenLayout.offsetX = mapWidth - 176 - 20;
                    isShowingHelp = true;
                    cursor2 = 9;
                    imgUiSlot = (byte) stageStarts[gold][0];
                    GameState.hero.facing = (byte) (imgUiSlot < 2 ? imgUiSlot : imgUiSlot - 2);
                    GameState.hero.x = stageStarts[gold][1];
                    GameState.hero.y = stageStarts[gold][2];
                    break;
                case 17 :
                    ScreenLayout.offsetX = mapWidth - 176 - 20;
                    isShowingHelp = true;
                    cursor2 = 7;
                    imgUiSlot = (byte) stageStarts[gold][0];
                    GameState.hero.facing = (byte) (imgUiSlot < 2 ? imgUiSlot : imgUiSlot - 2);
                    GameState.hero.x = stageStarts[gold][1];
                    GameState.hero.y = stageStarts[gold][2];
                    break;
                case 4 :
                    isShowingHelp = true;
                    cursor2 = 0;
                    break;
                case 11 :
                    isShowingHelp = true;
                    cursor2 = 4;
                    break;
                case 22 :
                    isShowingHelp = true;
                    cursor2 = 8;
                    break;
                case 34 :
                    isShowingHelp = true;
                    cursor2 = 10;
                    break;
                case 48 :
                    if (!canMoveDown) {
                        isShowingHelp = true;
                        cursor2 = 13;
                    }
                    break;
                case 56 :
                    isShowingHelp = true;
                    cursor2 = 14;
                    break;
                case 37 :
                    if (!collected) {
                        isShowingHelp = true;
                        cursor2 = 11;
                    }
                    break;
                case 43 :
                    // The first visit shows page 15 once and marks it shown in isInvincible; later
                    // visits show page 16 only when difficulty is 7.
                    if (!isInvincible) {
                        cursor2 = 15;
                        isShowingHelp = true;
                        isInvincible = true;
                    } else if (difficulty == 7) {
                        cursor2 = 16;
                        isShowingHelp = true;
                    }
                    break;
            }
            lastSlot = musicOn;
            // These four stages set their own start position above, so regionIndex is not taken
            // for them.
            if (gold != 5 && gold != 6 && gold != 17 && gold != 29) {
                gemIndex = (short) GameState.regionIndex();
            }
            // Order matters: if lastSlot equals musicOn, the later write of 2 wins.
            cacheBytes[lastSlot] = (byte) 1;
            cacheBytes[musicOn] = (byte) 2;
            int unusedIndex = 0;
            if (gold == 81) {
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("debug==").append(i).append("  ").append(e).toString());
        }
        // Runs even when an exception was caught above, so the hero always leaves setup in state
        // 2.
        GameState.hero.setState(2);
    }

    public static void drawScene(Graphics canvas) {
        int diff;
        Draw.fillRect(canvas, 3355443, 0, 0, 176, 208);
        if (nextState == 40) {
            return;
        }
        actorManager.render(canvas);
        if (gold == 24) {
            // rising water: pushes the hero up and hurts him while he touches it
            if (canMoveLeft && currentState == 41) {
                enemyTotal += 2;
                // The water height is capped so at least 140 px of map stay above the surface.
                if (mapHeight - enemyTotal < 140) {
                    enemyTotal = mapHeight - 140;
                }
                // The hero's middle (y minus half his height) is below the surface, so he is
                // pushed up to 1 px above it.
                if (mapHeight - enemyTotal < GameState.hero.y - (GameState.hero.height >> 1)) {
                    isDemoMode = true;
                    GameState.hero.y = mapHeight - enemyTotal + (GameState.hero.height >> 1) + 1;
                    // hurtTimer limits damage to 20 points, at most once every 20 frames while he
                    // stays in the water.
                    if (GameState.hero.hurtTimer <= 0) {
                        GameState.hero.hurtTimer = 20;
                        actorManager.spawn(actorManager.effects, 400, 7, GameState.hero.facing, GameState.hero.x, GameState.hero.y - (GameState.hero.height >> 1));
                        actorManager.spawn(actorManager.effects, 400, 8, GameState.hero.facing, GameState.hero.x, GameState.hero.y - (GameState.hero.height >> 1));
                        actorManager.spawn(actorManager.effects, 400, 4, GameState.hero.facing, GameState.hero.x, GameState.hero.y - (GameState.hero.height >> 1));
                        actorManager.spawn(actorManager.effects, 400, 5, GameState.hero.facing, GameState.hero.x, GameState.hero.y - (GameState.hero.height >> 1));
                        if (!active) {
                            // State 6 when health is already 0 or less, otherwise state 5; health
                            // is lowered only afterwards.
                            GameState.hero.setState(GameState.hero.stats[0] <= 0 ? 6 : 5);
                        }
                        if (nextState != 45) {
                            actorManager.showDamage(GameState.hero.x, GameState.hero.y - GameState.hero.height, 20, (short) 0);
                        }
                        GameState.hero.stats[0] -= 20;
                    }
                } else {
                    isDemoMode = false;
                }
                canvas.setColor(2383888);
                canvas.setClip(0, 0, 176, 208);
                canvas.fillRect(0 - ScreenLayout.offsetX, mapHeight - enemyTotal - ScreenLayout.offsetY + 8, mapWidth, enemyTotal);
                // The water rises 2 per frame, so these exact values (8 and 40) fire only once
                // each while it rises.
                if (enemyTotal == 8) {
                    actorManager.showMessage(GameState.message(-2));
                }
                if (enemyTotal == 40) {
                    for (diff = 0; diff < GameState.actors.length; diff++) {
                        if (GameState.actors[diff].typeId == 216) {
                            GameState.actors[diff].setState(1);
                        }
                        if (GameState.actors[diff].typeId == 226) {
                            GameState.actors[diff].setState(1);
                        }
                        if (GameState.actors[diff].typeId == 228) {
                            GameState.actors[diff].setState(1);
                        }
                        if (GameState.actors[diff].typeId == 229) {
                            GameState.actors[diff].setState(1);
                        }
                    }
                }
            }
        }
        if (!active && nextState != 45 && !autoMode) {
            int i = Images.sprites[ImageIds.hudPanel].getHeight();
            int index = 208 - i;
            Draw.drawRegion(canvas, Images.sprites[ImageIds.skillIcons], 105, index + 21, toDisplaySlot(flags[0]) * 15, 0, 15, 15);
            Draw.drawRegion(canvas, Images.sprites[ImageIds.skillIcons], 149, index + 21, toDisplaySlot(flags[1]) * 15, 0, 15, 15);
            Draw.drawRegion(canvas, Images.sprites[ImageIds.skillIcons], 127, index + 21, toDisplaySlot(flags[2]) * 15, 0, 15, 15);
            canvas.setClip(0, 0, 176, 208);
            for (diff = 0; diff < flags.length; diff++) {
                int xx;
                if (diff > 0) {
                    // Slots 1 and 2 are drawn in reverse order, so flags[1] sits at x 148 and
                    // flags[2] at x 126, matching the icon positions above.
                    xx = 105 + ((3 - diff) * 22) - 1;
                } else {
                    xx = 105 + (diff * 22) - 1;
                }
                if (unlocked[toLogicalSlot(flags[diff])]) {
                    canvas.setColor(12170157);
                    // The cooldown cover shrinks from 16 px as fatigue grows, e.g. fatigue 300 of
                    // speed 600 gives 8 px. A speed of 0 would divide by zero.
                    canvas.fillRect(xx, (index + 21) - ((fatigue[toLogicalSlot(flags[diff])] << 4) / enemySpeeds[toLogicalSlot(flags[diff])]) + 16, 16, 16);
                } else {
                    canvas.setColor(0);
                    canvas.fillRect(xx, index + 21, 16, 16);
                }
            }
            Draw.drawRegion(canvas, Images.sprites[ImageIds.hudPanel], 0, index, 0, 0, 176, i);
            Draw.drawNumber(canvas, Images.sprites[ImageIds.digits], GameState.hero.level, 1, 29, index + 36, 4, 5);
            Draw.drawNumber(canvas, Images.sprites[ImageIds.digits], 0, 2, 121, index + 37, 4, 5);
            Draw.drawNumber(canvas, Images.sprites[ImageIds.digits], 7, 2, 142, index + 37, 4, 5);
            Draw.drawNumber(canvas, Images.sprites[ImageIds.digits], 9, 2, 155, index + 37, 4, 5);
            if (countdown > 0) {
                countdown--;
                if (bonusTime < 990) {
                    int i2 = bonusTime + 1;
                    bonusTime = (short) i2;
                    if (i2 == 990) {
                        actorManager.showMessage(GameState.message(-7));
                    }
                }
                elapsed++;
                cursorStep++;
                // Every 50 ticks of the countdown (50, 100, ...) a dialog opens and the next state
                // becomes 50.
                if (cursorStep >= 50 && cursorStep % 50 == 0) {
                    nextState = 50;
                    open(3, null, 160, 180);
                }
            }
            Draw.drawRegion(canvas, Images.sprites[ImageIds.coinIcon], 116, 10, 0, 0, 20, 20);
            canvas.setClip(116, 10, 50, 50);
            canvas.setColor(16547328);
            canvas.setFont(hudFont);
            canvas.drawString(new StringBuffer().append("x").append(bonusTime).toString(), 141, 10 + ((20 - hudFont.getHeight()) >> 1), 0);
            canvas.setClip(0, 0, 176, 208);
            // one bar per current/maximum pair of the hero's stats
            int[] colors = {14024704, 58111, 8251904};
            // stats holds pairs of current and maximum values; a pair whose maximum is 0 or less
            // is skipped, which also avoids dividing by zero.
            for (diff = 0; diff < (GameState.hero.stats.length >> 1); diff++) {
                if (GameState.hero.stats[(diff << 1) + 1] > 0) {
                    canvas.setColor(colors[diff]);
                    // The bar width scales to 48 px, e.g. 30 of 60 gives 24 px.
                    canvas.fillRect(47, index + 17 + diff * 9, GameState.hero.stats[diff << 1] * 48 / GameState.hero.stats[(diff << 1) + 1], 5);
                }
            }
            int fillX = 5 + ((Images.sprites[ImageIds.powerFrame].getWidth() - Images.sprites[ImageIds.powerFill].getWidth()) >> 1) - 5;
            int mh = 5 + ((Images.sprites[ImageIds.powerFrame].getHeight() - Images.sprites[ImageIds.powerFill].getHeight()) >> 1);
            canvas.setClip(fillX, mh, Images.sprites[ImageIds.powerFill].getWidth(), Images.sprites[ImageIds.powerFill].getHeight());
            canvas.drawImage(Images.sprites[ImageIds.powerFill], fillX, mh, 0);
            canvas.setColor(0);
            // Covers the top of the fill in proportion to powerMeter over coinQuota (500); at 250
            // the black rectangle moves half the fill height up.
            canvas.fillRect(13, 13 - ((powerMeter * Images.sprites[ImageIds.powerFill].getHeight()) / coinQuota), Images.sprites[ImageIds.powerFill].getWidth(), Images.sprites[ImageIds.powerFill].getHeight());
            canvas.setClip(5, 5, Images.sprites[ImageIds.powerFrame].getWidth(), Images.sprites[ImageIds.powerFrame].getHeight());
            canvas.drawImage(Images.sprites[ImageIds.powerFrame], 5, 5, 0);
            canvas.setColor(16547328);
            canvas.setClip(5, 5, Images.sprites[ImageIds.powerFrame].getWidth() + 20, Images.sprites[ImageIds.powerFrame].getHeight() + 20);
            canvas.drawString("x ".concat(String.valueOf(String.valueOf(bonusLevels))), Images.sprites[ImageIds.powerFrame].getWidth() - 8, Images.sprites[ImageIds.powerFrame].getHeight() - 8, 0);
            // Overflow carries into the next cycle instead of resetting to zero, and spawns a
            // reward near the top-left of the view.
            if (powerMeter > coinQuota) {
                powerMeter -= coinQuota;
                actorManager.spawn(sceneItems, 402, 1, 0, ScreenLayout.offsetX + 20, ScreenLayout.offsetY + 19);
            }
            GameState.updateActors(sceneItems);
            GameState.drawActors(canvas, sceneItems);
            if (gold >= 12 && gold <= 16 && !bonusDisabled) {
                int sw = Images.sprites[ImageIds.gaugeFrame].getWidth();
                short sh = (short) Images.sprites[ImageIds.gaugeFrame].getHeight();
                int mw = (176 - sw) >> 1;
                if (currentState == 41) {
                    bulletCount++;
                    // Stages 12..16 have a 5000-tick limit; reaching it caps the gauge and moves
                    // to state -12.
                    if (bulletCount > 5000) {
                        bulletCount = 5000;
                        nextState = -12;
                    }
                }
                Draw.drawRegion(canvas, Images.sprites[ImageIds.gaugeBack], mw + 6, 11, 0, 0, sw, sh);
                Draw.drawRegion(canvas, Images.sprites[ImageIds.gaugeFill], mw + 6, 11, 0, 0, sw, sh - ((bulletCount * sh) / 5000));
                Draw.drawRegion(canvas, Images.sprites[ImageIds.gaugeFrame], mw, 5, 0, 0, sw, sh);
            }
            // Same timed gauge for stages 35..40, with its own counter and images.
            if (gold >= 35 && gold <= 40 && !bonus2Disabled) {
                int sw = Images.sprites[ImageIds.gaugeFrame].getWidth();
                short sh = (short) Images.sprites[ImageIds.gaugeFrame].getHeight();
                int mw = (176 - sw) >> 1;
                if (currentState == 41) {
                    bossGauge++;
                    if (bossGauge > 5000) {
                        bossGauge = 5000;
                        nextState = -12;
                    }
                }
                Draw.drawRegion(canvas, Images.sprites[ImageIds.gauge2Back], mw + 6, 11, 0, 0, sw, sh);
                Draw.drawRegion(canvas, Images.sprites[ImageIds.gauge2Fill], mw + 6, 11, 0, 0, sw, sh - ((bossGauge * sh) / 5000));
                Draw.drawRegion(canvas, Images.sprites[ImageIds.gaugeFrame], mw, 5, 0, 0, sw, sh);
            }
            // Loaded lazily the first time; if loading fails, menuImage stays null and loading is
            // retried every frame.
            if (menuImage == null) {
                try {
                    menuImage = Image.createImage("/menu_ui.png");
                } catch (IOException e) {
                    IOException e2 = e;
                    e.printStackTrace();
                }
            }
            Draw.drawRegion(canvas, menuImage, 0, 181, 0, 0, 15, 27);
            Draw.drawRegion(canvas, menuImage, 161, 181, 15, 0, 15, 27);
            // use a stored potion automatically when a stat falls below the threshold
            if (GameState.hero.stats[0] > 0 && GameState.hero.stats[0] < ((GameState.hero.stats[1] * bonusStep) / 100)) {
                for (diff = 0; diff < (keyMap.length >> 1); diff++) {
                    if (keyMap[1] > 0) {
                        GameState.hero.stats[0] += GameState.hero.stats[1] / 5;
                        short[] sArr = keyMap;
                        sArr[1] = (short) (sArr[1] - 1);
                        break;
                    } else if (keyMap[3] > 0) {
                        GameState.hero.stats[0] += GameState.hero.stats[1] / 2;
                        short[] sArr2 = keyMap;
                        sArr2[3] = (short) (sArr2[3] - 1);
                        break;
                    }
                }
            }
            if (GameState.hero.stats[2] < ((GameState.hero.stats[3] * bonusStep) / 100)) {
                for (diff = 0; diff < (keyMap.length >> 1); diff++) {
                    if (keyMap[5] > 0) {
                        GameState.hero.stats[2] += GameState.hero.stats[3] / 5;
                        short[] sArr3 = keyMap;
                        sArr3[5] = (short) (sArr3[5] - 1);
                        break;
                    } else if (keyMap[7] > 0) {
                        GameState.hero.stats[2] += GameState.hero.stats[3] / 2;
                        short[] sArr4 = keyMap;
                        sArr4[7] = (short) (sArr4[7] - 1);
                        break;
                    }
                }
            }
            diff = 0;
            // Regeneration per 30 frames by levelStats[4]: 0 gives 2, 1 gives 5, 2 gives 10,
            // anything else gives 0.
            switch (levelStats[4]) {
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
            enemyCount++;
            if (enemyCount == 30) {
                // At the 30th frame, each bag entry with key 6 and value 0 adds 10 to both stats
                // before the periodic gain.
                GameState.hero.stats[0] += countMatches(6, 0) * 10;
                GameState.hero.stats[2] += countMatches(6, 0) * 10;
            }
            if (enemyCount >= 30) {
                enemyCount = 0;
                GameState.hero.stats[2] += diff;
                if (GameState.hero.stats[2] > GameState.hero.stats[3]) {
                    GameState.hero.stats[2] = GameState.hero.stats[3];
                }
            }
            // Clamps both stats to their maxima after every gain this frame.
            if (GameState.hero.stats[0] > GameState.hero.stats[1]) {
                GameState.hero.stats[0] = GameState.hero.stats[1];
            }
            if (GameState.hero.stats[2] > GameState.hero.stats[3]) {
                GameState.hero.stats[2] = GameState.hero.stats[3];
            }
        }
        // two shutters sliding apart from the middle of the screen
        if (autoMode) {
            // The top shutter moves up and the bottom one moves down by 12 px per frame; once the
            // bottom one passes 208 the positions reset to 0 and 104 for the next use.
            canvas.setClip(0, marginLeft, 176, 104);
            canvas.setColor(2825229);
            canvas.fillRect(0, marginLeft, 176, 104);
            canvas.setClip(0, marginRight, 176, 104);
            canvas.setColor(2825229);
            canvas.fillRect(0, marginRight, 176, 104);
            marginLeft = (short) (marginLeft - 12);
            marginRight += 12;
            if (marginRight > 208) {
                autoMode = false;
            }
            if (!autoMode) {
                marginLeft = (short) 0;
                marginRight = (short) 104;
            }
        }
    }

    public static void resetPhysics() {
        barOffset = (short) 0;
        barVelocity = (byte) 0;
        barStopped = false;
        bagCursor = (byte) 0;
    }

    /**
     * Turns a skill id into its icon column; unknown ids fall back to column 0, the same as id 29.
     */
    private static int toDisplaySlot(int value) {
        switch (value) {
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

    public static void scrollCamera() {
        int diff;
        // shift the background layers one step per 50 pixels of camera movement
        if ((diff = ScreenLayout.offsetX - ScreenLayout.cursor) >= 50) {
            GameState.backdropX--;
            GameState.parallaxX--;
            ScreenLayout.cursor = ScreenLayout.offsetX;
        }
        if (diff <= -50) {
            GameState.backdropX++;
            GameState.parallaxX++;
            ScreenLayout.cursor = ScreenLayout.offsetX;
        }
    }

    private static void shakeView(int amount) {
        // The shake alternates 2 px up and down; after each run longer than gameMode frames the
        // strength drops by 2 until it reaches 0.
        if (gameMode > 0) {
            introStep = (byte) (introStep + 1);
            if (introStep % 2 != 0) {
                ScreenLayout.offsetY -= 2;
            } else {
                ScreenLayout.offsetY += 2;
            }
            if (introStep > gameMode) {
                gameMode = (byte) (gameMode - 2);
                if (gameMode < 0) {
                    gameMode = (byte) 0;
                }
                introStep = (byte) 0;
            }
        }
    }

    /**
     * Turns a skill id into its index in unlocked, fatigue and enemySpeeds; unknown ids give 0, so
     * they share id 29's entry.
     */
    public static int toLogicalSlot(int value) {
        switch (value) {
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

    private static void resetBounce() {
        barOffset = (short) 0;
        barVelocity = (byte) 0;
        barStopped = false;
        gemCursor = (byte) 0;
    }

    /**
     * entries holds key/amount pairs; a key of -1 marks a free slot. If no slot is free, nothing
     * is stored.
     */
    private static void addEntry(int key, short[] entries, int amount) {
        int i = 0;
        do {
            if (entries[i << 1] == (short) -1) {
                entries[i << 1] = (short) key;
                entries[(i << 1) + 1] = (short) amount;
                return;
            }
            i++;
        } while (i <= (entries.length >> 1) - 1);
    }

    // digits 0..4 of the keys that have no entry for the given category
    private static byte[] collectMissing(int category) {
        boolean find = false;
        int key = 0;
        String missing = "";
        do {
            find = true;
            for (int i = 0; i < (itemSlots.length >> 1); i++) {
                if (itemSlots[i << 1] == key && itemSlots[(i << 1) + 1] == category) {
                    find = false;
                    break;
                }
            }
            if (find) {
                missing = new StringBuffer().append(missing).append(key).toString();
            }
        } while (++key <= 4);
        if (!missing.equals("")) {
            int length = missing.length();
            byte[] index = new byte[length];
            for (int i = 0; i < length; i++) {
                index[i] = (byte) Integer.parseInt(missing.substring(i, i + 1));
            }
            return index;
        }
        return null;
    }

    private static boolean isEmpty(short[] entries) {
        for (int i = 0; i < (entries.length >> 1); i++) {
            if (entries[i << 1] != -1) {
                return false;
            }
        }
        return true;
    }

    /**
     * An existing key has its amount increased; otherwise the first free slot is claimed and
     * amount is added to whatever was stored there. If the array is full, nothing changes.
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
        for (int j = 0; j < (entries.length >> 1); j++) {
            System.out.print(new StringBuffer().append(String.valueOf(entries[j << 1])).append(" ").toString());
            System.out.println(entries[(j << 1) + 1]);
        }
    }

    /**
     * Counts bag pairs that match both key and value. Assumes bagItems holds at least one pair.
     */
    public static int countMatches(int key, int value) {
        int i = 0;
        int count = 0;
        do {
            if (key == bagItems[i << 1] && bagItems[(i << 1) + 1] == value) {
                count++;
            }
            i++;
        } while (i <= (bagItems.length >> 1) - 1);
        return count;
    }

    public static void resetMotion() {
        barOffset = (short) 0;
        barVelocity = (byte) 0;
        barStopped = false;
    }

    // falls toward max and bounces back with half the speed until it rests
    public static void updateBounce(int max) {
        if (!barStopped) {
            barVelocity += (byte) 6;
        }
        barOffset = (short) (barOffset + barVelocity);
        if (barOffset > max) {
            barOffset = (short) max;
            if (barVelocity - (barVelocity / 2) < 0) {
                barVelocity = (byte) 0;
                barStopped = true;
                return;
            }
            barVelocity = (byte) (-Math.abs(barVelocity - (barVelocity / 2)));
        }
    }
}
