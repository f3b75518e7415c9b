/*
 * Checks that GameScreen2.save and load round-trip the saved state. Each static field named in
 * FIELDS gets a seeded value, the game saves, every field is overwritten with a different seed,
 * and after load each field's text form must match what was saved. The hero, chapter rank names,
 * played cutscenes and map rooms are set and checked by hand alongside the list. The hero's posX,
 * posY and facing are expected back in GameScreen2's entryX, entryY and entrySlot.
 */
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

import org.junit.Test;

/** save() then load() on the phone's RecordStore gives back every field the record holds. */
public class SaveRecordTest {
    /**
     * Each name must be a static field of GameScreen2 holding numbers, booleans or arrays of them;
     * fill returns an Integer for any other type, and set would then reject it.
     */
    private static final String[] FIELDS = {"stageRecords", "upgradeTable", "skillSlots", "unlocked", "socketedGems", "gemInventory",
            "potions", "upgradeProgress", "skillKeys", "roomMarks", "goldCoins", "soulOrbs", "souls", "speed",
            "stageId", "chapterIndex", "waterRising", "timeLimitCleared", "altarCount", "stage43SceneShown", "canMoveDown",
            "storyFlag", "timeLimit2Cleared", "hasSavePoint", "playTime", "savedPlayTime", "unlockedChapter", "savedStage", "firstRun",
            "totalKills", "totalFinishers", "gemsObtained", "bossKills", "chapterRewards", "totalGold", "autoPotionPercent", "hasItem",
            "uploadedPoints", "totalPoints", "chapterKills", "chapterFinishers", "chapterTreasures", "chapterGold"};

    @Test
    public void everySavedFieldComesBack() throws Exception {
        GameRunner.start();
        GameState.hero.posX = 321;
        GameState.hero.posY = 176;
        GameState.hero.facing = 1;
        GameState.hero.level = 7;
        GameState.hero.attackPower = 444;
        GameState.hero.stats[3] = 99;
        GameScreen.chapterRankNames[2] = "A-B";
        GameScreen2.actorManager.playedCutscenes[1] = 6;
        GameScreen2.mapRooms[3][2][15] = 1;
        Object[] saved = new Object[FIELDS.length];
        for (int i = 0; i < FIELDS.length; i++) {
            // Seeds cycle 1, 2, 3 by position, so neighbouring fields differ; for example the
            // field at index 4 gets seed 2, and an array there gets 2, 3, 4 in its first elements.
            saved[i] = fill(field(FIELDS[i]).get(null), 1 + i % 3);
            field(FIELDS[i]).set(null, saved[i]);
        }
        GameScreen2.save();
        for (int i = 0; i < FIELDS.length; i++) {
            // Seed 0 gives most entries a value unlike the saved one: a number becomes 0, and
            // array element i gets i where the saved copy had seed plus i.
            Object other = fill(field(FIELDS[i]).get(null), 0);
            field(FIELDS[i]).set(null, other);
        }
        // These values are outside FIELDS, so they are cleared by hand for the same reason.
        GameState.hero.level = 1;
        GameState.hero.attackPower = 0;
        GameState.hero.stats[3] = 0;
        GameScreen.chapterRankNames[2] = "";
        GameScreen2.actorManager.playedCutscenes[1] = -1;
        GameScreen2.mapRooms[3][2][15] = 0;
        GameScreen2.load();
        for (int i = 0; i < FIELDS.length; i++) {
            // Comparing text forms compares arrays element by element, nested ones included, where
            // assertEquals on the arrays themselves would only compare references.
            assertEquals(FIELDS[i], text(saved[i]), text(field(FIELDS[i]).get(null)));
        }
        // The hero's posX, posY and facing come back in GameScreen2's entry fields, not on the
        // hero.
        assertEquals(321, GameScreen2.entryX);
        assertEquals(176, GameScreen2.entryY);
        assertEquals(1, GameScreen2.entrySlot);
        assertEquals(7, GameState.hero.level);
        assertEquals(444, GameState.hero.attackPower);
        assertEquals(99, GameState.hero.stats[3]);
        assertEquals("A-B", GameScreen.chapterRankNames[2]);
        assertEquals(6, GameScreen2.actorManager.playedCutscenes[1]);
        assertEquals(1, GameScreen2.mapRooms[3][2][15]);
    }

    private static Field field(String name) throws Exception {
        Field f = GameScreen2.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** A copy of value with every number or flag in it set from seed. */
    private static Object fill(Object value, int seed) {
        // Recurses into arrays, giving element i the seed plus i; for example, seed 2 on a
        // three-element byte array gives 2, 3, 4, and a nested array adds the offsets of both
        // indexes.
        if (value.getClass().isArray()) {
            // Using the component type keeps primitive arrays primitive, and Array.set unwraps
            // each boxed value into them.
            Object copy = Array.newInstance(value.getClass().getComponentType(), Array.getLength(value));
            for (int i = 0; i < Array.getLength(value); i++) {
                Array.set(copy, i, fill(Array.get(value, i), seed + i));
            }
            return copy;
        }
        // Taking seed % 100 keeps every value within byte range; Boolean, Byte, Short and Long are
        // rebuilt as their own type, and anything else becomes an Integer.
        int n = seed % 100;
        if (value instanceof Boolean) return Boolean.valueOf(n % 2 == 1);
        if (value instanceof Byte) return Byte.valueOf((byte) n);
        if (value instanceof Short) return Short.valueOf((short) n);
        if (value instanceof Long) return Long.valueOf(n);
        return Integer.valueOf(n);
    }

    /**
     * Renders arrays as a bracketed list with a comma after each element, recursively, and
     * everything else with String.valueOf; both sides use the same form, so only the values
     * matter.
     */
    private static String text(Object value) {
        if (value.getClass().isArray()) {
            StringBuffer b = new StringBuffer("[");
            for (int i = 0; i < Array.getLength(value); i++) {
                b.append(text(Array.get(value, i))).append(',');
            }
            return b.append(']').toString();
        }
        return String.valueOf(value);
    }
}
