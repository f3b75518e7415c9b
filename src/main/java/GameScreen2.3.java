import javax.microedition.lcdui.Graphics;

/**
 * Screen-state painter for a 176x208 canvas; paint draws whichever panel currentState selects and
 * always ends by resetting the clip and flushing Draw.
 */
public final class GameScreen2 implements GameConstants {
    static boolean active;
    protected static int currentState;
    protected static int nextState;
    private static int pendingAction;
    public static short stageId = 55;
    public static short gemIndex;
    public static boolean shown;
    private static int lastPicked;
    private static int bestScore;
    private static int pickPhase;
    private static int frameCounter;
    private static boolean isDirty;
    private static short bonusTime = 0;
    public static short[] levelProgress = new short[5];
    public static short[] levelStats;
    public static byte[] flags;
    public static boolean[] unlocked;
    private static short[] bagItems;
    private static int animFrame;
    public static int attackStat;
    public static int defenseStat;
    public static int bonusTier;
    public static int elapsed;
    public static long playTime;
    private static String playTimeText;
    public static GameState actorManager;
    private static byte revealCount;
    private static byte gearLevel;
    private static boolean isBossAlive;
    private static int fadeTarget;
    private static int messageX;
    private static int messageY;
    private static byte cameraMode;
    public static byte itemChoice;
    private static String[] menuItems;
    private static byte bagCursor;
    private static byte[] animFrames;
    private static PopupPanel actorPanel;
    private static byte gemCursor;
    private static byte[] gemTypes;
    private static short barOffset;
    private static byte rowHeight;
    private static int audioHandle;
    private static boolean doneFlag;
    private static int animFrame2;
    private static byte errorCode;

