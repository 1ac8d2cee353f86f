package com.zaldarel;

import java.util.Vector;

/**
 * One sprite file with its images, loaded through the shared SpriteLoader as whole images, so
 * sprites cut their pieces out at draw time.
 */
public class SpriteData {
    AnimationData data;

    public SpriteData(String path, int[] resIds, boolean[] flags) {
        // The false asks for whole images; cutting happens at draw time in Sprite.Paint.
        data = SpriteLoader.getInstance().loadSprites(path, resIds, flags, false);
    }

    /** The image sets, each a Bitmap[3]: image, mirrored, flipped. */
    public Vector getFrames() {
        // This returns the live vector, so release clears it for every caller holding it.
        return data.frameBitmaps;
    }

    /**
     * Drops the images without recycling them: sets may share bitmaps with other sprite data
     * (GameScene copies bullet and enemy images between them).
     */
    public void release() {
        data.frameBitmaps.clear();
    }
}
