import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The in-game menus, shops and saving, reached by key presses during play. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InGameMenuTest {

    @BeforeClass
    public static void play() {
        GameRunner.start();
        GameRunner.newGame();
    }

    @Test
    public void a_pauseMenuOpensWithLabelledEntriesAndResumes() {
        // The left soft key opens pause (state 0); DOWN then FIRE picks the second entry, which
        // returns play to state 41.
        GameRunner.press(GameRunner.LEFT_SOFT);
        GameRunner.waitPlayState(0);
        // Every id in pauseMenuItems must index a non-empty label in GameData.pauseMenuLabels.
        byte[] entries = (byte[]) GameRunner.field(GameScreen2.class, "pauseMenuItems");
        for (int i = 0; i < entries.length; i++) {
            assertTrue(GameData.pauseMenuLabels[entries[i]].length() > 0);
        }
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.waitPlayState(41);
    }

    @Test
    public void b_gameMenuCharacterSheetAndMiniMap() {
        // The right soft key opens the game menu (4); its second entry opens the character sheet
        // (9), and the right soft key backs out one level at a time.
        GameRunner.press(GameRunner.RIGHT_SOFT);
        GameRunner.waitPlayState(4);
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.waitPlayState(9);
        assertTrue("the sheet is paged", GameScreen.mainDialog.getPageCount() > 1);
        GameRunner.press(GameRunner.RIGHT_SOFT);
        GameRunner.waitPlayState(4);
        GameRunner.press(GameRunner.RIGHT_SOFT);
        GameRunner.waitPlayState(41);
        // STAR opens the mini map (11) straight from play.
        GameRunner.press(GameRunner.STAR);
        GameRunner.waitPlayState(11);
        GameRunner.press(GameRunner.RIGHT_SOFT);
        GameRunner.waitPlayState(41);
    }

    @Test
    public void c_upgradeSpendsSoulsWhileTheKeyIsHeld() {
        // Souls are topped up to 5000 so the upgrade at the menu's third entry (state 10) can be
        // bought while FIRE is held for 1.5 s.
        GameScreen2.souls = 5000;
        GameRunner.press(GameRunner.RIGHT_SOFT);
        GameRunner.waitPlayState(4);
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.waitPlayState(10);
        GameRunner.hold(GameRunner.FIRE, 1500);
        assertTrue("souls were spent", GameScreen2.souls < 5000);
        // A notice may be open after spending; it is closed with the left soft key before backing
        // out.
        if (((Boolean) GameRunner.field(GameScreen2.class, "noticeOpen")).booleanValue()) {
            GameRunner.press(GameRunner.LEFT_SOFT);
        }
        GameRunner.press(GameRunner.RIGHT_SOFT);
        GameRunner.waitPlayState(4);
        GameRunner.press(GameRunner.RIGHT_SOFT);
        GameRunner.waitPlayState(41);
    }

    @Test
    public void d_goldShopRefusesWhileLockedAndSellsOnceUnlocked() {
        short[] potions = GameScreen2.potions;
        set("goldCoins", (short) 120);
        // The pause menu's first entry leads to state -18, whose left soft key opens the shop
        // message at 50.
        GameRunner.press(GameRunner.LEFT_SOFT);
        GameRunner.waitPlayState(0);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.waitPlayState(-18);
        GameRunner.press(GameRunner.LEFT_SOFT);
        GameRunner.waitPlayState(50);
        int before = potions[3];
        // Before markPaid(7) the buy is refused, so 120 gold and the potion count stay; after it
        // the same key costs 50 gold (120 to 70) and adds 3 to potions[3].
        GameRunner.press(GameRunner.LEFT_SOFT);
        GameRunner.sleep(300);
        assertEquals("locked: no gold taken", 120, ((Short) GameRunner.field(GameScreen2.class, "goldCoins")).intValue());
        assertEquals("locked: no potion given", before, potions[3]);
        SoundPlayer.markPaid(7);
        GameRunner.press(GameRunner.LEFT_SOFT);
        GameRunner.sleep(300);
        assertEquals(70, ((Short) GameRunner.field(GameScreen2.class, "goldCoins")).intValue());
        assertEquals(before + 3, potions[3]);
        GameRunner.press(GameRunner.RIGHT_SOFT);
        GameRunner.waitPlayState(-18);
        GameRunner.press(GameRunner.RIGHT_SOFT);
        GameRunner.waitPlayState(41);
    }

    @Test
    public void e_equipmentRebindsSocketsAndSetsAutoPotion() {
        // The first gem entry is set to 2 and the second cleared, and upgradeTable[8] is set to 1,
        // before the equipment screen opens; the socket check below expects that 2 in socket 0.
        short[] gems = (short[]) GameRunner.field(GameScreen2.class, "gemInventory");
        gems[0] = 2;
        gems[1] = 0;
        GameScreen2.upgradeTable[8] = 1;
        GameRunner.press(GameRunner.RIGHT_SOFT);
        GameRunner.waitPlayState(4);
        // The fourth entry of the game menu opens equipment, state 3.
        for (int i = 0; i < 3; i++) {
            GameRunner.press(GameRunner.DOWN);
        }
        GameRunner.press(GameRunner.FIRE);
        GameRunner.waitPlayState(3);
        // Skills tab: the first row's key goes from 0 to 9, and 9's old row takes 0.
        GameRunner.press(GameRunner.FIRE);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.press(GameRunner.RIGHT);
        GameRunner.press(GameRunner.FIRE);
        assertEquals(9, GameScreen2.confirmedSkillKeys[0]);
        assertEquals(0, GameScreen2.confirmedSkillKeys[1]);
        GameRunner.press(GameRunner.RIGHT_SOFT);
        // Gems tab: the gem goes into the first socket.
        GameRunner.press(GameRunner.RIGHT);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.press(GameRunner.FIRE);
        short[] sockets = (short[]) GameRunner.field(GameScreen2.class, "socketedGems");
        assertEquals(2, sockets[0]);
        assertEquals(1, GameScreen2.countMatches(2, 0));
        GameRunner.press(GameRunner.RIGHT_SOFT);
        // Potions tab: the auto-use row rises from 20 % to 30 %.
        GameRunner.press(GameRunner.RIGHT);
        GameRunner.press(GameRunner.FIRE);
        // Four DOWN presses reach the auto-use row, and one RIGHT raises it by a step of 10.
        for (int i = 0; i < 4; i++) {
            GameRunner.press(GameRunner.DOWN);
        }
        GameRunner.press(GameRunner.RIGHT);
        assertEquals(30, ((Byte) GameRunner.field(GameScreen2.class, "autoPotionPercent")).intValue());
        GameRunner.press(GameRunner.RIGHT_SOFT);
        // Two right soft presses leave the potions tab and then equipment, back to the game menu
        // (4).
        GameRunner.press(GameRunner.RIGHT_SOFT);
        GameRunner.waitPlayState(4);
        GameRunner.press(GameRunner.RIGHT_SOFT);
        GameRunner.waitPlayState(41);
    }

    @Test
    public void f_saveStatueAsksSavesAndReports() {
        // saveAtStatue ends in play state -16; the notice is then looked for in mainDialog's
        // lines, play returns to 41, and hasSave must report the stored game.
        GameRunner.saveAtStatue();
        GameRunner.waitFor("the saved notice", new GameRunner.Check() {
            public boolean ok() { return GameScreen.mainDialog.findLine("l\u01b0u tr\u1eef ho\u00e0n t\u1ea5t") >= 0; }
        }, 5000);
        GameRunner.waitPlayState(41);
        assertTrue(GameScreen2.hasSave());
    }

    @Test
    public void g_continueResumesTheSavedStageAndPosition() {
        // Stage, entry x and max HP are captured, then HP and stage are spoiled before continuing,
        // so equal values afterward can only come from the loaded save.
        int x = GameScreen2.entryX, stage = GameScreen2.stageId, hp = GameState.hero.stats[1];
        long time = GameScreen2.savedPlayTime;
        GameRunner.quitToTitle();
        GameState.hero.stats[1] = 1;
        GameScreen2.stageId = 3;
        // With a save present, menu id 0 (continue) is the title's first option.
        assertEquals("continue comes first with a save", 0, GameRunner.menuOptions()[0]);
        GameRunner.chooseTitleEntry(0);
        GameRunner.waitPlayState(41);
        assertEquals(stage, GameScreen2.stageId);
        assertEquals(x, GameState.hero.posX);
        assertEquals(hp, GameState.hero.stats[1]);
        // The play time after loading must be at least the saved one.
        assertTrue(GameScreen2.playTime >= time);
    }

    @Test
    public void h_newGameWithASaveAsksFirst() {
        // After the continue, play must take keys again before the pause menu is opened.
        GameRunner.waitPlayInput();
        GameRunner.quitToTitle();
        GameRunner.chooseTitleEntry(1);
        // New game with a save shows the confirm screen -8; the right soft key returns to the
        // title (-6) and the save stays.
        GameRunner.waitState(-8);
        GameRunner.press(GameRunner.RIGHT_SOFT);
        GameRunner.waitState(-6);
        assertTrue("the save is kept", GameScreen2.hasSave());
    }

    @Test
    public void i_continueWithNoStageInProgressOpensGateSelect() {
        // A save stored with hasSavePoint cleared has no stage to resume, so continue goes to gate
        // select (53) instead of play.
        GameScreen2.hasSavePoint = false;
        GameScreen2.save();
        GameRunner.chooseTitleEntry(0);
        GameRunner.waitState(53);
    }

    /**
     * Writes a private static of GameScreen2 by reflection; the boxed value must match the field's
     * type, e.g. a Short for goldCoins.
     */
    static void set(String name, Object value) {
        try {
            java.lang.reflect.Field f = GameScreen2.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
