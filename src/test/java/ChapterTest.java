import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Boss fights, their cutscenes, the result screen, gate select and the ending. The boss stages
 * are loaded as exits load them, since walking there takes a player many minutes.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChapterTest {

    @BeforeClass
    public static void play() {
        GameRunner.start();
        GameRunner.newGame();
    }

    @Test
    public void a_firstChapterBossesAndCutscenesLeadThroughTheResultIntoTheSecond() throws Exception {
        GameRunner.loadStage(4, 40, 192);
        // The boss's cutscene shows its line until 5 is pressed.
        GameRunner.waitPlayState(45);
        GameRunner.sleep(500);
        assertEquals("still on the first line (after the two set-up steps)", 2, Hud.stepIndex);
        // playUntil presses fire through the cutscene's lines, so stage 4 counts as in play only
        // once its story is done.
        GameRunner.playUntil("stage 4", GameRunner.inPlay(4), 0);
        strike(12);
        // Its defeat plays a cutscene that loads stage 5, where the boss waits again.
        GameRunner.playUntil("stage 5", GameRunner.inPlay(5), 0);
        strike(12);
        assertEquals("the arena door opens", 2, GameState.findByType(GameState.items, 228).state);
        // So long a run scores below zero, which is the lowest rank, whatever an earlier result gave.
        GameScreen2.playTime = 33 * 60 + 20;
        // An earlier rank of 3 makes the later 0 a change that this run's result must write.
        java.lang.reflect.Field rank = GameScreen2.class.getDeclaredField("resultRank");
        rank.setAccessible(true);
        rank.setByte(null, (byte) 3);
        // The result screen is play state 51, checked before playUntil would press through it.
        GameRunner.playUntil("the result screen", () -> GameScreen2.currentState == 51, GameRunner.LEFT);
        // playTime counts seconds: 33 * 60 + 20 = 2000 shows as 33'20". It is read again because
        // play went on while waiting.
        long t = GameScreen2.playTime;
        assertEquals("minutes and seconds", String.format("%02d'%02d\"", t / 60, t % 60), GameRunner.field(GameScreen2.class, "playTimeText"));
        // The rank is written a little after the screen appears, so it is polled.
        GameRunner.waitFor("the rank", () -> GameScreen.chapterRanks[0] == 0, 2000);
        assertEquals("chapter 1 unlocked", 1, GameScreen2.unlockedChapter);
        // "Five years later", stage 6 and its cutscene, then chapter 1 begins.
        GameRunner.playUntil("stage 7", GameRunner.inPlay(7), 0);
        assertEquals(1, GameScreen2.chapterIndex);
    }

    @Test
    public void b_chapterBossResultOpensGateSelectAtTheNewGate() {
        GameRunner.loadStage(11, 40, 192);
        GameRunner.playUntil("stage 11", GameRunner.inPlay(11), 0);
        // An orb counts as 500 souls here, so the sum rises whichever of the two the result pays.
        int souls = GameScreen2.souls + GameScreen2.soulOrbs * 500;
        strike(18);
        GameRunner.playUntil("gate select", () -> GameScreen.currentState == 53, 0);
        assertTrue("the result gives souls", GameScreen2.souls + GameScreen2.soulOrbs * 500 > souls);
        // The cursor starts on index 2, the gate this result opened.
        assertEquals(2, ((Byte) GameRunner.field("selectedIndex")).intValue());
        GameRunner.press(GameRunner.FIRE);
        GameRunner.waitState(7);
        // Screen 7 is paged with left soft; at most 20 presses, and playUntil then fails on its
        // own timeout.
        for (int i = 0; i < 20 && GameScreen.currentState == 7; i++) {
            GameRunner.press(GameRunner.LEFT_SOFT);
        }
        GameRunner.playUntil("stage 12", GameRunner.inPlay(12), 0);
    }

    @Test
    public void c_afterAContinueInChapterNineBlowsClearStageFiftyAndItsDoorOpens() {
        GameRunner.loadStage(49, 40, 192);
        GameRunner.playUntil("stage 49", GameRunner.inPlay(49), 0);
        GameRunner.saveAtStatue();
        GameRunner.waitPlayState(41);
        // No boss fell in this run, as after a new start of the app.
        GameRunner.quitToTitle();
        GameRunner.chooseTitleEntry(0);
        // Continue lands at stage 49, where the statue saved.
        GameRunner.playUntil("stage 49", GameRunner.inPlay(49), 0);
        GameRunner.loadStage(50, 40, 192);
        GameRunner.playUntil("stage 50", GameRunner.inPlay(50), 0);
        // Every foe must fall before the check below; one left standing keeps the door shut.
        Actor[] enemies = GameScreen2.actorManager.enemies;
        for (int i = 0; i < enemies.length; i++) {
            strike(enemies[i]);
        }
        Actor door = GameState.findByType(GameState.items, 228);
        GameRunner.moveHero(door.posX - 60, 192);
        // door is effectively final, so the lambda can read its state.
        GameRunner.waitFor("the door to open", () -> door.state == 2, 5000);
    }

    @Test
    public void d_lastBossLeadsToTheEnding() {
        GameRunner.loadStage(56, 40, 192);
        GameRunner.playUntil("stage 56", GameRunner.inPlay(56), 0);
        strike(22);
        GameRunner.playUntil("the ending", () -> GameScreen.currentState == 8, 0);
    }

    private static void strike(int typeId) {
        strike(GameState.findByType(GameScreen2.actorManager.enemies, typeId));
    }

    /** The foe is worn down to its last point (a real fight takes minutes); the hero's blow ends it. */
    private static void strike(Actor boss) {
        // stats[0] is the foe's points; 1 lets a single landed blow take it to zero or below.
        boss.stats[0] = 1;
        // Twenty blows at most; the assert below fails if none landed.
        for (int i = 0; i < 20 && boss.stats[0] > 0; i++) {
            // Refilled from stats[1] each try, so the foe's hits never end the run.
            GameState.hero.stats[0] = GameState.hero.stats[1];
            // Each try starts from the same spot, 25 left of the foe, and facing 0.
            GameRunner.moveHero(boss.posX - 25, boss.posY);
            GameState.hero.facing = 0;
            GameRunner.press(GameRunner.FIRE);
        }
        assertTrue(boss.stats[0] <= 0);
    }
}
