/**
 * Screen controller for in-game menus and play input. All state is static, so one game session
 * shares it. currentState selects the screen and nextState requests the next one.
 */
public final class GameScreen2 implements GameConstants {
    public static FrameWork frameWork;
    static boolean castFlag;
    protected static int currentState;
    protected static int nextState;
    private static int previousState;
    public static short stage = 55;
    public static short savedStage;
    public static short mapIndex;
    public static short subStage;
    public static int grabbedObject = -1;
    public static boolean inputLocked;
    public static boolean charging;
    public static int frameCounter;
    public static boolean eventFlag;
    public static int eventValue;
    public static int phase;
    public static int alpha = 255;
    public static int tutorialId = -1;
    public static int eventId = -1;
    public static short killCount;
    public static short hitCount;
    public static short gemRewardCount;
    public static short comboCount;
    private static int unlockedLevel;
    private static int reachedLevel;
    private static int unlockPromptState;
    public static int[] skillCooldowns = new int[5];
    public static byte[][][] mapLayers;
    private static short soulsPerOrb = 500;
    public static int soulOrbs;
    private static short gold = 0;
    public static short[] upgradeProgress = new short[5];
    private static byte[] upgradeMaxLevels = {9, 3, 3, 9, 5};
    public static short[] upgradeData;
    public static short[][] skillManaCosts;
    public static byte[] skillSlots;
    public static boolean[] skillUnlocked;
    private static short[] socketedGems;
    public static short[] potions;
    private static byte volumeLevel;
    public static boolean tutorialActive;
    public static byte tutorialMode;
    public static boolean hasSave;
    public static boolean atSavePoint;
    public static long playTime;
    public static long savedPlayTime;
    private static boolean bonusRoute;
    public static Actor sceneActor;
    private static String rewardText;
    private static byte rewardType;
    private static boolean rewardShown;
    private static byte shopIndex;
    private static int saveTimer;
    private static byte messageType;
    public static byte goldShopIndex;
    public static boolean dialogOpen;
    public static int souls;
    private static byte pauseMenuIndex;
    private static byte[] pauseMenuItems;
    private static byte statusMenuIndex;
    private static byte[] statusMenuItems;
    private static int mapScrollY;
    private static int mapScrollX;
    private static int mapMinY;
    private static int mapMaxY;
    static int[][][] mapRooms;
    private static int equipTab;
    private static int skillCursor;
    private static int gemCursor;
    private static int socketCursor;
    private static int itemCursor;
    private static TextBox infoBox;
    private static byte footerHeight;
    private static byte gemScroll;
    private static short[] gemInventory;
    private static int equipMode;
    private static boolean equipMessageShown;
    public static byte[] skillKeys;
    public static byte[] editedSkillKeys;
    private static int upgradeCursor;
    private static boolean messageShown;
    private static byte exitMenuIndex;

