import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Placeholder animations read from /anim.dat: per typeId a colour and its sequences, each a
 * number of frames of equal duration drawn as a plain rectangle (alternate frames a shade
 * darker) with the feet at the anchor. A sequence may carry one attack box (type 51) on one
 * frame, which is outlined when shown. Sequence numbers are global, so a pool slot that changes
 * type never holds an index outside the table.
 */
public final class AnimationSet {
    /**
     * Flag bits of a sequence: HANGS draws the rectangle down from the anchor, SHRINKS lowers its
     * height frame by frame, and BOX means five more bytes follow in the file.
     */
    private static final int HANGS = 1;
    private static final int SHRINKS = 2;
    private static final int BOX = 4;

    private short[] typeIds;
    private int[] colors;
    private short[] firstSequence;
    private byte[] sequenceCount;
    private short[] animIds;
    private short[] frames;
    private short[] durations;
    private short[] widths;
    private short[] heights;
    private byte[] flags;
    private short[] boxFrame;
    private byte[] boxX;
    private byte[] boxY;
    private short[] boxW;
    private short[] boxH;

    public AnimationSet(String name) {
        try {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream(name));
            int types = in.readUnsignedByte();
            int sequences = in.readUnsignedShort();
            typeIds = new short[types];
            colors = new int[types];
            firstSequence = new short[types];
            sequenceCount = new byte[types];
            animIds = new short[sequences];
            frames = new short[sequences];
            durations = new short[sequences];
            widths = new short[sequences];
            heights = new short[sequences];
            flags = new byte[sequences];
            boxFrame = new short[sequences];
            boxX = new byte[sequences];
            boxY = new byte[sequences];
            boxW = new short[sequences];
            boxH = new short[sequences];
            int s = 0;
            for (int t = 0; t < types; t++) {
                typeIds[t] = in.readShort();
                // Three unsigned bytes packed as 0xRRGGBB.
                colors[t] = in.readUnsignedByte() << 16 | in.readUnsignedByte() << 8 | in.readUnsignedByte();
                // The sequences of one type are contiguous from here; s runs on across all types,
                // so sequence indexes are global.
                firstSequence[t] = (short) s;
                sequenceCount[t] = in.readByte();
                for (int k = 0; k < sequenceCount[t]; k++, s++) {
                    animIds[s] = (short) in.readUnsignedByte();
                    frames[s] = (short) in.readUnsignedByte();
                    durations[s] = (short) in.readUnsignedByte();
                    widths[s] = (short) in.readUnsignedByte();
                    heights[s] = (short) in.readUnsignedByte();
                    flags[s] = in.readByte();
                    // Only boxed sequences carry the five box bytes; the others keep box fields of
                    // 0.
                    if ((flags[s] & BOX) != 0) {
                        boxFrame[s] = (short) in.readUnsignedByte();
                        boxX[s] = in.readByte();
                        boxY[s] = in.readByte();
                        boxW[s] = (short) in.readUnsignedByte();
                        boxH[s] = (short) in.readUnsignedByte();
                    }
                }
            }
            in.close();
        } catch (Exception e) {
            // A failed read is only printed; the tables keep whatever had been read.
            System.out.println("AnimationSet " + name + " " + e);
        }
    }

    /** Unknown types fall back to the first entry (the hero). */
    public final int indexOf(int typeId) {
        for (int i = 0; i < typeIds.length; i++) {
            if (typeIds[i] == typeId) return i;
        }
        return 0;
    }

    /** The type's sequence for animId, or its first sequence when it has none. */
    public final int sequenceIndex(int animIndex, int animId) {
        int s = firstSequence[animIndex];
        for (int k = 0; k < sequenceCount[animIndex]; k++) {
            if (animIds[s + k] == animId) return s + k;
        }
        return s;
    }

    /**
     * animIndex is not needed because sequence indexes are global.
     */
    public final int frameCount(int animIndex, int seq) {
        return frames[seq];
    }

    /** Frame shown at the given tick; it reaches the last frame at tick (frames-1)*duration. */
    public final short frameAt(int animIndex, int seq, int tick) {
        // Example: duration 4 and 3 frames give frame 0 for ticks 0..3, frame 1 for 4..7, and
        // frame 2 from tick 8 on.
        int f = tick / durations[seq];
        return (short) (f < frames[seq] ? f : frames[seq] - 1);
    }

    private int height(int seq, int frame) {
        if ((flags[seq] & SHRINKS) != 0 && frames[seq] > 1) {
            // Example: height 30 over 4 frames gives 30, 20, 10 and 0.
            return heights[seq] - heights[seq] * frame / (frames[seq] - 1);
        }
        return heights[seq];
    }

    public final void draw(Graphics g, int x, int y, int animIndex, int seq, int frame) {
        int h = height(seq, frame);
        g.setClip(0, 0, 176, 208);
        // Odd frames halve each channel, where the mask stops bits spilling into the next channel,
        // then set the 0x20 bits: 0xff0000 gives 0x7f2020.
        g.setColor((frame & 1) == 0 ? colors[animIndex] : colors[animIndex] >> 1 & 0x7f7f7f | 0x202020);
        // Centred on x; the feet sit on y unless the sequence hangs from it.
        g.fillRect(x - (widths[seq] >> 1), (flags[seq] & HANGS) != 0 ? y : y - h, widths[seq], h);
        if (findBox(animIndex, seq, frame, 51) != -1) {
            g.setColor(0xffffff);
            // Box offsets are relative to the anchor; the -1 makes the outline exactly boxW by
            // boxH pixels.
            g.drawRect(x + boxX[seq], y + boxY[seq], boxW[seq] - 1, boxH[seq] - 1);
        }
    }

    /** Translucent draw; alphas up to 10 are the 0..10 fade steps, shown from 155 to 255. */
    public final void drawAlpha(Graphics g, int x, int y, int animIndex, int seq, int frame, int alpha) {
        // Example: step 0 gives 155 and step 10 gives 255; values above 10 are used as the alpha
        // itself.
        if (alpha <= 10) alpha = 155 + alpha * 10;
        int w = widths[seq];
        int h = height(seq, frame);
        if (w <= 0 || h <= 0) return;
        int[] rgb = new int[w * h];
        int c = alpha << 24 | colors[animIndex];
        for (int i = 0; i < rgb.length; i++) {
            rgb[i] = c;
        }
        g.setClip(0, 0, 176, 208);
        g.drawRGB(rgb, 0, w, x - (w >> 1), (flags[seq] & HANGS) != 0 ? y : y - h, w, h, true);
    }

    /** Index of the box of that type in the frame, or -1; only the attack box 51 exists. */
    public final int findBox(int animIndex, int seq, int frame, int boxType) {
        // There is at most one box per sequence, so the index found is always 0.
        return boxType == 51 && (flags[seq] & BOX) != 0 && boxFrame[seq] == frame ? 0 : -1;
    }

    public final int boxX(int animIndex, int seq, int frame, int box) {
        return boxX[seq];
    }

    public final int boxY(int animIndex, int seq, int frame, int box) {
        return boxY[seq];
    }

    public final int boxWidth(int animIndex, int seq, int frame, int box) {
        return boxW[seq];
    }

    public final int boxHeight(int animIndex, int seq, int frame, int box) {
        return boxH[seq];
    }
}
