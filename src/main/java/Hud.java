/*
 * Plays a scripted cutscene. start parses the selected script into a flat step array and a
 * parallel line array. update runs the steps in order each frame until one has to wait, and paint
 * draws the scene plus a dialogue box while a line step is current. update and paint share
 * stepIndex, so the box always shows the line that update is waiting on. Actors must be placed
 * with clear and add before the script refers to their slots.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * The cutscene player of state 45 (GameScreen2.cutscenePlayer). clear and add put the actors on the
 * panel (slot 0 is the hero); start reads the script GameScreen2.cutsceneId chose from
 * /cutscene.dat. Only the panel actors and the effects move while it plays. Steps: 0 set the
 * state (and facing) of a slot, 1 wait some frames, 2 show a line until 5 or the left soft key,
 * 3 set a story flag, 4 end: back to play (41), end of the chapter (51, optionally setting the
 * stage first) or load another stage (40).
 */
public final class Hud {
    /** The step being played; GameScreen2 resets it before entering state 45. */
    public static int stepIndex;

    /**
     * Holds at most eight slots; a ninth add overflows the array.
     */
    private Actor[] actors = new Actor[8];
    private int count;
    /** Four ints per step: the step kind and three arguments. */
    private int[] steps = new int[0];
    /**
     * Indexed by step number; only line steps have a non-null entry.
     */
    private String[] lines = new String[0];
    /**
     * Frames counted within the current wait step; reset to 0 when the wait ends.
     */
    private int timer;
    private TextPager pager;
    /**
     * The text last given to the pager, so setText runs only when the line changes.
     */
    private String shown;

    public final void clear() {
        count = 0;
    }

    public final void add(Actor a) {
        actors[count++] = a;
    }

    public final void start() {
        stepIndex = 0;
        timer = 0;
        steps = new int[0];
        try {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/cutscene.dat"));
            int scriptCount = in.readUnsignedByte();
            // Scripts vary in length and can only be skipped by parsing them, so each one up to
            // cutsceneId is read and overwrites steps and lines. For example, cutsceneId 2 parses
            // scripts 0, 1 and 2 and keeps 2. An id past scriptCount keeps the last script.
            for (int id = 0; id < scriptCount && id <= GameScreen2.cutsceneId; id++) {
                int stepCount = in.readUnsignedByte();
                int[] scriptSteps = new int[stepCount << 2];
                String[] scriptLines = new String[stepCount];
                for (int i = 0; i < stepCount << 2; i += 4) {
                    scriptSteps[i] = in.readUnsignedByte();
                    switch (scriptSteps[i]) {
                    case 0:
                        scriptSteps[i + 1] = in.readUnsignedByte();
                        scriptSteps[i + 2] = in.readUnsignedByte();
                        // Read signed so that -1 can mean keep the current facing, which update
                        // checks.
                        scriptSteps[i + 3] = in.readByte();
                        break;
                    case 2:
                        scriptLines[i >> 2] = in.readUTF();
                        break;
                    case 4:
                        scriptSteps[i + 1] = in.readUnsignedByte();
                        // Signed so that a negative stage can be stored; an end of kind 1 then
                        // leaves stageId unchanged.
                        scriptSteps[i + 2] = in.readShort();
                        scriptSteps[i + 3] = in.readUnsignedByte();
                        break;
                    // Kinds 1 and 3, and any unknown kind, take one byte argument.
                    default:
                        scriptSteps[i + 1] = in.readUnsignedByte();
                        break;
                    }
                }
                steps = scriptSteps;
                lines = scriptLines;
            }
            in.close();
        } catch (Exception e) {
            // After a failure steps may be empty, so update ends at once as end(0, 0, 0) and play
            // resumes.
            System.out.println("cutscene " + GameScreen2.cutsceneId + " " + e);
        }
    }

    public final void update() {
        // Steps of kinds 0 and 3 run back to back in one frame; only waits, lines and ends leave
        // the loop.
        while (stepIndex < steps.length >> 2) {
            int k = stepIndex << 2;
            switch (steps[k]) {
            case 0:
                actors[steps[k + 1]].setState(steps[k + 2]);
                if (steps[k + 3] != -1) actors[steps[k + 1]].facing = (byte) steps[k + 3];
                break;
            case 1:
                // A wait of 3 plays at timer 1 and 2, then on the third frame moves straight on
                // without playing.
                if (++timer < steps[k + 1]) {
                    play();
                    return;
                }
                timer = 0;
                break;
            case 2:
                if (!GameScreen.isKeyPressed(128) && !GameScreen.isKeyPressed(32)) {
                    play();
                    return;
                }
                // Dropping the press keeps it from also confirming the next line.
                GameScreen.clearKeys();
                break;
            case 3:
                // Only argument 0 sets the flag; other values do nothing.
                if (steps[k + 1] == 0) GameScreen2.storyFlag = true;
                break;
            default:
                end(steps[k + 1], steps[k + 2], steps[k + 3]);
                return;
            }
            stepIndex++;
        }
        // A script without an end step finishes as kind 0, back to play.
        end(0, 0, 0);
    }

    private void play() {
        for (int i = 0; i < count; i++) {
            actors[i].update();
        }
        GameState.updateActors(GameScreen2.actorManager.effects);
        GameScreen2.actorManager.lateUpdate();
    }

    private void end(int kind, int stage, int room) {
        GameScreen2.cutscenePending = false;
        switch (kind) {
        case 1:
            if (stage >= 0) GameScreen2.stageId = (short) stage;
            GameScreen2.nextState = 51;
            break;
        case 2:
            GameScreen2.stageId = (short) stage;
            GameScreen2.entryX = 0;
            GameScreen2.entryY = 0;
            GameScreen2.entrySlot = 0;
            GameScreen2.currentRoom = (short) room;
            GameScreen2.nextState = 40;
            break;
        default:
            GameScreen2.nextState = 41;
            break;
        }
    }

    public final void paint(Graphics g) {
        GameScreen2.drawScene(g);
        if (stepIndex >= steps.length >> 2 || steps[stepIndex << 2] != 2) return;
        if (pager == null) {
            pager = new TextPager();
            pager.setFont(GameConstants.FONT);
            pager.setSize(170, 52);
        }
        // Compared by reference, which works because the same array element is shown across
        // frames.
        if (shown != lines[stepIndex]) {
            shown = lines[stepIndex];
            pager.setText(shown);
        }
        g.setClip(0, 0, 176, 208);
        g.setColor(0);
        g.fillRect(0, 150, 176, 58);
        g.setColor(0xffffff);
        g.drawRect(1, 151, 173, 55);
        g.setClip(3, 153, 170, 52);
        pager.paint(g, 3, 153);
        g.setClip(0, 0, 176, 208);
    }
}