    // Handles the key input of the current screen state.
    public final void updateState(int mode) {
        dispatch: switch (currentState) {
            case -18:
                if (messageShown) {
                    if (FrameWork.keyPressed(32)) {
                        messageShown = false;
                    }
                    return;
                }
                if (FrameWork.keyPressed(256)) {
                    shopIndex = (byte) Util.cycle(shopIndex, GameText.shopNames.length - 1, 0, 1, 1, true);
                    FrameWork.dialog.setup(5, null, 0, null, null, 16777215, 0, GameText.shopDescriptions[shopIndex],
                            16777215, null, null, 16777215, null, GameConstants.font, 176, 80);
                    FrameWork.dialog.setPosition(1, 178);
                }
                if (FrameWork.keyPressed(2048)) {
                    shopIndex = (byte) Util.cycle(shopIndex, GameText.shopNames.length - 1, 0, 1, 0, true);
                    FrameWork.dialog.setup(5, null, 0, null, null, 16777215, 0, GameText.shopDescriptions[shopIndex],
                            16777215, null, null, 16777215, null, GameConstants.font, 176, 80);
                    FrameWork.dialog.setPosition(1, 178);
                }
                if (FrameWork.keyPressed(64)) {
                    nextState = 41;
                }
                if (FrameWork.keyPressed(32)) {
                    switch (shopIndex) {
                        case 0:
                            // Entry 0 opens the gold shop only with 50 gold or more. Otherwise it
                            // shows a notice that the next press of key 32 dismisses.
                            if (gold >= 50) {
                                nextState = 50;
                                showMessage(3, null, 160, 180);
                                return;
                            }
                            messageShown = true;
                            FrameWork.alertDialog.setup(4, null, 0, null, null, 16777215, 2,
                                    "\u0111\u00e3 \u0111\u1ee7 50 v\u00e0ng", 16777215, null, "x\u00e1c nh\u1eadn",
                                    16777215, null, GameConstants.font, 150, 110);
                            return;
                        case 1:
                            FrameWork.smsId = 2;
                            break;
                        case 2:
                            FrameWork.smsId = 3;
                            break;
                        case 3:
                            FrameWork.smsId = 4;
                            break;
                        case 4:
                            FrameWork.smsId = 5;
                            break;
                        case 5:
                            FrameWork.smsId = 6;
                            break;
                        default:
                            break;
                    }
                    // Ids 5, 6 and 8 go to payment only while not yet paid. Other ids always go to
                    // payment.
                    if (FrameWork.smsId != 5 && FrameWork.smsId != 6 && FrameWork.smsId != 8
                            || !FrameWork.billing.isPaid(FrameWork.smsId)) {
                        // Shop entry 3 is offered only below level 25. At 25 the press does
                        // nothing.
                        if (shopIndex == 3) {
                            if (Actor.player.level < 25) {
                                FrameWork.billing.pay(FrameWork.smsId, frameWork);
                                return;
                            }
                            break;
                        }
                        System.out.println(new StringBuffer("FrameWork.smsID==").append(FrameWork.smsId).toString());
                        FrameWork.billing.pay(FrameWork.smsId, frameWork);
                    }
                }
                break;
            case -17:
                if (FrameWork.keyPressed(128)) {
                    // Each press adds 1000 experience. Past the threshold the remainder carries
                    // over and 200 souls are added. The level rises only below 25, but the souls
                    // are added at 25 too.
                    Actor.player.stats[4] += 1000;
                    if (Actor.player.stats[4] >= Actor.player.stats[5]) {
                        Actor.player.stats[4] = (short) (Actor.player.stats[4] - Actor.player.stats[5]);
                        if (Actor.player.level < 25) {
                            Actor.player.level++;
                            nextState = 50;
                            showMessage(2, null, 166, 166);
                        }
                        souls += 200;
                    }
                }
                FrameWork.clearKeys();
                return;
            case -16:
                // The completion text appears on the 20th frame. The screen returns to play once
                // the timer passes 25.
                if (++saveTimer == 20) {
                    FrameWork.dialog.setMessage("l\u01b0u tr\u1eef ho\u00e0n t\u1ea5t");
                }
                if (saveTimer > 25) {
                    saveTimer = 0;
                    nextState = 41;
                    return;
                }
                break;
            case -12:
                return;
            case -11:
                if (FrameWork.keyPressed(32)) {
                    // Records the stage and play time as the save point before writing. State -16
                    // then shows the progress.
                    sceneActor.recordStage(stage);
                    hasSave = true;
                    savedStage = stage;
                    savedPlayTime = playTime;
                    nextState = -16;
                    saveGame();
                    FrameWork.dialog.setup(4, null, 0, null, null, 16777215, 2, "l\u01b0u tr\u1eef...", 16777215,
                            null, null, 16777215, null, GameConstants.font, 150, 60);
                }
                if (FrameWork.keyPressed(64)) {
                    nextState = 41;
                }
                FrameWork.clearKeys();
                return;
            case 0:
                if (FrameWork.keyPressed(256)) {
                    pauseMenuIndex = (byte) Util.cycle(pauseMenuIndex, pauseMenuItems.length - 1, 0, 1, 1, true);
                }
                if (FrameWork.keyPressed(2048)) {
                    pauseMenuIndex = (byte) Util.cycle(pauseMenuIndex, pauseMenuItems.length - 1, 0, 1, 0, true);
                }
                if (FrameWork.keyPressed(64) || FrameWork.keyPressed(32)) {
                    nextState = 41;
                }
                if (FrameWork.keyPressed(128)) {
                    // Pause entries 2 and 4 set FrameWork.state rather than nextState, which
                    // leaves this screen's own state handling.
                    switch (pauseMenuItems[pauseMenuIndex]) {
                        case 0:
                            nextState = -18;
                            break;
                        case 1:
                            nextState = 41;
                            break;
                        case 2:
                            FrameWork.state = -16;
                            break;
                        case 4:
                            FrameWork.state = 5;
                            break;
                        case 5:
                            nextState = 6;
                            break;
                        default:
                            break;
                    }
                }
                FrameWork.clearKeys();
                return;
            case 3:
                {
                    if (equipMessageShown) {
                        if (FrameWork.keyPressed(32)) {
                            FrameWork.clearKeys();
                            equipMessageShown = false;
                        }
                        break;
                    }
                    if (FrameWork.keyPressed(64)) {
                        switch (equipMode) {
                            case 0:
                                nextState = 4;
                                resetMenu();
                                break;
                            case 1:
                                equipMode = 0;
                                skillCursor = 0;
                                infoBox.setText(" ");
                                break;
                            case 2:
                                gemScroll = 0;
                                socketCursor = 0;
                                gemCursor = 0;
                                equipMode = 0;
                                infoBox.setText(" ");
                                break;
                            case 3:
                                equipMode = 2;
                                break;
                            case 4:
                                equipMode = 0;
                                infoBox.setText(" ");
                                break;
                            case 5:
                                equipMode = 0;
                                // Cancelling key editing restores the working copy from the saved
                                // bindings.
                                System.arraycopy(skillKeys, 0, editedSkillKeys, 0, skillKeys.length);
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    if (FrameWork.keyPressed(1024)) {
                        switch (equipMode) {
                            case 0:
                                {
                                    // Tabs wrap over 0..2. Entering tab 2 resets the item cursor.
                                    int next;
                                    if (equipTab == 2) {
                                        next = 0;
                                    } else {
                                        next = equipTab + 1;
                                        equipTab = next;
                                    }
                                    equipTab = next;
                                    if (next == 2) {
                                        itemCursor = 0;
                                        break dispatch;
                                    }
                                    break;
                                }
                            case 2:
                                // The next entry is -1 when the cursor is already on the last gem,
                                // so right-moves stop there.
                                if (gemCursor + 1 << 1 < gemInventory.length && gemInventory[gemCursor + 1 << 1] == -1) {
                                    break;
                                }
                                gemCursor = gemCursor >= gemInventory.length / 2 - 1 ? gemInventory.length / 2 - 1
                                        : ++gemCursor;
                                // A gem's description index is type * 3 + tier. For example, type
                                // 2 tier 1 gives 7.
                                infoBox.setText(GameText.gemDescriptions[gemInventory[gemCursor << 1] * 3
                                        + gemInventory[(gemCursor << 1) + 1]]);
                                // Gems sit in two columns. gemScroll counts array entries, so
                                // gemScroll / 2 is the first visible gem. Moving past six visible
                                // gems scrolls down one row, which is 4 entries.
                                if (gemCursor <= gemInventory.length / 2 - 1 && gemCursor >= gemScroll / 2 + 6
                                        && gemCursor % 2 == 0) {
                                    gemScroll += 4;
                                    break dispatch;
                                }
                                break;
                            case 3:
                                // The socket cursor stays within the open slots, 0 to
                                // upgradeData[8] - 1.
                                socketCursor = socketCursor >= upgradeData[8] - 1 ? socketCursor : ++socketCursor;
                                break dispatch;
                            case 4:
                                // Item row 4 is the volume row. Volume moves in steps of 10 within
                                // 10..70.
                                if (itemCursor == 4 && itemCursor == 4) {
                                    if (volumeLevel >= 60) {
                                        volumeLevel = 70;
                                        break dispatch;
                                    }
                                    volumeLevel += 10;
                                    break dispatch;
                                }
                                break;
                            case 5:
                                // Cycles the key bound to the selected skill: 0, 9, 7
                                if (editedSkillKeys[skillCursor] == 0) {
                                    editedSkillKeys[skillCursor] = 9;
                                    break dispatch;
                                }
                                if (editedSkillKeys[skillCursor] == 9) {
                                    editedSkillKeys[skillCursor] = 7;
                                    break dispatch;
                                }
                                if (editedSkillKeys[skillCursor] == 7) {
                                    editedSkillKeys[skillCursor] = 0;
                                    break dispatch;
                                }
                                editedSkillKeys[skillCursor] = 0;
                                break dispatch;
                            default:
                                break dispatch;
                        }
                    } else if (FrameWork.keyPressed(512)) {
                        switch (equipMode) {
                            case 0:
                                {
                                    int next;
                                    if (equipTab == 0) {
                                        next = 2;
                                    } else {
                                        next = equipTab - 1;
                                        equipTab = next;
                                    }
                                    equipTab = next;
                                    if (next == 2) {
                                        itemCursor = 0;
                                        break dispatch;
                                    }
                                    break;
                                }
                            case 2:
                                // A left-move at the first visible gem scrolls back a row before
                                // the cursor moves.
                                if (gemCursor > 0 && gemCursor == gemScroll / 2 && gemScroll >= 4) {
                                    gemScroll -= 4;
                                }
                                gemCursor = gemCursor <= 0 ? gemCursor : --gemCursor;
                                infoBox.setText(GameText.gemDescriptions[gemInventory[gemCursor << 1] * 3
                                        + gemInventory[(gemCursor << 1) + 1]]);
                                break dispatch;
                            case 3:
                                socketCursor = socketCursor <= 0 ? socketCursor : --socketCursor;
                                break dispatch;
                            case 4:
                                if (itemCursor == 4 && itemCursor == 4) {
                                    if (volumeLevel <= 20) {
                                        volumeLevel = 10;
                                        break dispatch;
                                    }
                                    volumeLevel -= 10;
                                    break dispatch;
                                }
                                break;
                            default:
                                break dispatch;
                        }
                    } else if (FrameWork.keyPressed(2048)) {
                        switch (equipMode) {
                            case 1:
                                if (equipTab == 0) {
                                    // The skill cursor wraps over skillCount() entries.
                                    // Descriptions start at upgradeData[2] and are three entries
                                    // apart for each skill.
                                    skillCursor = skillCursor == skillCount() - 1 ? 0 : ++skillCursor;
                                    infoBox.setText(GameText.skillDescriptions[upgradeData[2] + skillCursor * 3]);
                                    break dispatch;
                                }
                                break;
                            case 2:
                                // A down-move needs both of the next two entries filled. It jumps
                                // two gems, one row, and clamps to the last gem.
                                if (gemCursor + 1 << 1 < gemInventory.length && gemInventory[gemCursor + 1 << 1] == -1
                                        || gemCursor + 2 << 1 < gemInventory.length
                                                && gemInventory[gemCursor + 2 << 1] == -1) {
                                    break;
                                }
                                if ((gemCursor += 2) >= gemInventory.length / 2) {
                                    gemCursor = gemInventory.length / 2 - 1;
                                }
                                if (gemCursor >= gemScroll / 2 + 6 && gemCursor <= gemInventory.length / 2 - 1) {
                                    gemScroll += 4;
                                }
                                infoBox.setText(GameText.gemDescriptions[gemInventory[gemCursor << 1] * 3
                                        + gemInventory[(gemCursor << 1) + 1]]);
                                break dispatch;
                            case 4:
                                {
                                    int next;
                                    // The item cursor wraps over 0..4. Rows 0..3 are potion pairs
                                    // (item id, count) and row 4 shows item description 4.
                                    if (itemCursor >= 4) {
                                        next = 0;
                                    } else {
                                        next = itemCursor + 1;
                                        itemCursor = next;
                                    }
                                    itemCursor = next;
                                    if (next < 4) {
                                        infoBox.setText(GameText.itemDescriptions[potions[itemCursor << 1]]);
                                        break dispatch;
                                    }
                                    infoBox.setText(GameText.itemDescriptions[4]);
                                    break dispatch;
                                }
                            default:
                                break dispatch;
                        }
                    } else if (FrameWork.keyPressed(256)) {
                        switch (equipMode) {
                            case 1:
                                if (equipTab == 0) {
                                    skillCursor = skillCursor == 0 ? skillCount() - 1 : --skillCursor;
                                    infoBox.setText(GameText.skillDescriptions[upgradeData[2] + skillCursor * 3]);
                                    break dispatch;
                                }
                                break;
                            case 2:
                                // An up-move scrolls back a row when the cursor is on the first
                                // visible row. It then moves two gems and clamps at 0.
                                if ((gemCursor >= 2 && gemCursor == gemScroll / 2 || gemCursor == gemScroll / 2 + 1)
                                        && gemScroll >= 4) {
                                    gemScroll -= 4;
                                }
                                if ((gemCursor -= 2) <= 0) {
                                    gemCursor = 0;
                                }
                                infoBox.setText(GameText.gemDescriptions[gemInventory[gemCursor << 1] * 3
                                        + gemInventory[(gemCursor << 1) + 1]]);
                                break dispatch;
                            case 4:
                                {
                                    int next;
                                    if (itemCursor <= 0) {
                                        next = 4;
                                    } else {
                                        next = itemCursor - 1;
                                        itemCursor = next;
                                    }
                                    itemCursor = next;
                                    if (next < 4) {
                                        infoBox.setText(GameText.itemDescriptions[potions[itemCursor << 1]]);
                                        break dispatch;
                                    }
                                    infoBox.setText(" ");
                                    break dispatch;
                                }
                            default:
                                break dispatch;
                        }
                    } else if (FrameWork.keyPressed(128)) {
                        switch (equipMode) {
                            case 0:
                                if (equipTab == 0) {
                                    skillCursor = 0;
                                    infoBox.setText(GameText.skillDescriptions[upgradeData[2]]);
                                    equipMode = 1;
                                }
                                if (equipTab == 1) {
                                    // The gem tab opens only when some gem exists, either carried
                                    // or socketed, and at least one socket is open.
                                    if (isEmpty(gemInventory) && isEmpty(socketedGems)) {
                                        equipMessageShown = true;
                                        FrameWork.dialog.setup(4, null, 0, null, null, 16777215, 2,
                                                "kh\u00f4ng c\u00f3 ng\u1ecdc th\u1ea1ch", 16777215, null,
                                                "x\u00e1c nh\u1eadn", 16777215, null, GameConstants.font, 150, 110);
                                        break dispatch;
                                    }
                                    if (upgradeData[8] == 0) {
                                        equipMessageShown = true;
                                        FrameWork.dialog.setup(4, null, 0, null, null, 16777215, 2,
                                                "m\u1edf c\u00e1c b\u00e0n ( n\u00e2ng c\u1ea5p thi\u1ebft b\u1ecb giao di\u1ec7n)",
                                                16777215, null, "x\u00e1c nh\u1eadn", 16777215, null,
                                                GameConstants.font, 150, 110);
                                        break dispatch;
                                    }
                                    if (gemCursor << 1 < gemInventory.length && gemInventory[gemCursor << 1] != -1) {
                                        infoBox.setText(GameText.gemDescriptions[gemInventory[gemCursor << 1] * 3
                                                + gemInventory[(gemCursor << 1) + 1]]);
                                    }
                                    equipMode = 2;
                                }
                                if (equipTab == 2) {
                                    itemCursor = 0;
                                    infoBox.setText(GameText.itemDescriptions[potions[itemCursor << 1]]);
                                    equipMode = 4;
                                    break dispatch;
                                }
                                break;
                            case 1:
                                equipMode = 5;
                                break dispatch;
                            case 2:
                                if (upgradeData[8] > 0) {
                                    socketCursor = 0;
                                    equipMode = 3;
                                }
                                break dispatch;
                            case 3:
                                {
                                    // Swap the selected gem into the socket and recompute the stats
                                    short oldType = socketedGems[socketCursor << 1];
                                    short oldTier = socketedGems[(socketCursor << 1) + 1];
                                    // Socketing an empty inventory entry leaves the socket as it
                                    // was, but the stats are still recomputed.
                                    if (gemInventory[gemCursor << 1] != -1) {
                                        socketedGems[socketCursor << 1] = gemInventory[gemCursor << 1];
                                        socketedGems[(socketCursor << 1) + 1] = gemInventory[(gemCursor << 1) + 1];
                                    }
                                    // Each type-0 gem adds 5, 10 or 20 percent HP by tier 0, 1 or
                                    // 2. For example, two tier-1 gems give hpBonus 20.
                                    int hpBonus = countGems(0, 0) * 5 + countGems(0, 1) * 10 + countGems(0, 2) * 20;
                                    // Current HP keeps its ratio to max HP. For example, 300 of
                                    // 600 becomes 400 when max is 800. The old max must be nonzero
                                    // for the division.
                                    short oldMaxHp = Actor.player.stats[1];
                                    Actor.player.stats[1] = (short) (500 + Actor.player.level * 20
                                            + (upgradeData[6] + 1) * 100
                                            + (Actor.player.stats[1] + (upgradeData[6] + 1) * 100) * hpBonus / 100);
                                    Actor.player.stats[0] = (short) (Actor.player.stats[1] * Actor.player.stats[0]
                                            / oldMaxHp);
                                    // Type-1 gems scale max MP in the same way. The base is 80 +
                                    // level * 8, and current MP keeps its ratio to the old max.
                                    int mpBonus = countGems(1, 0) * 5 + countGems(1, 1) * 10 + countGems(1, 2) * 20;
                                    short oldMaxMp = Actor.player.stats[3];
                                    Actor.player.stats[3] = (short) (80 + (Actor.player.level << 3)
                                            + (80 + (Actor.player.level << 3)) * mpBonus / 100);
                                    Actor.player.stats[2] = (short) (Actor.player.stats[3] * Actor.player.stats[2]
                                            / oldMaxMp);
                                    // The attack base is 30 + level * 10 + (upgradeData[0] + 1) *
                                    // 30. The gem percentage is applied to that whole base.
                                    int attackBonus = countGems(3, 0) * 5 + countGems(3, 1) * 10
                                            + countGems(3, 2) * 20;
                                    Actor.player.attack = 30 + Actor.player.level * 10 + (upgradeData[0] + 1) * 30
                                            + (30 + Actor.player.level * 10 + (upgradeData[0] + 1) * 30)
                                                    * attackBonus / 100;
                                    int defenseBonus = countGems(3, 0) * 10 + countGems(3, 1) * 25
                                            + countGems(3, 2) * 50;
                                    // The defense base is 50 + level * 2, raised by the percentage
                                    // computed just above.
                                    Actor.player.defense = 50 + (Actor.player.level << 1)
                                            + (50 + (Actor.player.level << 1)) * defenseBonus / 100;
                                    if (gemInventory[gemCursor << 1] != -1) {
                                        // When the socket was empty, the used gem is removed.
                                        // Later pairs shift two entries left and the last pair
                                        // becomes -1, so gems stay packed at the front. Otherwise
                                        // the old socket gem takes the gem's place.
                                        if (oldType == -1 || oldTier == -1) {
                                            for (int idx = gemCursor << 1; idx < gemInventory.length - 2; idx++) {
                                                gemInventory[idx] = gemInventory[idx + 2];
                                            }
                                            gemInventory[gemInventory.length - 2] = -1;
                                            gemInventory[gemInventory.length - 1] = -1;
                                        } else {
                                            gemInventory[gemCursor << 1] = oldType;
                                            gemInventory[(gemCursor << 1) + 1] = oldTier;
                                        }
                                    }
                                    equipMode = 2;
                                    break dispatch;
                                }
                            case 4:
                                if (itemCursor < 4) {
                                    // Potion ids 0 and 1 heal 20% and 50% of max HP, and ids 2 and
                                    // 3 restore 20% and 50% of max MP. Each is capped at the max
                                    // and used only when the count is at least 1.
                                    switch (potions[itemCursor << 1]) {
                                        case 0:
                                            if (potions[(itemCursor << 1) + 1] >= 1) {
                                                Actor.player.stats[0] += Actor.player.stats[1] / 5;
                                                if (Actor.player.stats[0] >= Actor.player.stats[1]) {
                                                    Actor.player.stats[0] = Actor.player.stats[1];
                                                }
                                                potions[(itemCursor << 1) + 1]--;
                                                break dispatch;
                                            }
                                            break;
                                        case 1:
                                            if (potions[(itemCursor << 1) + 1] >= 1) {
                                                Actor.player.stats[0] += Actor.player.stats[1] / 2;
                                                if (Actor.player.stats[0] >= Actor.player.stats[1]) {
                                                    Actor.player.stats[0] = Actor.player.stats[1];
                                                }
                                                potions[(itemCursor << 1) + 1]--;
                                                break dispatch;
                                            }
                                            break;
                                        case 2:
                                            if (potions[(itemCursor << 1) + 1] >= 1) {
                                                Actor.player.stats[2] += Actor.player.stats[3] / 5;
                                                if (Actor.player.stats[2] >= Actor.player.stats[3]) {
                                                    Actor.player.stats[2] = Actor.player.stats[3];
                                                }
                                                potions[(itemCursor << 1) + 1]--;
                                                break dispatch;
                                            }
                                            break;
                                        case 3:
                                            if (potions[(itemCursor << 1) + 1] >= 1) {
                                                Actor.player.stats[2] += Actor.player.stats[3] / 2;
                                                if (Actor.player.stats[2] >= Actor.player.stats[3]) {
                                                    Actor.player.stats[2] = Actor.player.stats[3];
                                                }
                                                potions[(itemCursor << 1) + 1]--;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                break;
                            case 5:
                                // Apply the edited key bindings and rebuild the skill slots
                                for (int k = 0; k < editedSkillKeys.length; k++) {
                                    if (skillCursor != k && editedSkillKeys[k] == editedSkillKeys[skillCursor]) {
                                        editedSkillKeys[k] = skillKeys[skillCursor];
                                        break;
                                    }
                                }
                                System.arraycopy(editedSkillKeys, 0, skillKeys, 0, skillKeys.length);
                                // Keys 0, 9 and 7 fill skillSlots 0, 1 and 2 with the matching
                                // entry of skillOrder. Other key values leave the slots as they
                                // were.
                                for (int k = 0; k < editedSkillKeys.length; k++) {
                                    int slot = 0;
                                    switch (editedSkillKeys[k]) {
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
                                    if (editedSkillKeys[k] == 0 || editedSkillKeys[k] == 7 || editedSkillKeys[k] == 9) {
                                        // When one skill lands in two slots, the other slot is
                                        // refilled from the first slot, among all but the last,
                                        // whose skill is not unlocked.
                                        for (int other = 0; other < skillSlots.length; other++) {
                                            if (slot != other && skillSlots[slot] == skillSlots[other]) {
                                                for (int candidate = 0; candidate < skillSlots.length - 1; candidate++) {
                                                    if (!skillUnlocked[skillIndex(skillSlots[candidate])]) {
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
                if (FrameWork.keyPressed(256)) {
                    statusMenuIndex = (byte) Util.cycle(statusMenuIndex, statusMenuItems.length - 1, 0, 1, 1, true);
                }
                if (FrameWork.keyPressed(2048)) {
                    statusMenuIndex = (byte) Util.cycle(statusMenuIndex, statusMenuItems.length - 1, 0, 1, 0, true);
                }
                if (FrameWork.keyPressed(64) || FrameWork.keyPressed(32)) {
                    nextState = 41;
                }
                if (FrameWork.keyPressed(128)) {
                    switch (statusMenuItems[statusMenuIndex]) {
                        case 0:
                            prepareMenu();
                            nextState = 9;
                            break;
                        case 1:
                            prepareMenu();
                            nextState = 10;
                            break;
                        case 2:
                            prepareMenu();
                            equipTab = 0;
                            infoBox.setPosition(148, 208 - footerHeight - 10);
                            infoBox.setText(" ");
                            infoBox.setFont(GameConstants.font);
                            infoBox.setColor(16777215);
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
                FrameWork.clearKeys();
                return;
            case 6:
                if (FrameWork.keyPressed(128) || FrameWork.keyPressed(32)) {
                    FrameWork.playing = false;
                    FrameWork.state = -6;
                    returnToMenu();
                }
                if (FrameWork.keyPressed(64)) {
                    nextState = 0;
                }
                FrameWork.clearKeys();
                return;
            case 9:
                if (FrameWork.keyPressed(64)) {
                    nextState = 4;
                }
                if (FrameWork.dialog.getPageCount() > 1) {
                    if (FrameWork.keyPressed(32)) {
                        switch (FrameWork.pageDirection) {
                            case 0:
                                // Paging runs forward to the last page and then reverses. The
                                // right label shows the direction the next press will go.
                                if (++FrameWork.page == FrameWork.dialog.getPageCount() - 1) {
                                    FrameWork.page = (byte) (FrameWork.dialog.getPageCount() - 1);
                                    FrameWork.pageDirection = 1;
                                    FrameWork.dialog.setRightLabel("trang tr\u01b0\u1edbc");
                                }
                                break;
                            case 1:
                                if (--FrameWork.page == 0) {
                                    FrameWork.pageDirection = 0;
                                    FrameWork.dialog.setRightLabel("trang sau");
                                }
                                break;
                            default:
                                break;
                        }
                        FrameWork.dialog.showPage(FrameWork.page);
                    }
                } else {
                    // A single-page dialog shows no paging label.
                    FrameWork.dialog.setRightLabel(null);
                }
                FrameWork.clearKeys();
                return;
            case 10:
                {
                    if (!messageShown) {
                        if (FrameWork.keyPressed(64)) {
                            nextState = 4;
                            resetMenu();
                        }
                        if (FrameWork.keyPressed(2048)) {
                            // The upgrade cursor wraps over rows 0..4.
                            upgradeCursor = upgradeCursor == 4 ? 0 : ++upgradeCursor;
                        }
                        if (FrameWork.keyPressed(256)) {
                            upgradeCursor = upgradeCursor == 0 ? 4 : --upgradeCursor;
                        }
                        // This is a held key, so spending repeats every frame while it is held.
                        if (FrameWork.keyHeld(128)) {
                            // The spendable total is loose souls plus banked orbs. With 40 souls
                            // and 2 orbs it is 40 + 2 * 500 = 1040.
                            if (souls + soulOrbs * soulsPerOrb <= 0) {
                                messageShown = true;
                                FrameWork.dialog.setup(4, null, 0, null, null, 16777215, 2,
                                        "\u0110\u00e3 \u0111\u01b0\u1ee3c s\u1eed d\u1ee5ng", 16777215, null,
                                        "x\u00e1c nh\u1eadn", 16777215, null, GameConstants.font, 155, 115);
                                break;
                            }
                            // Row 4 buys socket slots. Its progress target is fixed at 500 and
                            // upgradeData[8] counts open slots, up to 5.
                            if (upgradeCursor == 4) {
                                // Socket slots: spend souls until the progress reaches 500
                                if (souls + soulOrbs * soulsPerOrb > 0 && upgradeData[8] < 5) {
                                    // The step size depends on the spendable total. Below 10 each
                                    // frame spends 1, from 10 to 99 it spends 10, and from 100 up
                                    // it spends 20. The larger steps stop exactly at the target.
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
                                            // The loose souls cannot cover the step, so one orb is
                                            // broken. For example, with 5 souls, 2 orbs and a step
                                            // of 20: 1005 - 20 = 985, which is below 1000. Souls
                                            // becomes 985 - 500 = 485 and orbs drops to 1.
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
                                // "all open" message. The cap check at 760 stops further spending.
                                if (upgradeProgress[upgradeCursor] == 500) {
                                    if (upgradeData[8] >= 5) {
                                        messageShown = true;
                                        FrameWork.dialog.setup(4, null, 0, null, null, 16777215, 2,
                                                "\u0110\u00e3 m\u1edf t\u1ea5t c\u1ea3 c\u00e1c \u0111\u1ed9ng",
                                                16777215, null, "x\u00e1c nh\u1eadn", 16777215, null,
                                                GameConstants.font, 150, 110);
                                        break;
                                    }
                                    upgradeData[8]++;
                                    if (upgradeData[8] < 5) {
                                        upgradeProgress[upgradeCursor] = 0;
                                        break;
                                    }
                                }
                            } else {
                                // upgradeData holds pairs for each row: [row * 2] is the current
                                // level and [row * 2 + 1] is the soul cost of the next level. A
                                // row stops at upgradeMaxLevels[row] - 1. Row 0 tops out at level
                                // 8.
                                if (souls + soulOrbs * soulsPerOrb > 0
                                        && upgradeData[upgradeCursor << 1] < upgradeMaxLevels[upgradeCursor] - 1) {
                                    if (souls + soulOrbs * soulsPerOrb < 10) {
                                        upgradeProgress[upgradeCursor]++;
                                        souls--;
                                    } else if (souls + soulOrbs * soulsPerOrb < 100
                                            && souls + soulOrbs * soulsPerOrb >= 10) {
                                        if (upgradeProgress[upgradeCursor] + 10 >= upgradeData[(upgradeCursor << 1) + 1]) {
                                            int remaining = upgradeData[(upgradeCursor << 1) + 1]
                                                    - upgradeProgress[upgradeCursor];
                                            upgradeProgress[upgradeCursor] += remaining;
                                            souls -= remaining;
                                        } else {
                                            upgradeProgress[upgradeCursor] += 10;
                                            souls -= 10;
                                        }
                                    } else if (souls + soulOrbs * soulsPerOrb >= 100) {
                                        if (upgradeProgress[upgradeCursor] + 20 >= upgradeData[(upgradeCursor << 1) + 1]) {
                                            int remaining = upgradeData[(upgradeCursor << 1) + 1]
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
                                if (upgradeProgress[upgradeCursor] >= upgradeData[(upgradeCursor << 1) + 1]) {
                                    if (upgradeData[upgradeCursor << 1] >= upgradeMaxLevels[upgradeCursor] - 1) {
                                        messageShown = true;
                                        FrameWork.dialog.setup(4, null, 0, null, null, 16777215, 2,
                                                "\u0111\u00e3 \u0111\u1ea1t \u0111\u01b0\u1ee3c \u0111\u1ec9nh c\u1ea5p",
                                                16777215, null, "x\u00e1c nh\u1eadn", 16777215, null,
                                                GameConstants.font, 155, 115);
                                        break;
                                    }
                                    // Rows 0 and 3 apply their gain at once. Attack rises by 30,
                                    // and current and max HP rise by 100 each.
                                    upgradeData[upgradeCursor << 1]++;
                                    switch (upgradeCursor) {
                                        case 0:
                                            Actor.player.attack += 30;
                                            break;
                                        case 3:
                                            Actor.player.stats[0] += 100;
                                            Actor.player.stats[1] += 100;
                                            break;
                                        default:
                                            break;
                                    }
                                    // Progress resets only while another level remains. At the top
                                    // level it stays full, so the next press shows the max-level
                                    // message.
                                    if (upgradeData[upgradeCursor << 1] < upgradeMaxLevels[upgradeCursor] - 1) {
                                        upgradeProgress[upgradeCursor] = 0;
                                        break;
                                    }
                                }
                            }
                        }
                    } else if (FrameWork.keyPressed(32)) {
                        messageShown = false;
                        FrameWork.clearKeys();
                    }
                    return;
                }
            case 11:
                {
                    if (FrameWork.keyPressed(64)) {
                        // Leaving the map returns to the state that opened it and clears the
                        // scroll.
                        nextState = previousState;
                        resetMenu();
                        mapScrollX = 0;
                        mapScrollY = 0;
                    }
                    if (FrameWork.keyHeld(256)
                            && mapRooms[mapIndex][mapRooms[mapIndex].length - 1][1] + mapScrollX < 158) {
                        mapScrollX += 5;
                    }
                    if (FrameWork.keyHeld(2048)
                            && mapRooms[mapIndex][mapRooms[mapIndex].length - 1][1] + mapScrollX >= 0) {
                        mapScrollX -= 5;
                    }
                    // Vertical scrolling keeps the map's extent between 20 and 126 on screen.
                    if (FrameWork.keyHeld(512) && mapMaxY + mapScrollY < 126) {
                        mapScrollY += 5;
                    }
                    if (FrameWork.keyHeld(1024) && mapMinY + mapScrollY >= 20) {
                        mapScrollY -= 5;
                    }
                    return;
                }
            case 41:
                // Play input is ignored during a transition, while input is locked, or while a
                // state change is pending.
                if (nextState == currentState && FrameWork.transition == 0 && !inputLocked) {
                    if (!dialogOpen && !FrameWork.keyPressed(8192)) {
                        if (FrameWork.keyPressed(16)) {
                            nextState = 11;
                            FrameWork.clearKeys();
                            break;
                        }
                        if (FrameWork.keyPressed(32)) {
                            nextState = 0;
                            break;
                        }
                        if (FrameWork.keyPressed(64)) {
                            nextState = 4;
                            break;
                        }
                        // An attack press with nothing grabbed clears charging.
                        if (FrameWork.keyPressed(128) && grabbedObject == -1) {
                            charging = false;
                        }
                        if (atSavePoint && FrameWork.keyPressed(128)) {
                            nextState = -11;
                            break;
                        }
                        // Cooldowns tick down 3 per frame once purchase 6 is paid, and 1 per frame
                        // otherwise. They never go below 0.
                        for (int k = 0; k < skillCooldowns.length; k++) {
                            if (FrameWork.billing.isPaid(6)) {
                                skillCooldowns[k] -= 3;
                            } else {
                                skillCooldowns[k]--;
                            }
                            if (skillCooldowns[k] < 0) {
                                skillCooldowns[k] = 0;
                            }
                        }
                        // Skill keys are read only while phase is 0 or 10.
                        if (phase == 0 || phase == 10) {
                            if (FrameWork.keyPressed(4096)) {
                                castFlag = false;
                                // The mana cost is read from column upgradeData[2] * 2 + 1 of the
                                // skill's row and halved once purchase 6 is paid. For example, 30
                                // becomes 15. A skill casts only if unlocked, off cooldown and the
                                // player can pay.
                                if (skillUnlocked[skillIndex(skillSlots[0])] && skillCooldowns[skillIndex(skillSlots[0])] == 0
                                        && Actor.player.stats[2] - (FrameWork.billing.isPaid(6)
                                                ? skillManaCosts[skillIndex(skillSlots[0])][(upgradeData[2] << 1) + 1] * 50 / 100
                                                : skillManaCosts[skillIndex(skillSlots[0])][(upgradeData[2] << 1) + 1]) >= 0) {
                                    Actor.player.stats[2] -= FrameWork.billing.isPaid(6)
                                            ? skillManaCosts[skillIndex(skillSlots[0])][(upgradeData[2] << 1) + 1] * 50 / 100
                                            : skillManaCosts[skillIndex(skillSlots[0])][(upgradeData[2] << 1) + 1];
                                    Actor.player.setAction(skillSlots[0]);
                                    // Only the skill at skillIndex 4 keeps the charging flag.
                                    if (skillIndex(skillSlots[0]) != 4) {
                                        charging = false;
                                    }
                                }
                            }
                            if (FrameWork.keyPressed(4)) {
                                castFlag = false;
                                if (skillUnlocked[skillIndex(skillSlots[2])] && skillCooldowns[skillIndex(skillSlots[2])] == 0
                                        && Actor.player.stats[2] - (FrameWork.billing.isPaid(6)
                                                ? skillManaCosts[skillIndex(skillSlots[2])][(upgradeData[2] << 1) + 1] * 50 / 100
                                                : skillManaCosts[skillIndex(skillSlots[2])][(upgradeData[2] << 1) + 1]) >= 0) {
                                    Actor.player.stats[2] -= FrameWork.billing.isPaid(6)
                                            ? skillManaCosts[skillIndex(skillSlots[2])][(upgradeData[2] << 1) + 1] * 50 / 100
                                            : skillManaCosts[skillIndex(skillSlots[2])][(upgradeData[2] << 1) + 1];
                                    Actor.player.setAction(skillSlots[2]);
                                    if (skillIndex(skillSlots[2]) != 4) {
                                        charging = false;
                                    }
                                }
                            }
                            if (FrameWork.keyPressed(8)) {
                                castFlag = false;
                                if (skillUnlocked[skillIndex(skillSlots[1])] && skillCooldowns[skillIndex(skillSlots[1])] == 0
                                        && Actor.player.stats[2] - (FrameWork.billing.isPaid(6)
                                                ? skillManaCosts[skillIndex(skillSlots[1])][(upgradeData[2] << 1) + 1] * 50 / 100
                                                : skillManaCosts[skillIndex(skillSlots[1])][(upgradeData[2] << 1) + 1]) >= 0) {
                                    Actor.player.stats[2] -= FrameWork.billing.isPaid(6)
                                            ? skillManaCosts[skillIndex(skillSlots[1])][(upgradeData[2] << 1) + 1] * 50 / 100
                                            : skillManaCosts[skillIndex(skillSlots[1])][(upgradeData[2] << 1) + 1];
                                    Actor.player.setAction(skillSlots[1]);
                                    if (skillIndex(skillSlots[1]) != 4) {
                                        charging = false;
                                    }
                                }
                            }
                        }
                        switch (Actor.player.action) {
                            case 2:
                            case 19:
                                if (FrameWork.keyHeld(1024)) {
                                    Actor.player.setAction(3);
                                    Actor.player.direction = 0;
                                }
                                if (FrameWork.keyHeld(512)) {
                                    Actor.player.setAction(3);
                                    Actor.player.direction = 1;
                                }
                                if (FrameWork.keyHeld(128)) {
                                    if (grabbedObject == -1) {
                                        Actor.player.setAction(4);
                                        Actor.player.combo = 0;
                                    } else if (!inputLocked) {
                                        Actor.player.setAction(24);
                                    }
                                }
                                if (FrameWork.keyPressed(256) && !inputLocked) {
                                    Actor.player.setAction(18);
                                }
                                if (FrameWork.keyHeld(2048) && !inputLocked) {
                                    Actor.player.setAction(14);
                                }
                                if (FrameWork.keyPressed(1)) {
                                    Actor.player.direction = 1;
                                    Actor.player.speedX = -6;
                                    Actor.player.setAction(18);
                                }
                                if (FrameWork.keyPressed(2)) {
                                    Actor.player.direction = 0;
                                    Actor.player.speedX = 6;
                                    Actor.player.setAction(18);
                                    break;
                                }
                                return;
                            case 3:
                                if (FrameWork.keyReleased(1) || FrameWork.keyReleased(512)) {
                                    Actor.player.setAction(2);
                                }
                                if (FrameWork.keyPressed(512)) {
                                    Actor.player.setAction(3);
                                    Actor.player.direction = 1;
                                }
                                if (FrameWork.keyPressed(1024)) {
                                    Actor.player.setAction(3);
                                    Actor.player.direction = 0;
                                }
                                if (FrameWork.keyHeld(256)) {
                                    Actor.player.speedX = 0;
                                    Actor.player.setAction(18);
                                }
                                if (FrameWork.keyHeld(2048)) {
                                    Actor.player.setAction(14);
                                }
                                if (FrameWork.keyPressed(128)) {
                                    if (grabbedObject == -1) {
                                        Actor.player.setAction(4);
                                        Actor.player.combo = 0;
                                    } else if (!inputLocked) {
                                        Actor.player.setAction(24);
                                    }
                                }
                                if (FrameWork.keyPressed(1)) {
                                    Actor.player.direction = 1;
                                    Actor.player.speedX = -6;
                                    Actor.player.setAction(18);
                                }
                                if (FrameWork.keyPressed(2)) {
                                    Actor.player.direction = 0;
                                    Actor.player.speedX = 6;
                                    Actor.player.setAction(18);
                                }
                                if (FrameWork.isIdle()) {
                                    Actor.player.setAction(2);
                                    Actor.player.speedX = 0;
                                    break;
                                }
                                return;
                            case 4:
                                if (FrameWork.keyHeld(128)) {
                                    // Chain the next attack once the current animation has finished
                                    if (Actor.player.frame > Actor.player.frameCount - 1) {
                                        Actor.player.setAction(4);
                                        Actor.player.frame = 0;
                                        Actor.player.combo += 2;
                                        if (Actor.player.combo > 5) {
                                            Actor.player.combo = 0;
                                        }
                                    }
                                    break;
                                }
                                if (FrameWork.keyPressed(512)) {
                                    Actor.player.setAction(3);
                                    Actor.player.direction = 1;
                                }
                                if (FrameWork.keyPressed(1024)) {
                                    Actor.player.setAction(3);
                                    Actor.player.direction = 0;
                                    break;
                                }
                                return;
                            case 12:
                            case 13:
                            case 20:
                                if (FrameWork.keyHeld(512)) {
                                    Actor.player.direction = 1;
                                    Actor.player.speedX = 0;
                                    Actor.player.move(-6, 0);
                                }
                                if (FrameWork.keyHeld(1024)) {
                                    Actor.player.direction = 0;
                                    Actor.player.speedX = 0;
                                    Actor.player.move(6, 0);
                                }
                                // airAttackTimer must be 0. Each air attack sets it to 5, which
                                // limits how often one can start.
                                if (FrameWork.keyPressed(128) && Actor.player.airAttackTimer == 0) {
                                    Actor.player.airAttackTimer = 5;
                                    Actor.player.setAction(21);
                                    break;
                                }
                                return;
                            case 14:
                                if (FrameWork.keyPressed(256)) {
                                    Actor.player.setAction(2);
                                }
                                // The down move is taken only when the tile 20 pixels below is
                                // type 8. The player then moves down 17 pixels into action 13.
                                if (FrameWork.keyPressed(2048)
                                        && sceneActor.tileAt(Actor.player.x, Actor.player.y + 20, Actor.player.velocityY,
                                                Actor.player.gravity, Actor.player.direction) == 8) {
                                    Actor.player.y += 17;
                                    Actor.player.setAction(13);
                                }
                                if (FrameWork.keyPressed(1024)) {
                                    Actor.player.setAction(3);
                                    Actor.player.direction = 0;
                                }
                                if (FrameWork.keyPressed(512)) {
                                    Actor.player.setAction(3);
                                    Actor.player.direction = 1;
                                }
                                if (FrameWork.keyPressed(128)) {
                                    Actor.player.setAction(2);
                                }
                                if (FrameWork.keyPressed(1)) {
                                    Actor.player.direction = 1;
                                    Actor.player.speedX = -6;
                                    Actor.player.setAction(18);
                                }
                                if (FrameWork.keyPressed(2)) {
                                    Actor.player.direction = 0;
                                    Actor.player.speedX = 6;
                                    Actor.player.setAction(18);
                                    break;
                                }
                                return;
                            case 15:
                                if (FrameWork.keyHeld(1024)) {
                                    Actor.player.setAction(16);
                                    Actor.player.direction = 0;
                                }
                                if (FrameWork.keyHeld(512)) {
                                    Actor.player.setAction(16);
                                    Actor.player.direction = 1;
                                }
                                if (FrameWork.keyHeld(128)) {
                                    Actor.player.y += 5;
                                    Actor.player.setAction(21);
                                }
                                if (FrameWork.keyPressed(256)) {
                                    Actor.player.y -= 10;
                                    Actor.player.setAction(12);
                                }
                                if (FrameWork.keyHeld(2048)) {
                                    Actor.player.y += 5;
                                    Actor.player.dropping = true;
                                    Actor.player.setAction(13);
                                }
                                if (FrameWork.keyPressed(1)) {
                                    Actor.player.y -= 10;
                                    Actor.player.direction = 1;
                                    Actor.player.speedX = -4;
                                    Actor.player.setAction(12);
                                }
                                if (FrameWork.keyPressed(2)) {
                                    Actor.player.y -= 10;
                                    Actor.player.direction = 0;
                                    Actor.player.speedX = 4;
                                    Actor.player.setAction(12);
                                    break;
                                }
                                return;
                            case 16:
                                if (FrameWork.keyReleased(1) || FrameWork.keyReleased(512)) {
                                    Actor.player.setAction(15);
                                }
                                if (FrameWork.keyPressed(512)) {
                                    Actor.player.setAction(16);
                                    Actor.player.direction = 1;
                                }
                                if (FrameWork.keyPressed(1024)) {
                                    Actor.player.setAction(16);
                                    Actor.player.direction = 0;
                                }
                                if (FrameWork.keyHeld(128)) {
                                    Actor.player.y += 5;
                                    Actor.player.setAction(21);
                                }
                                if (FrameWork.keyHeld(256)) {
                                    Actor.player.y -= 10;
                                    // A jump from this action keeps the facing direction.
                                    // Horizontal speed is -4 when facing 1 and 4 otherwise.
                                    Actor.player.speedX = Actor.player.direction == 1 ? (short) -4 : (short) 4;
                                    Actor.player.setAction(12);
                                }
                                if (FrameWork.keyHeld(2048)) {
                                    Actor.player.y += 2;
                                    Actor.player.setAction(13);
                                }
                                if (FrameWork.isIdle()) {
                                    Actor.player.setAction(15);
                                    Actor.player.speedX = 0;
                                }
                                if (FrameWork.keyPressed(1)) {
                                    Actor.player.y -= 10;
                                    Actor.player.direction = 1;
                                    Actor.player.speedX = -4;
                                    Actor.player.setAction(12);
                                }
                                if (FrameWork.keyPressed(2)) {
                                    Actor.player.y -= 10;
                                    Actor.player.direction = 0;
                                    Actor.player.speedX = 4;
                                    Actor.player.setAction(12);
                                    break;
                                }
                                return;
                            case 22:
                                if (FrameWork.keyPressed(1)) {
                                    Actor.player.direction = 1;
                                    // Leaving action 22 clears vertical speed and the hanging
                                    // flag. It launches at speed 16 toward the pressed side.
                                    Actor.player.velocityY = 0;
                                    Actor.player.speedX = -16;
                                    Actor.player.setAction(12);
                                    Actor.player.hanging = false;
                                }
                                if (FrameWork.keyPressed(2)) {
                                    Actor.player.velocityY = 0;
                                    Actor.player.direction = 0;
                                    Actor.player.speedX = 16;
                                    Actor.player.setAction(12);
                                    Actor.player.hanging = false;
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
                    if (FrameWork.keyPressed(256)) {
                        exitMenuIndex = (byte) Util.cycle(exitMenuIndex, 1, 0, 1, 1, true);
                    }
                    if (FrameWork.keyPressed(2048)) {
                        exitMenuIndex = (byte) Util.cycle(exitMenuIndex, 1, 0, 1, 0, true);
                    }
                    // Option 0 starts payment 1. Option 1, or the back key, leaves play for the
                    // menu.
                    if (FrameWork.keyPressed(32)) {
                        switch (exitMenuIndex) {
                            case 0:
                                FrameWork.smsId = 1;
                                FrameWork.billing.pay(FrameWork.smsId, frameWork);
                                break;
                            case 1:
                                FrameWork.playing = false;
                                FrameWork.state = -6;
                                returnToMenu();
                                break;
                            default:
                                break;
                        }
                    }
                    if (FrameWork.keyPressed(64)) {
                        FrameWork.playing = false;
                        FrameWork.state = -6;
                        returnToMenu();
                    }
                    return;
                }
            case 45:
                Credits.update();
                return;
            case 47:
                if (FrameWork.dialog.getPage() == FrameWork.dialog.getPageCount() - 1) {
                    if (tutorialMode == 0 && FrameWork.keyPressed(64)) {
                        tutorialActive = false;
                        nextState = 41;
                        FrameWork.clearKeys();
                    }
                    if (FrameWork.keyPressed(128) || FrameWork.keyPressed(32)) {
                        tutorialId = -1;
                        nextState = 41;
                        FrameWork.clearKeys();
                    }
                }
                return;
            case 48:
                return;
            case 50:
                switch (messageType) {
                    case 1:
                        // Story messages advance the stage only on the last page.
                        if (FrameWork.dialog.getPage() == FrameWork.dialog.getPageCount() - 1
                                && FrameWork.keyPressed(128)) {
                            FrameWork.clearKeys();
                            stage++;
                            nextState = 40;
                        }
                        break;
                    case 2:
                        if (FrameWork.keyPressed(32)) {
                            FrameWork.clearKeys();
                            nextState = previousState;
                        }
                        break;
                    case 3:
                        if (FrameWork.keyPressed(256)) {
                            goldShopIndex = (byte) Util.cycle(goldShopIndex, 2, 0, 1, 1, true);
                        }
                        if (FrameWork.keyPressed(2048)) {
                            goldShopIndex = (byte) Util.cycle(goldShopIndex, 2, 0, 1, 0, true);
                        }
                        if (FrameWork.keyPressed(64)) {
                            nextState = previousState;
                        }
                        if (FrameWork.keyPressed(32)) {
                            FrameWork.clearKeys();
                            switch (goldShopIndex) {
                                case 0:
                                    FrameWork.smsId = 7;
                                    // Each gold-shop item is granted only once purchase 7 is paid,
                                    // and it costs 50 gold. Below 50 gold the shop closes.
                                    if (FrameWork.billing.isPaid(FrameWork.smsId)) {
                                        addItem(1, potions, 3);
                                        gold -= 50;
                                        break;
                                    }
                                    FrameWork.billing.pay(FrameWork.smsId, frameWork);
                                    break;
                                case 1:
                                    FrameWork.smsId = 7;
                                    if (FrameWork.billing.isPaid(FrameWork.smsId)) {
                                        addItem(3, potions, 3);
                                        gold -= 50;
                                        break;
                                    }
                                    FrameWork.billing.pay(FrameWork.smsId, frameWork);
                                    break;
                                case 2:
                                    FrameWork.smsId = 7;
                                    if (FrameWork.billing.isPaid(FrameWork.smsId)) {
                                        Actor.player.stats[0] += 20;
                                        Actor.player.stats[1] += 20;
                                        gold -= 50;
                                        break;
                                    }
                                    FrameWork.billing.pay(FrameWork.smsId, frameWork);
                                    break;
                                default:
                                    break;
                            }
                            if (gold < 50) {
                                nextState = previousState;
                            }
                            FrameWork.clearKeys();
                        }
                        break;
                    default:
                        break;
                }
                FrameWork.clearKeys();
                return;
            case 51:
                {
                    if (rewardShown) {
                        if (!FrameWork.keyPressed(128) && !FrameWork.keyPressed(32)) {
                            break;
                        }
                        FrameWork.clearKeys();
                        // Routing after the reward: stage 5 and stages 17 or 29 on the bonus route
                        // stay in this screen flow. Stage 80 and all other stages switch FrameWork
                        // state.
                        if (stage == 5) {
                            nextState = 52;
                        } else if (stage == 80) {
                            FrameWork.state = 8;
                        } else if (stage != 17 && stage != 29 || !bonusRoute) {
                            FrameWork.state = 53;
                        } else {
                            nextState = 40;
                        }
                        rewardShown = false;
                        rewardText = "";
                        return;
                    }
                    // Prompt state 1 waits for a choice. Confirming saves the reached level.
                    // Either choice moves to 2, and the reward then proceeds.
                    if (unlockPromptState == 1) {
                        if (FrameWork.keyPressed(32)) {
                            unlockedLevel = reachedLevel;
                            FrameWork.billing.saveProgress(reachedLevel);
                            saveGame();
                            unlockPromptState = 2;
                        }
                        if (FrameWork.keyPressed(64)) {
                            unlockPromptState = 2;
                        }
                        return;
                    }
                    // The reward waits for a confirm key. It also waits while a newly reached
                    // level is still unprompted.
                    if (reachedLevel > unlockedLevel && unlockPromptState != 2
                            || !FrameWork.keyPressed(128) && !FrameWork.keyPressed(32)) {
                        break;
                    }
                    FrameWork.clearKeys();
                    String gemName = "";
                    byte gemId = 0;
                    switch (rewardType) {
                        case 0:
                            {
                                String previousText = rewardText;
                                rewardText = new StringBuffer(String.valueOf(previousText))
                                        .append("100 linh h\u1ed3n").toString();
                                souls += 100;
                                rewardShown = true;
                                break;
                            }
                        case 1:
                            {
                                rewardShown = true;
                                String previousText = rewardText;
                                rewardText = new StringBuffer(String.valueOf(previousText))
                                        .append("300 linh h\u1ed3n").toString();
                                souls += 300;
                                break;
                            }
                        case 2:
                            {
                                rewardShown = true;
                                String previousText = rewardText;
                                rewardText = new StringBuffer(String.valueOf(previousText))
                                        .append("500 linh h\u1ed3n").toString();
                                souls += 500;
                                break;
                            }
                        // Tiers 3 and 4 add souls and a random gem from the pool for that tier.
                        // The gem id stays 0 when no pool is returned.
                        case 3:
                            {
                                rewardShown = true;
                                byte[] pool;
                                if ((pool = gemPool(1)) != null) {
                                    gemId = pool[Util.random(0, pool.length)];
                                    gemName = GameText.gemNames[gemId];
                                }
                                String previousText = rewardText;
                                rewardText = new StringBuffer(String.valueOf(previousText))
                                        .append("1000 linh h\u1ed3n( m\u1ea1ng)|").append(gemName).toString();
                                gemRewardCount++;
                                souls += 1000;
                                addGem(gemId, gemInventory, 1);
                                break;
                            }
                        case 4:
                            {
                                rewardShown = true;
                                byte[] pool;
                                if ((pool = gemPool(2)) != null) {
                                    gemId = pool[Util.random(0, pool.length)];
                                    gemName = GameText.rareGemNames[gemId];
                                }
                                String previousText = rewardText;
                                rewardText = new StringBuffer(String.valueOf(previousText))
                                        .append("2000 linh h\u1ed3n( m\u1ea1ng)|").append(gemName).toString();
                                souls += 2000;
                                gemRewardCount++;
                                addGem(gemId, gemInventory, 2);
                                // Tier 4 may also add gem 5 and gem 6 on separate random draws.
                                if (Util.random(0, 10) == 1) {
                                    addGem(5, gemInventory, 1);
                                }
                                if (Util.random(0, 10) == 3) {
                                    addGem(6, gemInventory, 1);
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
                    // The routing is repeated here for the case where no reward type applied and
                    // nothing was shown.
                    if (rewardShown) {
                        FrameWork.dialog.setPadding(10, 0);
                        FrameWork.dialog.setup(4, null, 0, null, "ph\u1ea7n th\u01b0\u1edfng qua c\u1eeda", 16777215,
                                1, rewardText, 16777215, null, null, 16777215, null, GameConstants.font, 160, 160);
                        return;
                    }
                    if (stage == 5) {
                        nextState = 52;
                        return;
                    }
                    if (stage == 80) {
                        FrameWork.state = 8;
                        return;
                    }
                    if (stage != 17 && stage != 29) {
                        FrameWork.state = 53;
                        return;
                    }
                    if (!bonusRoute) {
                        FrameWork.state = 53;
                        return;
                    }
                    nextState = 40;
                    return;
                }
            default:
                break;
        }
    }
}
