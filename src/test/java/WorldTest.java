/*
 * Plays the first stages through GameRunner key presses, running the tests in name order. Test a
 * starts a new game, stores the hero and clears the tutorial markers. Tests b to g work on the
 * opening stage, h crosses to stages 1, 2 and 3, and i dies on stage 3 and returns to state -6.
 * moveHero places the hero next to each feature. The helpers at the end wrap blows, kills and
 * waits on coins, doors and the hero's state.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The first stages played by key presses: moving, fighting, items, exits and death. The hero is
 * put where each job happens with GameRunner.moveHero instead of a long walk.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldTest {
    /**
     * Set in test a once newGame has run; every later test uses it without restarting the game.
     */
    private static Actor hero;

    @Test
    public void a_newGameRunsThroughStoryAndGateSelectIntoPlayWithATutorialHint() {
        GameRunner.start();
        StringBuffer seen = new StringBuffer();
        int[] bar = new int[1];
        // A watcher thread records each change of state, written as p plus the play state while
        // GameScreen.currentState is -7 and c plus the main state otherwise, until p41 appears;
        // during p40 it keeps the largest loadStep seen.
        new Thread(() -> {
            for (String last = ""; seen.indexOf("p41") < 0; GameRunner.sleep(5)) {
                String s = GameScreen.currentState == -7 ? "p" + GameScreen2.currentState : "c" + GameScreen.currentState;
                if (!s.equals(last)) seen.append(last = s).append(' ');
                if (s.equals("p40")) bar[0] = Math.max(bar[0], (Integer) GameRunner.field(GameScreen2.class, "loadStep"));
            }
        }).start();
        GameRunner.newGame();
        hero = GameState.hero;
        // The record must show states 3, 53 and 7, then play states 40 and 41, in that order, with
        // anything in between.
        assertTrue(seen.toString(), seen.toString().matches(".*c3 .*c53 .*c7 .*p40 .*p41 .*"));
        // The largest loadStep seen must equal lastLoadPart plus 5.
        assertEquals("the progress bar fills", GameScreen2.actorManager.lastLoadPart + 5, bar[0]);
        assertTrue("a tip", ((String[]) GameRunner.field(GameScreen2.class, "tipLines"))[0].length() > 0);
        // Walking on, each tutorial marker opens the next hint and 5 closes it (the hero is put
        // past the block at x 304 that a player jumps).
        for (int hint = 0; hint < 3; hint++) {
            // Each round walks right until play state 47, expects hintIndex to equal the round
            // number and closes the hint with 5.
            if (hint == 2) GameRunner.moveHero(370, 192);
            GameRunner.playUntil("hint " + hint, () -> GameScreen2.currentState == 47, GameRunner.RIGHT);
            assertEquals(hint, GameScreen2.hintIndex);
            GameRunner.press(GameRunner.FIRE);
            GameRunner.waitPlayState(41);
        }
        // The other markers go, so the later tests can move freely.
        Actor[] fx = GameScreen2.actorManager.effects;
        // Setting state 0 on every effect of type 408 removes the markers; a null slot in effects
        // would throw here.
        for (int i = 0; i < fx.length; i++) {
            if (fx[i].typeId == 408) fx[i].state = 0;
        }
    }

    @Test
    public void b_collisionCodesSolidOneWayAndHurting() {
        GameState w = GameScreen2.actorManager;
        // tileAt gives the collision code at a pixel: 1 on solid ground, 8 on the plank, 4 on the
        // spikes, and 1 outside the map.
        assertEquals(1, w.tileAt(40, 192));
        assertEquals(8, w.tileAt(480, 144));
        assertEquals(4, w.tileAt(960, 192));
        assertEquals("beside the map", 1, w.tileAt(-1, 100));
        // collide gives one code for a whole box: a 32 by 16 box at x 992, y 208 covering solid
        // ground and spikes gives 1, a box over spikes alone gives 4, and a plank with air gives
        // 8.
        assertEquals("solid beats spikes", 1, w.collide(992, 208, 32, 16, 0));
        assertEquals(4, w.collide(944, 208, 16, 16, 0));
        assertEquals("a plank beats air", 8, w.collide(488, 160, 16, 32, 0));
        // Walking stops at the block at x 304; a jump goes up through the plank (top y 144) and
        // lands on it; crouching, down again drops through it.
        GameRunner.moveHero(250, 192);
        // Holding right for 800 ms from x 250 must stop the hero between x 270 and the block at x
        // 304.
        GameRunner.hold(GameRunner.RIGHT, 800);
        assertTrue(hero.posX > 270 && hero.posX < 304);
        GameRunner.moveHero(520, 192);
        // UP jumps from x 520, and waitHero waits for state 2 at y 144, the plank's top.
        GameRunner.press(GameRunner.UP);
        waitHero(2, 144);
        // The first DOWN crouches into state 14, and the second drops the hero back to y 192.
        GameRunner.press(GameRunner.DOWN);
        assertEquals(14, hero.state);
        GameRunner.press(GameRunner.DOWN);
        waitHero(2, 192);
    }

    @Test
    public void c_heroHangsOnABarShimmiesAndDropsOff() {
        // Walking off the ledge into the pit at x 704 grabs the bar at y 128 above it.
        GameRunner.moveHero(680, 192);
        // Holding right from x 680 must end in state 15, with posY at the bar's 128 plus the
        // hero's height and posX past 720.
        GameRunner.hold(GameRunner.RIGHT, 600);
        assertEquals(15, hero.state);
        assertEquals(128 + hero.height, hero.posY);
        assertTrue("shimmied", hero.posX > 720);
        int[] fastest = new int[1];
        // For three seconds the thread samples posY minus prevY about every millisecond and keeps
        // the largest step seen in state 13.
        new Thread(() -> {
            for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; ) {
                int y = hero.posY, step = y - hero.prevY;
                if (hero.state == 13) fastest[0] = Math.max(fastest[0], step);
                GameRunner.sleep(1);
            }
        }).start();
        // DOWN lets go of the bar; the hero must land in state 2 at y 240, with a fastest fall
        // step from 1 to 12.
        GameRunner.press(GameRunner.DOWN);
        waitHero(2, 240);
        assertTrue("a fall moves at most 12 a frame: " + fastest[0], fastest[0] > 0 && fastest[0] <= 12);
    }

    @Test
    public void d_enemyPatrolsChasesAndStrikes() {
        Actor e = GameScreen2.actorManager.enemies[0];
        // The hero's stats[0] is noted so that a lower value later proves the enemy landed a hit.
        int facing = e.facing, hp = hero.stats[0];
        GameRunner.waitFor("a turn", () -> e.facing != facing, 5000);
        // The enemy must turn within 5 seconds while staying within 2 pixels of patrolBounds[0]
        // and patrolBounds[2].
        assertTrue("on its beat", e.posX >= e.patrolBounds[0] - 2 && e.posX <= e.patrolBounds[2] + 2);
        // Standing 50 left of the patrol range must bring a hit within 10 seconds, the hurtFlicker
        // flag and the enemy past patrolBounds[0].
        GameRunner.moveHero(e.patrolBounds[0] - 50, 192);
        GameRunner.waitFor("a blow", () -> hero.stats[0] < hp, 10000);
        GameRunner.waitFor("the hero blinks", () -> GameScreen2.hurtFlicker, 2000);
        assertTrue("left its beat to chase", e.posX < e.patrolBounds[0]);
    }

    @Test
    public void e_blowsHitWithTheirBoxAndKillsGiveExperienceCoinsAndALevel() {
        Actor e = GameScreen2.actorManager.enemies[0];
        int hp = e.stats[0], level = hero.level, gold = gold();
        // The kill's experience will make a level: the hero is set one point short.
        hero.stats[4] = (short) (hero.stats[5] - 1);
        // Facing away, the attack box misses; facing it, a blow hits and its number shows the damage.
        GameRunner.moveHero(e.posX - 25, 192);
        // With facing 1 the attack box misses the enemy 25 to the right, so after 300 ms its
        // stats[0] must be unchanged; blow() uses facing 0 instead.
        hero.facing = 1;
        GameRunner.press(GameRunner.FIRE);
        GameRunner.sleep(300);
        assertEquals(hp, e.stats[0]);
        // Up to five blows are made until the enemy's hit points change.
        for (int i = 0; i < 5 && e.stats[0] == hp; i++) {
            blow(e);
        }
        boolean shown = false;
        // damageNumbers is read as eight records of five values with the shown number at offset 2,
        // so i runs 0 to 35; one record must equal the hit points lost.
        for (int i = 0; i < 40; i += 5) {
            shown |= GameScreen2.actorManager.damageNumbers[i + 2] == hp - e.stats[0];
        }
        assertTrue(shown);
        // The kill must reach state 34 and the experience set one short must raise the level; play
        // state 50 follows, and left soft returns to 41.
        kill(e);
        assertEquals(level + 1, hero.level);
        GameRunner.waitPlayState(50);
        GameRunner.press(GameRunner.LEFT_SOFT);
        GameRunner.waitPlayState(41);
        // The first coin takes sceneItems[0] with type 405, and waitCoins waits for the gold count
        // to rise.
        assertEquals(405, GameScreen2.sceneItems[0].typeId);
        waitCoins(gold);
        // Held 5 chains the three blows of the combo.
        GameRunner.moveHero(600, 192);
        int seen = 0;
        // keyPressed without a release holds 5; for about a second the loop sets bit comboStep of
        // seen whenever the hero is in state 4, and 0x15 means bits 0, 2 and 4.
        GameRunner.display().keyPressed(GameRunner.FIRE);
        for (int i = 0; i < 40; i++, GameRunner.sleep(25)) {
            if (hero.state == 4) seen |= 1 << hero.comboStep;
        }
        GameRunner.display().keyReleased(GameRunner.FIRE);
        assertEquals("combo steps 0, 2, 4", 0x15, seen);
        // The next kill's coins take the freed slots again.
        gold = gold();
        // With gold reread, the kill of enemies[2] must again fill slots 0 and 1 only, leaving
        // slot 2 at type 0.
        kill(GameScreen2.actorManager.enemies[2]);
        waitCoins(gold);
        assertEquals("slot 2 never used", 0, GameScreen2.sceneItems[2].typeId);
    }

    @Test
    public void f_skillsSpendManaAndCoolDown() {
        // These are the MIDP codes of keys 0, 9 and 7, tried in order for skill slots 0 to 2.
        int[] keys = {48, 57, 55};
        for (int k = 0; k < 3; k++) {
            GameRunner.moveHero(600, 192);
            waitHero(2, 192);
            hero.facing = 1;
            // Mana in stats[2] is refilled to its maximum in stats[3] each round, so the skill is
            // never short of mana.
            int mp = hero.stats[2] = hero.stats[3];
            GameRunner.press(keys[k]);
            assertTrue("skill " + k + " costs mana", hero.stats[2] < mp);
            // The cooldown is looked up through toLogicalSlot applied to the skill assigned to
            // that key's slot.
            assertTrue("and cools down", GameScreen2.skillCooldowns[GameScreen2.toLogicalSlot(GameScreen2.skillSlots[k])] > 0);
            mp = hero.stats[2];
            // A second press while the skill is cooling must not lower the mana.
            GameRunner.press(keys[k]);
            assertTrue("not again while cooling", hero.stats[2] >= mp);
        }
    }

    @Test
    public void g_potionSwitchAndDoor() {
        int potions = GameScreen2.potions[1];
        // Touching x 568, y 96 must add one to potions[1] within 300 ms.
        GameRunner.moveHero(568, 96);
        GameRunner.sleep(300);
        assertEquals(potions + 1, GameScreen2.potions[1]);
        // Items of type 216 and 217 are looked up by findByType; holding right toward the first
        // must leave the hero short of it.
        Actor door = GameState.findByType(GameState.items, 216);
        GameRunner.moveHero(door.posX - 40, 192);
        GameRunner.hold(GameRunner.RIGHT, 600);
        assertTrue("the door holds", hero.posX < door.posX);
        GameRunner.moveHero(GameState.findByType(GameState.items, 217).posX - 20, 192);
        hero.facing = 0;
        // Pressing 5 with facing 0 next to item 217 must open the door to state 2, after which 1.5
        // seconds of walking right gets the hero more than 20 past it.
        GameRunner.press(GameRunner.FIRE);
        waitOpen(door);
        GameRunner.hold(GameRunner.RIGHT, 1500);
        assertTrue("through the door", hero.posX > door.posX + 20);
    }

    @Test
    public void h_exitsHandOverStagesAndKeysOpenDoors() {
        GameRunner.moveHero(2500, 192);
        // From x 2500, walking right must enter stage 1 with the hero at x 40, y 192 in room 1.
        GameRunner.playUntil("stage 1", GameRunner.inPlay(1), GameRunner.RIGHT);
        assertEquals(40, hero.posX);
        assertEquals(192, hero.posY);
        assertEquals(1, GameScreen2.currentRoom);
        byte[] map = GameScreen2.roomMarks;
        // roomMarks must read 1, 2, 0: room 0 visited, room 1 current and room 2 not yet.
        assertTrue("the map marks room 0 visited, room 1 current, room 2 not yet", map[0] == 1 && map[1] == 2 && map[2] == 0);
        GameRunner.moveHero(800, 192);
        GameRunner.playUntil("stage 2", GameRunner.inPlay(2), GameRunner.RIGHT);
        Actor key = GameState.findByType(GameState.items, 210);
        // Touching item 210 must open item 229 to state 2 and set the key's own state to 0.
        GameRunner.moveHero(key.posX, key.posY);
        waitOpen(GameState.findByType(GameState.items, 229));
        assertEquals(0, key.state);
        GameRunner.moveHero(990, 192);
        GameRunner.playUntil("stage 3", GameRunner.inPlay(3), GameRunner.RIGHT);
    }

    @Test
    public void i_spikesTakeTheLastHitPointIntoTheDeathMenuAndBackToTitle() {
        hero.stats[0] = 1; // so that one prick of the spikes on stage 3 ends him
        // Standing at x 430 on stage 3 must bring play state 42, and right soft leads back to
        // state -6.
        GameRunner.moveHero(430, 192);
        GameRunner.waitPlayState(42);
        GameRunner.press(GameRunner.RIGHT_SOFT);
        GameRunner.waitState(-6);
    }

    /** One blow of 5 from just left of e, facing it. */
    private static void blow(Actor e) {
        GameRunner.moveHero(e.posX - 25, 192);
        hero.facing = 0;
        GameRunner.press(GameRunner.FIRE);
    }

    private static void kill(Actor e) {
        // At most 20 blows are tried until state 34, and the assertion fails if the enemy is still
        // standing.
        for (int i = 0; i < 20 && e.state != 34; i++) {
            blow(e);
        }
        assertEquals(34, e.state);
    }

    /** Waits until the coins have reached the counter and left their slots. */
    private static void waitCoins(int from) {
        // Gold must pass the old count while the states of slots 0 and 1 add up to 0.
        GameRunner.waitFor("coins", () -> gold() > from && GameScreen2.sceneItems[0].state + GameScreen2.sceneItems[1].state == 0, 5000);
    }

    private static void waitOpen(Actor door) {
        GameRunner.waitFor("the door to open", () -> door.state == 2, 5000);
    }

    private static int gold() {
        // goldCoins is read by reflection as a Short.
        return ((Short) GameRunner.field(GameScreen2.class, "goldCoins")).intValue();
    }

    private static void waitHero(int state, int y) {
        // State and exact y must match at the same moment within 5 seconds.
        GameRunner.waitFor("hero state " + state + " at y " + y, () -> hero.state == state && hero.posY == y, 5000);
    }
}
