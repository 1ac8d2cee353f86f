package com.zaldarel;

import java.util.Vector;

/**
 * The tables of one sprite file, as SpriteLoader.loadSprites reads them. Frame and command
 * values are already scaled to the screen.
 */
public class AnimationData {
    /** True when each image rectangle was cut out as its own bitmap, false for whole images. */
    public boolean visual;
    /** Per image set, a Bitmap[3]: image, mirrored image, flipped image. */
    public Vector frameBitmaps = new Vector();
    /** Per animation: first and last frame, indexes into frameTable. */
    public short[] animRanges;
    /** Per frame: command group, ticks shown, dx, dy. */
    public short[] frameTable;
    /** Per command: image rectangle, x, y, flags. */
    public short[] commands;
    /** Per image rectangle: x, y, width, height in its image. */
    public short[] frameOffsets;
    /** Per command group: first and last slot in commands. */
    public short[] commandOffsets;
    /**
     * Read by no code in these files; Sprite draws only from the frame and command tables.
     */
    public int[] rectParams;
    public int[] lineParams;
    public int[] arcParams;
    public int[] roundRectParams;
    public short[] collisionCoords;
    /** Per image set: its first rectangle in frameOffsets. */
    public short[] frameBitmapOffsets;

    /**
     * Only the flag is set here; every table stays null until the loader fills it, and Sprite
     * treats a null animRanges as nothing to play.
     */
    public AnimationData(boolean visual) {
        this.visual = visual;
    }
}