    /**
     * Dispatches on currentState; unknown states draw nothing but still reset the clip and flush.
     */
    public static void paint(Graphics g) {
        switch (currentState) {
            case 3:
                drawScreen(g);
                break;
            case 4: {
                drawScene(g);
                // Frame height is 25 per option while rows are spaced 20, so the frame is taller
                // than the list; each is centred on 208 separately. With 3 options the frame
                // starts at (208-75)>>1 = 66 and the rows at (208-60)>>1 = 74.
                Draw.drawFrame(g, 18, (208 - (gemTypes.length * 25)) >> 1, 140, gemTypes.length * 25, 2, 0, 2236979, 3355443);
                int oy = (208 - (gemTypes.length * 20)) >> 1;
                g.setColor(5592371);
                // Highlight bar sits under the row at gemCursor, so gemCursor must stay within
                // 0..gemTypes.length-1 to land on a row.
                g.fillRect(20, (gemCursor * 20) + oy, 136, g.getFont().getHeight());
                for (int i = 0; i < gemTypes.length; i++) {
                    Draw.drawShadowText(g, GameData.optionLabels[gemTypes[i]], 88, (i * 20) + oy, 17, gemCursor == i ? 16777215 : 11184810, 3355443);
                }
                break;
            }
            case 9: {
                Draw.fillRect(g, 13414261, 0, 0, 176, 208);
                Draw.drawShadowText(g, "Nhân vật", 88, 5, 17, 3547921, 8482879);
                g.setColor(7820845);
                GameScreen.mainDialog.paint(g, 1);
                int y = GameScreen.mainDialog.findLine("Kỹ năng:  ");
                int lv = GameScreen.mainDialog.findLine(" Số lượng lỗ:  ");
                // Icons are drawn only when the skill line is on screen between 15 and 176;
                // findLine results outside that band skip the icons.
                if (y > 15 && y < 176) {
                    // unlocked is indexed by the logical slot and the sprite sheet by the display
                    // slot, so one flag value maps through both helpers; icons are 15 px wide
                    // cells in the sheet.
                    if (unlocked[toLogicalSlot(flags[0])]) {
                        Draw.drawImageRegion(g, Images.sprites[GameScreen.spriteIdN], 50, y, toDisplaySlot(flags[0]) * 15, 0, 15, 15);
                    }
                    if (unlocked[toLogicalSlot(flags[1])]) {
                        Draw.drawImageRegion(g, Images.sprites[GameScreen.spriteIdN], 80, y, toDisplaySlot(flags[1]) * 15, 0, 15, 15);
                    }
                    if (unlocked[toLogicalSlot(flags[2])]) {
                        Draw.drawImageRegion(g, Images.sprites[GameScreen.spriteIdN], 65, y, toDisplaySlot(flags[2]) * 15, 0, 15, 15);
                    }
                }
                if (lv > 15 && lv < 176) {
                    g.setClip(0, 0, 176, 208);
                    // Sprite x offsets per item type, in 16 px columns; bagItems values must index
                    // this 7 entry table.
                    int[] a = {(3 * 16), 64, (2 * 16), 0, 80, (1 * 16), 96};
                    int i4 = 0;
                    while (i4 < 5) {
                        // levelStats[8] is the count of filled boxes out of five; higher values
                        // simply fill all five.
                        if (i4 < levelStats[8]) {
                            g.fillRect((i4 * 20) + 10, lv + 25, 15, 15);
                        } else {
                            g.drawRect((i4 * 20) + 10, lv + 25, 15, 15);
                        }
                        i4++;
                    }
                    int i5 = 0;
                    // bagItems holds pairs of (type, count), hence the step of 2 and column i5/2;
                    // the length must be even or bagItems[i5 + 1] goes out of bounds. A type of -1
                    // marks an empty pair.
                    while (i5 < bagItems.length) {
                        if (bagItems[i5] != -1) {
                            Draw.drawImageRegion(g, Images.sprites[GameScreen.spriteIdP], (i5 / 2 * 20) + 10, lv + 25, a[bagItems[i5]], 0, 16, 15);
                            // Draws count + 1 pips, stepping 7 px to the left for each; a count of
                            // 0 still shows one pip.
                            for (int i = 0; i <= bagItems[i5 + 1]; i++) {
                                Draw.drawImageRegion(g, Images.sprites[GameScreen.spriteIdO], -5 + (i5 / 2 * 20) + 12 - (i * 7), lv + 25 + 15, 0, 0, 7, 6);
                            }
                        }
                        i5 += 2;
                    }
                }
                break;
            }
            case 10:
                Draw.fillRect(g, 13414261, 0, 0, 176, 208);
                g.setFont(GameConstants.FONT_TEXT);
                g.setClip(0, 0, 176, 208);
                g.setColor(7820845);
                for (int i6 = 0; i6 < GameData.attributeNames.length; i6++) {
                    Draw.drawShadowText(g, GameData.attributeNames[i6], 20, (i6 * (rowHeight + 12)) + 5, 0, 3547921, 8482879);
                    // levelStats holds pairs per attribute: even index is the level (shown
                    // 1-based), odd index is the amount needed for the next level.
                    g.drawString("Đẳng cấp" + (levelStats[i6 << 1] + 1), 96, (i6 * (rowHeight + 12)) + 5, 0);
                    if (i6 < GameData.attributeNames.length - 1) {
                        g.setColor(255);
                        g.drawRect(20, ((i6 * (rowHeight + 12)) + 5) + rowHeight, 116, 5);
                        g.setColor(16711680);
                        // Bar width is progress scaled to 114 px; for progress 57 of 114 that is
                        // 57 px. A zero in levelStats[(i6 << 1) + 1] throws ArithmeticException.
                        g.fillRect(21, ((i6 * (rowHeight + 12)) + 6) + rowHeight, ((levelProgress[i6] * 114) / levelStats[(i6 << 1) + 1]), 4);
                    }
                    g.setColor(7820845);
                    // The five box row is redrawn on every attribute pass at the same spot below
                    // the last attribute, so it lands in the same place each time.
                    for (int i7 = 0; i7 < 5; i7++) {
                        if (i7 < levelStats[8]) {
                            g.fillRect((i7 * 20) + 20, ((GameData.attributeNames.length - 1) * (rowHeight + 12)) + 5 + rowHeight, 15, 15);
                        } else {
                            g.drawRect((i7 * 20) + 20, ((GameData.attributeNames.length - 1) * (rowHeight + 12)) + 5 + rowHeight, 15, 15);
                        }
                    }
                }
                // While fewer than five boxes are filled, the next box fills from the bottom in
                // proportion levelProgress[4]/levelStats[9]; 5 of 10 gives a 7 px fill.
                // levelStats[9] must not be zero.
                if (levelStats[8] < 5) {
                    g.fillRect((levelStats[8] * 20) + 20, (((GameData.attributeNames.length - 1) * (rowHeight + 12)) + 20 + rowHeight) - ((levelProgress[4] * 15) / levelStats[9]), 15, (levelProgress[4] * 15) / levelStats[9]);
                }
                g.setColor(16711935);
                animFrame2++;
                // The modulo keeps animFrame2 in 0..3, so the arrow jitters by up to 3 px to the
                // right; the check after it can never fire.
                animFrame2 %= 4;
                if (animFrame2 > 4) {
                    animFrame2 = 0;
                }
                // Cursor arrow beside the selected row
                g.fillTriangle(146 + animFrame2, 7 + rowHeight + (audioHandle * (rowHeight + 12)), 161 + animFrame2, 2 + rowHeight + (audioHandle * (rowHeight + 12)), 161 + animFrame2, 12 + rowHeight + (audioHandle * (rowHeight + 12)));
                if (doneFlag) {
                    Draw.drawFrame(g, 3, 39, 170, 130, 2, 0, 2236979, 3355443);
                    GameScreen.mainDialog.paint(g, 1);
                }
                GameScreen.drawSoftKeys(g, GameConstants.FONT_TEXT, 7820845, "", "trở về");
                break;
            case 11:
                drawMap(g);
                break;
            case 40:
                if (animFrame != 0) {
                    Draw.fillRect(g, 0, 0, 0, 176, 208);
                    // Progress bar max is totalSteps + 5, so animFrame runs up to that many steps;
                    // at animFrame 0 the screen is left undrawn.
                    Draw.drawProgressBar(g, 34, 158, 108, 5, 0, 16777215, 16711680, animFrame, actorManager.totalSteps + 5);
                    g.setColor(16777215);
                    for (int i2 = 0; i2 < menuItems.length; i2++) {
                        g.drawString(menuItems[i2], 88, ((g.getFont().getHeight() + 3) * i2) + 60, 17);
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
                g.setFont(GameConstants.FONT_TEXT);
                g.setColor(3822156);
                g.setClip(0, 0, 176, 208);
                g.fillRect(12, ((59 + (errorCode * 25)) - 3), 152, g.getFont().getHeight() + 6);
                g.setColor(16777215);
                g.drawString("phục sinh tại chỗ", 88, 59, 17);
                g.drawString("quay lại mục chính", 88, 84, 17);
                break;
            case 45:
                actorPanel.paint(g);
                break;
            case 47:
                drawScene(g);
                Draw.drawFrame(g, 3, 39, 170, 130, 2, 0, 2236979, 3355443);
                GameScreen.mainDialog.paint(g, 1);
                break;
            case 50: {
                // Backdrop depends on cameraMode. Case 0 and 2 fall through into case 3, so the
                // scene or shop can be drawn a second time on top.
                switch (cameraMode) {
                    case 0:
                    case 2:
                        if (pendingAction != 51) {
                            drawScene(g);
                        }
                    case 3:
                        if (pendingAction == -18) {
                            drawShop(g);
                        } else {
                            drawScene(g);
                        }
                        break;
                    case 1:
                        Draw.fillRect(g, 0, 0, 0, 176, 208);
                        break;
                }
                g.setClip(0, 0, 176, 208);
                // Centres the message box; a 120x100 box sits at x 28, y 54.
                int x = (176 - messageX) >> 1;
                int y2 = (208 - messageY) >> 1;
                Draw.drawFrame(g, x, y2, messageX, messageY, 2, 0, 2236979, 3355443);
                // Every branch here resets and flushes and returns, skipping the shared tail after
                // the outer switch.
                switch (cameraMode) {
                    case 0:
                    case 1:
                        GameScreen.mainDialog.paint(g, 1);
                        Draw.resetClip();
                        Draw.flush();
                        return;
                    case 2:
                        g.setClip(x, y2, messageX, messageY);
                        g.setColor(16777215);
                        g.setFont(GameConstants.FONT_TEXT);
                        g.drawString(new StringBuffer().append("nhân vật năng cấp ").append(GameState.player.level).toString(), 88, y2 + 5, 17);
                        g.drawString(" đến cấp ", 88, y2 + 25, 17);
                        g.drawString("Mạng giới hạn  +  20", 88, y2 + 45, 17);
                        g.drawString("Năng lượng giới hạn  +  8", 88, y2 + 65, 17);
                        g.drawString("Cung kích giới hạn  +  10", 88, y2 + 85, 17);
                        g.drawString("Công kích giới hạn  +  4", 88, y2 + 105, 17);
                        g.drawString("xác nhận", x + 10, (y2 + messageY) - g.getFont().getHeight() - 3, 0);
                        Draw.resetClip();
                        Draw.flush();
                        return;
                    case 3:
                        g.setFont(GameConstants.FONT_TEXT);
                        g.setClip(x, y2 - 10, messageX, messageY + 20);
                        g.setColor(3822156);
                        // Highlight moves in 25 px steps, matching the three reward rows at +65,
                        // +90 and +115, so itemChoice is 0..2.
                        g.fillRect(x + 4, (((y2 - 10) + 65) + (itemChoice * 25)) - 3, messageX - 8, g.getFont().getHeight() + 6);
                        g.setColor(16777215);
                        g.drawString(new StringBuffer("Số vàng đạt được:").append(bonusTime).toString(), 88, (y2 - 10) + 15, 17);
                        g.drawString("bình máu siêu cấp x  3", 88, (y2 - 10) + 65, 17);
                        g.drawString("bình chân khí siêu cấp x  3", 88, (y2 - 10) + 90, 17);
                        g.drawString("mạng giới hạn + 20", 88, (y2 - 10) + 115, 17);
                        g.drawString("xác nhận", x + 10, (y2 + messageY) - g.getFont().getHeight() - 3, 0);
                        g.drawString("hủy bỏ", (x + messageX) - g.getFont().stringWidth("hủy bỏ") - 10, (y2 + messageY) - g.getFont().getHeight() - 3, 0);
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
                g.setFont(GameConstants.FONT_TEXT);
                g.setColor(7101498);
                // Rank score from completion percentage, bonus tier, stats and remaining time
                int c = elapsed * 100 / GameConstants.STAGE_GOALS[gemIndex];
                int a = 0;
                // Band edges leave gaps: 0, 60, 79, 80, 99 and values over 100 add nothing.
                if (c >= 1 && c <= 39) {
                    a = 0 + 1;
                }
                if (c >= 40 && c <= 59) {
                    a += 2;
                }
                if (c > 60 && c < 79) {
                    a += 4;
                }
                if (c > 80 && c < 99) {
                    a += 6;
                }
                if (c == 100) {
                    a += 10;
                }
                if (bonusTier == 1) {
                    a += 2;
                }
                if (bonusTier == 2) {
                    a += 5;
                }
                if (bonusTier == 3) {
                    a += 10;
                }
                if (bonusTier == 4) {
                    a += 20;
                }
                // Attack adds twice its value, capped at 30; defence likewise capped at 20.
                if (attackStat << 1 > 30) {
                    a += 30;
                } else {
                    a += attackStat << 1;
                }
                if (defenseStat << 1 > 20) {
                    a += 20;
                } else {
                    a += defenseStat << 1;
                }
                // Time bonus is 3 points per full 10 units under 480, capped at 30; 400 gives 24.
                // Above 480 it becomes negative and lowers the score.
                if (((480L - playTime) / 10L) * 3L > 30L) {
                    a += 30;
                } else {
                    a = (int) (a + (((480L - playTime) / 10L) * 3L));
                }
                // Rank thresholds; a score of 41 or a negative score matches none and keeps the
                // previous gearLevel.
                if (a >= 0 && a <= 40) {
                    gearLevel = 0;
                }
                if (a > 41 && a <= 65) {
                    gearLevel = 1;
                }
                if (a >= 66 && a <= 85) {
                    gearLevel = 2;
                }
                if (a >= 86 && a <= 100) {
                    gearLevel = 3;
                }
                if (a >= 101) {
                    gearLevel = 4;
                }
                Draw.drawShadowText(g, new StringBuffer(String.valueOf(GameData.stageTitles[gemIndex << 1])).append(" ").append(GameData.stageTitles[(gemIndex << 1) + 1]).toString(), 88, 20, 17, 5718317, 11834211);
                // Once barOffset reaches 208, one more result row is revealed per frame, clamped
                // to the label count.
                if (barOffset >= 208 && ++revealCount > GameData.resultLabels.length) {
                    revealCount = (byte) GameData.resultLabels.length;
                }
                String[] names = {"Bình thường", "Vững chắc", "Bá khí", "Thần thoại", "Nghịch thiên"};
                // The rank is written every frame, but save runs only the first time, guarded by
                // debugMode.
                GameScreen.scores[gemIndex] = gearLevel;
                GameScreen.scoreRows[gemIndex] = names[gearLevel];
                if (!GameScreen.debugMode) {
                    GameScreen.debugMode = true;
                    save();
                }
                for (int i3 = 0; i3 < revealCount; i3++) {
                    if (i3 == GameData.resultLabels.length - 1) {
                        g.drawString(new StringBuffer().append(GameData.resultLabels[i3]).append(" ").append(names[gearLevel]).toString(), 10, 40 + (i3 * rowHeight), 0);
                    } else {
                        g.drawString(GameData.resultLabels[i3], 10, 40 + (i3 * rowHeight), 0);
                    }
                    switch (i3) {
                        case 0:
                            g.drawString(new StringBuffer().append(playTimeText).toString(), 130, 40 + (i3 * rowHeight), 0);
                            break;
                        case 1:
                            g.drawString(new StringBuffer().append(attackStat).toString(), 130, 40 + (i3 * rowHeight), 0);
                            break;
                        case 2:
                            g.drawString(new StringBuffer().append(defenseStat).toString(), 130, 40 + (i3 * rowHeight), 0);
                            break;
                        case 3:
                            g.drawString(new StringBuffer().append(bonusTier).toString(), 130, 40 + (i3 * rowHeight), 0);
                            break;
                        case 4:
                            g.drawString(new StringBuffer().append(elapsed).toString(), 130, 40 + (i3 * rowHeight), 0);
                            break;
                    }
                }
                // isDirty makes the rank bonus add to bestScore only once per result screen; rank
                // 0 adds nothing.
                if (!isDirty) {
                    isDirty = true;
                    switch (gearLevel) {
                        case 1:
                            bestScore++;
                            break;
                        case 2:
                            bestScore += 3;
                            break;
                        case 3:
                            bestScore += 6;
                            break;
                        case 4:
                            bestScore += 10;
                            break;
                    }
                }
                // Prompts and soft keys appear only after 30 frames; the counter then sticks at
                // 31.
                frameCounter++;
                if (frameCounter > 30) {
                    frameCounter = 31;
                    if (bestScore > lastPicked) {
                        // pickPhase 0 configures the dialog once; later frames only paint it.
                        if (pickPhase == 0) {
                            pickPhase = 1;
                            GameScreen.mainDialog.configure(4, null, 0, null, null, 16777215, 0, new StringBuffer("Tích điểm hiện tại:").append(bestScore).toString(), 16777215, "trở về", "Tải lên", 16777215, null, GameConstants.FONT_TEXT, 145, 95);
                        }
                        if (pickPhase == 1) {
                            Draw.drawFrame(g, 13, 54, 150, 100, 2, 0, 2236979, 3355443);
                            GameScreen.mainDialog.paint(g, 1);
                        }
                    }
                    if (isBossAlive) {
                        Draw.drawFrame(g, 8, 24, 160, 160, 2, 0, 2236979, 3355443);
                        GameScreen.mainDialog.paint(g, 1);
                    }
                    GameScreen.drawSoftKeys(g, GameConstants.FONT_TEXT, 0, "xác nhận", "");
                }
                break;
            }
            case 52:
                Draw.fillRect(g, 0, 0, 0, 176, 208);
                // Fades the text from black to white in steps of 5, about 52 frames; on passing
                // 255 it moves to stageId 6 and next state 40.
                fadeTarget += 5;
                if (fadeTarget > 255) {
                    fadeTarget = 0;
                    stageId = 6;
                    nextState = 40;
                }
                g.setColor(fadeTarget, fadeTarget, fadeTarget);
                g.drawString("5 năm sau...", 88, 104, 17);
                break;
            case -18:
                drawShop(g);
                break;
            case -17:
                g.setColor(16777215);
                g.setFont(GameConstants.FONT_TEXT);
                // A y of -17 puts the first line above the top edge of the canvas.
                g.drawString("Thu được phần thưởng", 88, -17, 17);
                g.drawString("Kinh nghiệm   1000", 88, 13, 17);
                g.drawString("Linh hồn   200", 88, 43, 17);
                g.drawString("năng lượng ngọc thạch cấp 1", 88, 73, 17);
                g.drawString("ấn phím 0", 88, 113, 17);
                break;
            case -16:
                drawScene(g);
                Draw.drawFrame(g, 13, 74, 150, 60, 2, 0, 2236979, 3355443);
                GameScreen.mainDialog.paint(g, 1);
                break;
            case -12:
                drawScene(g);
                g.setFont(GameConstants.FONT_TITLE);
                Draw.drawShadowText(g, "Game không thành công", 88, (208 - g.getFont().getHeight()) >> 1, 17, 16711680, 4456448);
                break;
            case -11:
                drawScene(g);
                Draw.drawFrame(g, 8, 39, 160, 130, 2, 0, 2236979, 3355443);
                GameScreen.mainDialog.paint(g, 1);
                break;
            case 0: {
                drawScene(g);
                Draw.drawFrame(g, 18, (208 - (animFrames.length * 25)) >> 1, 140, animFrames.length * 25, 2, 0, 2236979, 3355443);
                int oy2 = (208 - (animFrames.length * 20)) >> 1;
                g.setColor(5592371);
                g.fillRect(20, (bagCursor * 20) + oy2, 136, g.getFont().getHeight());
                for (int i9 = 0; i9 < animFrames.length; i9++) {
                    // Rows are recomputed with the same centring formula as oy2, so the highlight
                    // and the text stay aligned.
                    Draw.drawShadowText(g, GameData.mainMenuLabels[animFrames[i9]], 88, ((208 - (animFrames.length * 20)) >> 1) + i9 * 20, 17, bagCursor == i9 ? 16777215 : 11184810, 3355443);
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
}
