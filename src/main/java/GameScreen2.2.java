public final class GameScreen2 implements GameConstants {
    public static GameScreen canvas;
    static boolean busy3;

    protected static int currentState;
    protected static int nextState;
    private static int pendingAction;
    private static int hideTimer;

    public static short gold = 55;
    public static short energy;
    public static short gemIndex;
    public static short musicOn;

    public static int coinCount;

    public static int imgUiFrame;
    public static byte imgUiSlot;
    public static short cellSize;
    public static int selectedIndex = -1;
    public static boolean active;
    public static boolean isGameOver;
    public static boolean bossFight;
    public static int animFrame3;
    public static boolean active2;

    public static int attackPower;
    public static int focusIndex;
    public static int colorMask = 255;
    public static int highlightIndex = -1;
    public static int cursor = -1;

    public static short attackPower2;
    public static short cooldown;
    public static short agility;

    public static short imgRedGem;
    public static short dialogCode;
    public static short cursorStep;

    private static int bestScore;
    private static int pickPhase;

    private static int frameCounter;

    private static boolean isDirty;

    public static int[] enemySpeeds = { 0x96, 0x258, 0x96, 0x96, 0x1e0 };
    public static short[] levelProgress = new short[5];
    public static short[] levelStats;
    public static short[][] costTable;
    public static byte[] flags;

    public static boolean[] unlocked;
    public static int pendingOffset;
    public static boolean isShowingHelp;
    public static byte confirmChoice;

    private static int animFrame;
    private static int animTick;

    private static byte difficulty2;

    private static int shakeTimer;
    public static boolean bonusDisabled;
    public static boolean bonus2Disabled;
    public static boolean busy2;
    public static long playTime;
    private static long lastNanos;
    private static String playTimeText;
    public static byte lastSlot2;
    private static boolean hasBonus;
    public static GameState actorManager;
    private static String playerName;
    private static boolean isBossAlive;
    private static byte fadeStep;
    private static int fadeTarget;
    private static int messageX;
    private static int messageY;

    private static byte cameraMode;

    private static String message;

    private static String[] menuItems;
    public static boolean autoMode;
    public static int mapWidth;
    public static int mapHeight;

    private static Hud actorPanel;
    private static short barOffset;
    private static byte barVelocity;
    private static boolean barStopped;
    public static byte[] cacheBytes;
    private static int bossHp;
    private static int comboCount;
    private static short[] itemSlots;
    private static int focusState;

    public static byte[] bestScores;
    private static int audioHandle;

    public final void enterState() {
        // Entering is one-shot: once currentState equals nextState this returns at once, so a
        // state's setup runs only on the frame it is first requested.
        if (nextState == currentState) {
            return;
        }
        GameScreen.frameCounter = 0;
        switch (nextState) {
        case -18:
            fadeStep = 0;
            resetMotion();
            GameScreen.mainDialog.show(5, (String) null, 0, (String) null, (String) null,
                    16777215, 0, Texts.story[fadeStep], 16777215, (String) null, (String) null, 16777215, (String) null, GameConstants.FONT, 176, 80);
            GameScreen.mainDialog.setStyle(1, 178);
            break;
        case -12:
            resetMotion();
            Util.requested = true;
            break;
        case -11:
            GameScreen.mainDialog.show(4, (String) null, 0, (String) null, (String) null, 16777215, 2, "Lưu?", 16777215, "không", "có", 16777215, (String) null, GameConstants.FONT, 150, 120);
            break;
        case 0:
            resetPhysics();
            break;
        case 3:
            focusState = 0;
            bossHp = 0;
            comboCount = 0;
            break;
        case 4:
            resetBounce();
            break;
        case 6:
            GameScreen.mainDialog.show(4, (String) null, 0, (String) null, (String) null, 16777215, 2, "Thoát khỏi trò chơi?", 16777215, "không", "có", 16777215, (String) null, GameConstants.FONT, 145, 115);
            break;
        case 9:
            GameScreen.pageIndex = 0;
            GameScreen.pageDirection = 0;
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
            text += GameState.hero.attackRate;
            text += "|";
            text += "Cấp độ vũ khí:    ";
            // Shown levels are stored values plus one, and damage and health are shown as level
            // times 30 and 100. A stored 2 reads as level 3 with 90 attack.
            text += levelStats[0] + 1;
            text += "|";
            text += "Lực công kích:    ";
            text += (levelStats[0] + 1) * 30;
            text += "|";
            text += "Kỹ năng:  ";
            text += "|";
            text += "Cấp độ kĩ năng:    ";
            text += levelStats[2] + 1;
            text += "|";
            text += "Phục hồi năng lượng:    ";
            text += levelStats[4] + 1;
            text += "|";
            text += "Đẳng cấp:    ";
            text += levelStats[6] + 1;
            text += "|";
            text += "Sinh mạng:    ";
            text += (levelStats[6] + 1) * 100;
            text += "|";
            text += " Số lượng lỗ:    ";
            GameScreen.mainDialog.show(4, (String) null, 0, (String) null, (String) null, 0, 0, text, 7820845, "trở về", "trang sau", 7820845, (String) null, GameConstants.FONT, 176, 203);
            GameScreen.mainDialog.moveBy(20, 0);
            break;
        case 10:
            audioHandle = 0;
            break;
        case 11:
            setupLevel2();
            break;
        case 40:
            GameScreen.stateTimer = 7;
            animFrame = 0;
            autoMode = true;
            TextLayout.font = GameConstants.FONT;
            // A random tip is wrapped to lines no wider than 166 pixels.
            menuItems = TextLayout.wrap(Texts.tips[Util.random(0, Texts.tips.length - 1)], 166);
            break;
        case 42:
            GameScreen.mainDialog.show(4, (String) null, 0, (String) null, (String) null, 16777215, 2, (String) null, 16777215, "không", "có", 16777215, (String) null, GameConstants.FONT, 150, 110);
            GameScreen.mainDialog.moveBy(0, 20);
            break;
        case 43:
            ResourceLoader.load("gamefinished");
            ResourceLoader.release();
            break;
        case 45:
            // Level 1 also shifts the panel by 183; every listed level rebuilds the panel from the
            // hero plus the actors that level needs before start is called.
            pendingOffset = 0;
            bossFight = false;
            switch (gold) {
                case 1:
                    pendingOffset = 183;
                    actorPanel.clear();
                    actorPanel.add(GameState.hero);
                    actorPanel.add(GameState.findByType(actorManager.actors, 12));
                    break;
                case 4:
                    actorPanel.clear();
                    actorPanel.add(GameState.hero);
                    actorPanel.add(GameState.findByType(actorManager.actors, 12));
                    break;
                case 5:
                    actorPanel.clear();
                    actorPanel.add(GameState.hero);
                    actorPanel.add(GameState.findByType(actorManager.actors, 20));
                    break;
                case 6:
                    actorPanel.clear();
                    actorPanel.add(GameState.hero);
                    actorPanel.add(GameState.findByType(actorManager.actors, 19));
                    break;
                case 11:
                    actorPanel.clear();
                    actorPanel.add(GameState.hero);
                    actorPanel.add(GameState.findByType(actorManager.actors, 18));
                    break;
                case 16:
                    bonusDisabled = true;
                    actorPanel.clear();
                    actorPanel.add(GameState.hero);
                    actorPanel.add(GameState.findByType(actorManager.actors, 23));
                    break;
                case 17:
                    actorPanel.clear();
                    actorPanel.add(GameState.hero);
                    actorPanel.add(GameState.findByType(actorManager.actors, 19));
                    break;
                case 22:
                    actorPanel.clear();
                    actorPanel.add(GameState.hero);
                    actorPanel.add(GameState.findByType(actorManager.actors, 21));
                    break;
                case 29:
                    actorPanel.clear();
                    actorPanel.add(GameState.hero);
                    actorPanel.add(GameState.findByType(actorManager.actors, 19));
                    actorPanel.add(GameState.findByType(actorManager.actors, 22));
                    actorPanel.add(actorManager.actors[2]);
                    actorPanel.add(actorManager.actors[3]);
                    // On level 29 every actor except type 19 is reset to action 0 before the scene
                    // starts.
                    for (int i = 0; i < actorManager.actors.length; ++i) {
                        if (actorManager.actors[i].typeId != 19) {
                            actorManager.actors[i].setAction(0);
                        }
                    }
                    break;
                case 34:
                    actorPanel.clear();
                    actorPanel.add(GameState.hero);
                    actorPanel.add(GameState.findByType(actorManager.actors, 23));
                    break;
                case 37:
                    actorPanel.clear();
                    actorPanel.add(GameState.hero);
                    actorPanel.add(GameState.findByType(actorManager.actors, 12));
                    break;
                case 39:
                    bonus2Disabled = true;
                    // On level 39 the hero and each type-19 actor are turned to face the same way,
                    // chosen by which side of the hero that actor stands on.
                    for (int i = 0; i < actorManager.actors.length; ++i) {
                        if (actorManager.actors[i].typeId == 19) {
                            if (GameState.hero.posX < actorManager.actors[i].posX) {
                                GameState.hero.facing = 0;
                                actorManager.actors[i].facing = 0;
                            }
                            else {
                                GameState.hero.facing = 1;
                                actorManager.actors[i].facing = 1;
                            }
                        }
                    }
                    actorPanel.clear();
                    actorPanel.add(GameState.hero);
                    actorPanel.add(GameState.findByType(actorManager.actors, 19));
                    break;
                case 43:
                    actorPanel.clear();
                    actorPanel.add(GameState.hero);
                    actorPanel.add(GameState.findByType(actorManager.actors, 19));
                    break;
                case 48:
                    actorPanel.clear();
                    actorPanel.add(GameState.hero);
                    actorPanel.add(GameState.findByType(actorManager.actors, 24));
                    break;
                case 56:
                    actorPanel.clear();
                    actorPanel.add(GameState.hero);
                    actorPanel.add(GameState.findByType(actorManager.actors, 22));
                    break;
                case 81:
                    actorPanel.clear();
                    actorPanel.add(GameState.hero);
                    // On level 81 all actors are slowed to speed 8 and added to the panel.
                    for (int i = 0; i < actorManager.actors.length; ++i) {
                        actorManager.actors[i].speed = 8;
                        actorPanel.add(actorManager.actors[i]);
                    }
                    break;
                default:
                    break;
            }

            actorPanel.start();
            break;
        case 47:
            String text2 = null;
            String text3 = null;
            int n2 = 0;
            // Confirm and cancel buttons appear only when gold is 0 and confirmChoice is 0;
            // otherwise the item text shows with no buttons.
            if (gold == 0) {
                if (confirmChoice == 0) {
                    text2 = "hủy bỏ";
                    text3 = "xác nhận";
                    n2 = 2;
                }
            }
            GameScreen.mainDialog.show(4, (String) null, 0, (String) null, (String) null, 16777215, n2, Texts.items[highlightIndex], 16777215, text2, text3, 16777215, (String) null, GameConstants.FONT, 155, 112);
            GameScreen.mainDialog.moveBy(5, 0);
            break;
        case 50:
            switch (cameraMode) {
                case 4:
                    // State 50 records the transition here and returns, so the common bookkeeping
                    // at the end of the method is not run twice.
                    pendingAction = currentState;
                    currentState = nextState;
                    return;
                default:
                    GameScreen.mainDialog.show(4, (String) null, 0, (String) null, (String) null, 16777215, 2, message, 16777215, null, null, 16777215, (String) null, GameConstants.FONT, messageX, messageY);
                    pendingAction = currentState;
                    currentState = nextState;
                    return;
            }
        case 51:
            isDirty = false;
            isBossAlive = false;
            pickPhase = 0;
            frameCounter = 0;
            GameScreen.debugMode = false;
            // The gem reward is given only when lastSlot2 matches gemIndex; lastSlot2 then
            // advances, but stops at 9.
            if (lastSlot2 == gemIndex) {
                // Saving and then loading again makes the in-memory state match what was just
                // written.
                save();
                load();
                bestScore = bestScore + 10;
                hasBonus = true;
                if (lastSlot2 < 9) lastSlot2++;

                switch (gemIndex) {
                case 0:
                    GameState.hero.attackPower = GameState.hero.attackPower - 240;
                    playerName = "Năng lượng ngọc |thạch cấp 1|";
                    dialogCode++;
                    addEntry(1, itemSlots, 0);
                    levelStats[0] = 0;
                    levelProgress[0] = 0;
                    flags[0] = 29;
                    flags[1] = 8;
                    flags[2] = 33;

                    // getItemSlotIndex maps an item id to its slot in unlocked, so ids must be
                    // ones it knows.
                    unlocked[getItemSlotIndex(29)] = true;
                    unlocked[getItemSlotIndex(33)] = false;
                    unlocked[getItemSlotIndex(8)] = false;
                    unlocked[getItemSlotIndex(7)] = false;
                    unlocked[getItemSlotIndex(32)] = false;

                    // Slots not set right after the fill keep -1.
                    bestScores = Util.fill(bestScores, (byte) -1);
                    bestScores[0] = 0;

                    break;
                case 1:
                    playerName = "Sinh mệnh ngọc |thạch cấp 1|mở kĩ năng huyền băng|";
                    addEntry(0, itemSlots, 0);
                    flags[0] = 29;
                    flags[1] = 33;
                    flags[2] = 8;

                    unlocked[getItemSlotIndex(8)] = true;

                    bestScores = Util.fill(bestScores, (byte) -1);
                    bestScores[0] = 0;
                    bestScores[1] = 7;

                    dialogCode++;
                    break;
                case 2:
                    playerName = "Ngọc thạch bảo |hộ cấp 1|mở kĩ năng bụi ẩn|";
                    addEntry(2, itemSlots, 0);
                    flags[0] = 29;
                    flags[1] = 8;
                    flags[2] = 33;

                    unlocked[getItemSlotIndex(33)] = true;

                    bestScores = Util.fill(bestScores, (byte) -1);
                    bestScores[0] = 0;
                    bestScores[1] = 7;
                    bestScores[2] = 9;

                    dialogCode++;
                    break;
                case 3:
                    playerName = "Năng lượng ngọc |thạch cấp 1|mở kĩ năng địa lôi|";
                    addEntry(3, itemSlots, 0);
                    unlocked[getItemSlotIndex(7)] = true;
                    dialogCode++;
                    break;
                case 4:
                    break;
                case 5:
                    playerName = "Ngọc thạch công |kích cấp 1|mở kĩ năng phát lửa|";
                    addEntry(4, itemSlots, 0);
                    unlocked[getItemSlotIndex(32)] = true;
                    dialogCode++;
                    break;
                case 6:
                    break;
                case 7:
                    playerName = "ngọc thạch công |kích cấp 2|";
                    dialogCode++;
                    break;
                case 8:
                    playerName = "Ngọc thạch năng |lượng cấp 2|";
                    dialogCode++;
                    break;
                }
            }
            else {
                hasBonus = false;
            }
            // cacheBytes is cleared and state saved again whether or not a reward was given.
            cacheBytes = Util.fill(cacheBytes, (byte) 0);
            busy2 = false;
            save();
            load();
            // play time shown as two-digit fields separated by ' and "
            int temp = (int) (playTime / (60));
            long sec = temp % 60;
            temp = (int) (playTime / (60));
            // Values under 10 get a leading zero so each field is at least two digits; 125 minutes
            // still prints as "125".
            String str = (temp < 10) ? new StringBuffer().append("0").append(temp).toString() : new StringBuffer().append(temp).toString();
            String str1 = (sec < 10L) ? new StringBuffer().append("0").append(sec).toString() : new StringBuffer().append(sec).toString();
            playTimeText = new StringBuffer().append(str).append("'").append(str1).append("\"").toString();
            break;
        }

        // Reached by every state that falls out of the switch; states 50 (which records the
        // transition itself and returns early) and the early-return when nothing changed skip it,
        // so pendingAction always holds the state being left.
        pendingAction = currentState;
        currentState = nextState;
    }

    public final void updateState() {
        if (currentState != 51) {
            // playTime advances once every 12 calls of this method, and never while state 51 is
            // active, so it counts ticks of 12 frames rather than wall-clock time.
            if (++lastNanos >= 12L) {
                lastNanos = 0L;
                ++playTime;
            }
        }
        // shakeTimer decays toward zero from either sign by one per frame, so a negative value
        // runs for as many frames as a positive one of the same size.
        if (shakeTimer > 0) {
            --shakeTimer;
        } else if (shakeTimer < 0) {
            ++shakeTimer;
        }

        switch (currentState) {
        case 0:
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
            final int n5 = 176;
            // Gravity of 6 per frame is added until the bar has come to rest; after that it stays
            // still.
            if (!barStopped) {
                barVelocity += 6;
            }
            barOffset += barVelocity;
            // 176 is the floor the bar falls to; it is clamped there before the bounce is applied.
            if (barOffset > n5) {
                barOffset = n5;
                final byte barVelocity2 = barVelocity;
                // For a non-negative velocity v, v - v/2 rounds up, so the bounce keeps half the
                // speed and reverses. Starting at 30 the bar rebounds at -15 on the next contact.
                // A negative result stops the bar for good.
                if (barVelocity2 - barVelocity2 / 2 >= 0) {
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
        case -12:
            this.updateBounce(130);
            if (Util.completed) {
                GameScreen.gameActive = false;
                GameScreen.nextState = -6;
            }

            break;
        case 40:
            if (GameScreen.stateTimer > 0) {
                --GameScreen.stateTimer;
                break;
            }
            else if (GameScreen.stateTimer == 0) {
                animTick = 0;
                difficulty2 = 1;
                shakeTimer = 0;
                // the level is loaded one step per frame
                if (animFrame == 0) {
                    GameScreen.imgGameUi0 = ResourceLoader.load("game_ui0");
                    GameScreen.imgGameUi4 = ResourceLoader.load("game_ui4");
                    GameScreen.imgTongqian = ResourceLoader.load("tongqian");
                    GameScreen.imgGameUi2 = ResourceLoader.load("game_ui2");
                    GameScreen.imgGameUi3 = ResourceLoader.load("game_ui3");
                    GameScreen.imgGameUi62 = ResourceLoader.load("game_ui62");
                    GameScreen.imgGameUi29 = ResourceLoader.load("game_ui29");
                    GameScreen.imgGameUi31 = ResourceLoader.load("game_ui31");
                    GameScreen.imgGameUi11 = ResourceLoader.load("game_ui11");
                    GameScreen.imgHpSmall = ResourceLoader.load("obj_HP_s_V600");
                    GameScreen.imgHpLarge = ResourceLoader.load("obj_HP_l_V600");
                    GameScreen.imgSpSmall = ResourceLoader.load("obj_SP_s_V600");
                    GameScreen.imgSpLarge = ResourceLoader.load("obj_SP_l_V600");
                    GameScreen.imgKeyBlue = ResourceLoader.load("obj_yaoshi_lan_V600");
                    GameScreen.imgKeyGreen = ResourceLoader.load("obj_yaoshi_lv_V600");
                    GameScreen.imgKeyRed = ResourceLoader.load("obj_yaoshi_hong_V600");
                    // These images are only needed for levels 12 to 16 and 35 to 40, and not once
                    // the matching bonus flag has been set.
                    if (gold >= 12 && gold <= 16 && !bonusDisabled) {
                        GameScreen.imgGameUi1 = ResourceLoader.load("game_ui1");
                        GameScreen.imgGameUi09 = ResourceLoader.load("game_ui09");
                        GameScreen.imgGameUi010 = ResourceLoader.load("game_ui010");
                    }
                    if (gold >= 35 && gold <= 40 && !bonus2Disabled) {
                        GameScreen.imgGameUi1 = ResourceLoader.load("game_ui1");
                        GameScreen.imgGameUi9 = ResourceLoader.load("game_ui9");
                        GameScreen.imgGameUi10 = ResourceLoader.load("game_ui10");
                    }
                    GameScreen.imgFonts2 = ResourceLoader.load("fonts_2");
                    // The level is chosen by the decimal text of gold, so gold doubles as the
                    // current level number here.
                    actorManager.loadLevel(new StringBuffer().append(gold).toString());
                    actorManager.init(0, false);
                    animFrame = 1;
                }
                else if (animFrame <= actorManager.partCount + 1) {
                    actorManager.loadPart(animFrame - 1);
                    ++animFrame;
                }
                else if (animFrame == actorManager.partCount + 2) {
                    setupLevel();
                    ++animFrame;
                }
                else if (animFrame == actorManager.partCount + 3) {
                    ++animFrame;
                }
                else if (animFrame == actorManager.partCount + 4) {
                    ++animFrame;
                }
                else {
                    // Any value past partCount+5 leaves the state untouched this frame.
                    if (animFrame != actorManager.partCount + 5) {
                        break;
                    }
                    hideTimer = 41;
                    animFrame = 0;
                    // difficulty2 is set to 1 a few lines above in the same block, so this branch
                    // arms a negative stateTimer that counts up to -1 before switching to
                    // hideTimer.
                    if (difficulty2 != 2) {
                        GameScreen.stateTimer = -7;
                        break;
                    }
                    shakeTimer = 0;
                    nextState = hideTimer;
                    break;
                }
            }
            else if (GameScreen.stateTimer < 0 && ++GameScreen.stateTimer == -1) {
                nextState = hideTimer;
            }
            return;
        case 41:
            if (GameScreen.stateTimer > 0) {
                // The switch happens when the timer reaches 1, not 0, so the timer does not run
                // down to zero from this path.
                if (--GameScreen.stateTimer == 1) {
                    nextState = hideTimer;
                }
            }
            else if (GameScreen.stateTimer < 0) {
                ++GameScreen.stateTimer;
            }
            else {
                // Help mode hands control to the actor panel state 45; otherwise the camera
                // follows the hero.
                if (isShowingHelp) {
                    Hud.mode = 0;
                    nextState = 45;
                }
                if (!isShowingHelp) {
                    // The camera drifts by scrollSpeed in the facing direction but is held within
                    // 35 pixels of the hero's position minus 88, keeping the hero near the middle
                    // of a 176-wide view.
                    Camera.offsetX = ((GameState.hero.facing == 1) ? (Camera.offsetX - actorManager.scrollSpeed) : (Camera.offsetX + actorManager.scrollSpeed));
                    if (GameState.hero.facing == 1) {
                        if (Camera.offsetX < GameState.hero.posX - 88 - 35) {
                            Camera.offsetX = GameState.hero.posX - 88 - 35;
                        }
                    }
                    else if (Camera.offsetX > GameState.hero.posX - 88 + 35) {
                        Camera.offsetX = GameState.hero.posX - 88 + 35;
                    }

                    // Vertically the hero is kept between 104 and 154 pixels below the top of the
                    // view.
                    Camera.offsetY = ((GameState.hero.posY < Camera.offsetY + 104) ? (GameState.hero.posY - 104) : Camera.offsetY);
                    Camera.offsetY = ((GameState.hero.posY > Camera.offsetY + 104 + 50) ? (GameState.hero.posY - 104 - 50) : Camera.offsetY);

                    // Clamping comes after following so the view never leaves the map, which is
                    // taken as at least 176 by 208; on a smaller map the upper clamp wins and the
                    // offset can go negative.
                    if (Camera.offsetX < 0) Camera.offsetX = 0;
                    if (Camera.offsetX > mapWidth - 176) Camera.offsetX = mapWidth - 176;

                    if (Camera.offsetY < 0) Camera.offsetY = 0;
                    if (Camera.offsetY >= mapHeight - 208) Camera.offsetY = mapHeight - 208;

                    shakeView(2);
                }
                // Actors are updated, then collided and triggered against the hero, after the
                // camera has moved for this frame.
                scrollCamera();
                actorManager.update();
                actorManager.lateUpdate();
                actorManager.collide(GameState.hero);
                actorManager.trigger(GameState.hero);
            }
            break;
        case 42:
            if (GameScreen.stateTimer > 0) {
                --GameScreen.stateTimer;
            }

            return;
        case 45:
            actorPanel.update();
            break;
        case 46:
            if (GameScreen.stateTimer > 0) {
                if (--GameScreen.stateTimer == 1) {
                    nextState = hideTimer;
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
            // In camera mode 0 the message state returns to play after four frames; other modes
            // wait for something else to change nextState.
            if (cameraMode == 0 && ++fadeTarget > 3) {
                fadeTarget = 0;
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
}
