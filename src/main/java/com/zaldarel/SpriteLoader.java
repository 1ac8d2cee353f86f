/*
 * Parses a binary sprite asset into an AnimationData and builds the bitmaps that go with it. Every
 * coordinate it scales is multiplied by scale, which is baseScale times the device density divided
 * by a DPI. Each constructed loader registers itself as the static instance returned by
 * getInstance, and clear or destroy unregisters it. Any later load fails once the context and
 * matrix have been nulled. The context must be a BaseActivity, because updateScale casts it to
 * read the density.
 */
package com.zaldarel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.alvobex.base.BaseActivity;
import com.alvobex.base.HitRect;

import java.io.DataInputStream;
import java.io.IOException;

public class SpriteLoader {
    /**
     * Holds the most recently constructed loader; clear sets it back to null.
     */
    private static SpriteLoader instance = null;
    private HitRect screen = null;
    public Context context = null;
    private Matrix matrix = null;
    public float baseScale = 1.0F;
    /**
     * Derived value: with baseScale 1.0, a device density of 240 and referenceDpi 120, scale is
     * 1.0 * 240 / 120 = 2.0.
     */
    public float scale = 1.0F;
    public int referenceDpi = 120;

    public SpriteLoader(Context context, int referenceDpi) {
        // Passes the field's current baseScale of 1.0 so that setBaseScale computes the first
        // scale from the device density and referenceDpi.
        this.init(context, referenceDpi, this.baseScale);
    }

    private void init(Context context, int referenceDpi, float baseScale) {
        setInstance(this);
        this.referenceDpi = referenceDpi;
        this.context = context;
        setBaseScale(baseScale);
        this.matrix = new Matrix();
        if (this.screen == null) {
            this.screen = new HitRect();
            this.screen.setBounds(0, 0, BaseActivity.W(), BaseActivity.H());
        }
    }

    private void setInstance(SpriteLoader spriteLoader) {
        instance = spriteLoader;
    }

    /**
     * Truncates toward zero after scaling, so 15 at scale 1.5 gives 22.5, stored as 22.
     */
    private short scaleShort(short s) {
        return (short) (s * this.scale);
    }

    /**
     * Adding 0.5 before truncating rounds positive results to the nearest integer, so 15 at scale
     * 1.5 gives 23 here but 22 in scaleShort.
     */
    private short scaleRounded(short s) {
        return (short) ((s * this.scale) + 0.5f);
    }

    private void updateScale(int sourceDpi) {
        // The arithmetic is done in float, so no integer division truncates the ratio.
        this.scale = this.baseScale * ((BaseActivity) this.context).getDensityDpi() / sourceDpi;
    }

    public static SpriteLoader getInstance() {
        return instance;
    }

    /**
     * When sourceDpi differs from referenceDpi, the scale is computed for that source DPI only
     * for the length of this call.
     */
    public AnimationData loadSprites(String path, int[] resIds, boolean[] mirror, int sourceDpi, boolean visual) {
        // Scale is switched to the source DPI here and set back from referenceDpi in the finally
        // block, so later loads are not affected.
        if (sourceDpi != referenceDpi)
            this.updateScale(sourceDpi);
        DataInputStream dataInputStream = null;
        int i = 0;
        int j = 0;
        short indexOffset = 0;
        AnimationData animationData = null;
        short[] animRanges = null;
        short[] frameTable = null;
        short[] commands = null;
        short[] animOffsets = null;
        short[] frameRects = null;
        short[] frameIndexes = null;
        int[] rects = null;
        int[] lines = null;
        int[] arcs = null;
        int[] roundRects = null;
        short[] circles = null;
        // Any exception prints its stack trace and stops parsing; arrays read before the failure
        // are still stored into the result below, and later ones stay null.
        try {
            animationData = new AnimationData(visual);
            dataInputStream = new DataInputStream(context.getAssets().open(path));
            // A leading short and a UTF string are read only to skip past them.
            dataInputStream.readShort();
            dataInputStream.readUTF();
            int animRangeCount = dataInputStream.readByte();
            // Two shorts are stored per range, at indexes 2i and 2i+1.
            animRanges = new short[(animRangeCount << 1)];
            for (i = 0; i < animRangeCount; i++) {
                animRanges[(i << 1)] = dataInputStream.readShort();
                animRanges[(i << 1) + 1] = dataInputStream.readShort();
            }
            int frameCount = dataInputStream.readShort();
            // Four entries per frame: a short, a byte, then two shorts scaled by scaleShort.
            frameTable = new short[(frameCount << 2)];
            for (i = 0; i < frameCount; i++) {
                frameTable[(i << 2)] = dataInputStream.readShort();
                frameTable[(i << 2) + 1] = dataInputStream.readByte();
                frameTable[(i << 2) + 2] = scaleShort(dataInputStream.readShort());
                frameTable[(i << 2) + 3] = scaleShort(dataInputStream.readShort());
            }
            int commandsLength = dataInputStream.readShort();
            // commandsLength counts shorts and each command takes four, so a length of 40 holds 10
            // commands.
            int cmdCount = commandsLength >> 2;
            commands = new short[commandsLength];
            int animCount = dataInputStream.readShort();
            animOffsets = new short[(animCount << 1)];
            indexOffset = 0;
            // For each animation, stores the index of its first command short and of its last one,
            // inclusive. For example, an animation of 3 commands starting at 0 gets 0 and 11,
            // while an empty one gets an end one below its start.
            for (i = 0; i < animCount; i++) {
                animOffsets[(i << 1)] = indexOffset;
                int commandCount = dataInputStream.readShort();
                for (j = 0; j < commandCount; j++) {
                    indexOffset = (short) (indexOffset + 1);
                    // Each command is a short, two scaled shorts and a flags byte. Later code
                    // reads bit 0 of the flags, bits 1-2 as flip flags and bits 3-7 as a frame set
                    // index.
                    commands[indexOffset - 1] = dataInputStream.readShort();
                    indexOffset = (short) (indexOffset + 1);
                    commands[indexOffset - 1] = scaleShort(dataInputStream.readShort());
                    indexOffset = (short) (indexOffset + 1);
                    commands[indexOffset - 1] = scaleShort(dataInputStream.readShort());
                    indexOffset = (short) (indexOffset + 1);
                    commands[indexOffset - 1] = dataInputStream.readByte();
                }
                animOffsets[(i << 1) + 1] = (short) (indexOffset - 1);
            }
            int frameRectCount = dataInputStream.readShort();
            int frameSetCount = dataInputStream.readByte();
            frameRects = new short[(frameRectCount << 2)];
            // frameIndexes[i] is the position of set i's first rectangle in frameRects, which
            // numbers rectangles across all sets.
            frameIndexes = new short[frameSetCount];
            indexOffset = 0;
            for (i = 0; i < frameSetCount; i++) {
                frameIndexes[i] = indexOffset;
                int imageFrameCount = dataInputStream.readShort();
                Bitmap[][] bitmaps = new Bitmap[imageFrameCount][];
                for (j = 0; j < imageFrameCount; j++) {
                    // x and y are rounded while width and height are truncated.
                    frameRects[(indexOffset << 2)] = scaleRounded(dataInputStream.readShort());
                    frameRects[(indexOffset << 2) + 1] = scaleRounded(dataInputStream.readShort());
                    frameRects[(indexOffset << 2) + 2] = scaleShort(dataInputStream.readShort());
                    frameRects[(indexOffset << 2) + 3] = scaleShort(dataInputStream.readShort());
                    if (visual) {
                        // combine the flip flags of every command that draws this frame
                        byte mask = 0;
                        // Relies on commands being fully read above. A command counts for this
                        // frame when bit 0 is clear, its set field equals i, and its first short
                        // minus the set's starting index equals j.
                        for (int m = 0; m < cmdCount; m++) {
                            short cmdFlags = commands[(m << 2) + 3];
                            byte cmdSet = (byte) ((cmdFlags & 248) >> 3);
                            if (commands[(m << 2)] - frameIndexes[cmdSet] == j && (cmdFlags & 1) == 0 && cmdSet == i)
                                mask = (byte) (mask | (cmdFlags & 7));
                        }
                        // Shifting right drops bit 0 and leaves the flip flags. For example, flags
                        // byte 6 gives mask 6 and flags 3, so both the horizontal and the vertical
                        // copy are made. decodeBitmap runs once per frame here.
                        bitmaps[j] = createCropped(resIds[i], mirror[i], frameRects[(indexOffset << 2)], frameRects[(indexOffset << 2) + 1], frameRects[(indexOffset << 2) + 2], frameRects[(indexOffset << 2) + 3], (byte) (mask >> 1));
                    }
                    indexOffset = (short) (indexOffset + 1);
                }
                if (visual) {
                    // In visual mode each set adds a Bitmap[][] holding one three-slot array per
                    // frame.
                    animationData.frameBitmaps.addElement(bitmaps);
                } else {
                    // In non-visual mode no cropping happens. The flags of every qualifying
                    // command in the set are combined regardless of frame, and the whole image
                    // gets one three-slot array.
                    byte mask = 0;
                    for (int k = 0; k < cmdCount; k++) {
                        short cmdFlags = commands[(k << 2) + 3];
                        if ((cmdFlags & 1) == 0 && (cmdFlags & 248) >> 3 == i) {
                            mask = (byte) (mask | (cmdFlags & 7));
                        }
                    }
                    animationData.frameBitmaps.addElement(createFlipped(resIds[i], mirror[i], (byte) (mask >> 1)));
                }
            }
            int rectCount = dataInputStream.readShort();
            // Five ints per rectangle: four unscaled shorts and an int.
            rects = new int[(rectCount * 5)];
            for (i = 0; i < rectCount; i++) {
                rects[(i * 5)] = dataInputStream.readShort();
                rects[(i * 5) + 1] = dataInputStream.readShort();
                rects[(i * 5) + 2] = dataInputStream.readShort();
                rects[(i * 5) + 3] = dataInputStream.readShort();
                rects[(i * 5) + 4] = dataInputStream.readInt();
            }
            int lineCount = dataInputStream.readShort();
            // Three ints per entry: two unscaled shorts and an int; arcs below use the same
            // layout.
            lines = new int[(lineCount * 3)];
            for (i = 0; i < lineCount; i++) {
                lines[(i * 3)] = dataInputStream.readShort();
                lines[(i * 3) + 1] = dataInputStream.readShort();
                lines[(i * 3) + 2] = dataInputStream.readInt();
            }
            int arcCount = dataInputStream.readShort();
            arcs = new int[(arcCount * 3)];
            for (i = 0; i < arcCount; i++) {
                arcs[(i * 3)] = dataInputStream.readShort();
                arcs[(i * 3) + 1] = dataInputStream.readShort();
                arcs[(i * 3) + 2] = dataInputStream.readInt();
            }
            int roundRectCount = dataInputStream.readShort();
            // Same five-int layout as rects, also unscaled.
            roundRects = new int[(roundRectCount * 5)];
            for (i = 0; i < roundRectCount; i++) {
                roundRects[(i * 5)] = dataInputStream.readShort();
                roundRects[(i * 5) + 1] = dataInputStream.readShort();
                roundRects[(i * 5) + 2] = dataInputStream.readShort();
                roundRects[(i * 5) + 3] = dataInputStream.readShort();
                roundRects[(i * 5) + 4] = dataInputStream.readInt();
            }
            int circleCount = dataInputStream.readShort();
            circles = new short[(circleCount << 1)];
            for (i = 0; i < circleCount; i++) {
                // Unlike the other shape tables, circle coordinates are scaled.
                circles[(i << 1)] = scaleShort(dataInputStream.readShort());
                circles[(i << 1) + 1] = scaleShort(dataInputStream.readShort());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (sourceDpi != referenceDpi)
                this.updateScale(referenceDpi);
            if (dataInputStream != null) {
                try {
                    dataInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        animationData.animRanges = animRanges;
        animationData.frameTable = frameTable;
        animationData.commands = commands;
        animationData.frameOffsets = frameRects;
        animationData.commandOffsets = animOffsets;
        animationData.rectParams = rects;
        animationData.lineParams = lines;
        animationData.arcParams = arcs;
        animationData.roundRectParams = roundRects;
        animationData.collisionCoords = circles;
        animationData.frameBitmapOffsets = frameIndexes;
        return animationData;
    }

    public AnimationData loadSprites(String path, int[] resIds, boolean[] mirror, boolean visual) {
        // Passing referenceDpi means the scale is used as it is, with no temporary change.
        return loadSprites(path, resIds, mirror, referenceDpi, visual);
    }

    public void destroy() {
        this.clear();
    }

    /**
     * Recomputes scale at once so the next load uses the new factor.
     */
    public void setBaseScale(float scale) {
        this.baseScale = scale;
        this.updateScale(referenceDpi);
    }

    public void setReferenceDpi(int dpi) {
        this.referenceDpi = dpi;
        this.updateScale(referenceDpi);
    }

    public Bitmap[] createFlipped(int resId, boolean mirror, int flags) {
        // Slot 0 holds the image, slot 1 a horizontal mirror and slot 2 a vertical flip. Slots
        // that are not requested stay null.
        Bitmap[] bitmaps = new Bitmap[3];
        // A resId of 60000 skips decoding and returns all three slots null.
        if (60000 != resId) {
            bitmaps[0] = decodeBitmap(resId);
            // When mirror is true, the mirrored copy is created whatever the flags are.
            if (mirror || flags == 1 || flags == 3) {
                // The shared matrix is reset by setScale each time, so no earlier transform
                // carries over.
                this.matrix.setScale(-1.0f, 1.0f);
                bitmaps[1] = Bitmap.createBitmap(bitmaps[0], 0, 0, bitmaps[0].getWidth(), bitmaps[0].getHeight(), this.matrix, true);
            }
            if (flags == 2 || flags == 3) {
                this.matrix.setScale(1.0f, -1.0f);
                bitmaps[2] = Bitmap.createBitmap(bitmaps[0], 0, 0, bitmaps[0].getWidth(), bitmaps[0].getHeight(), this.matrix, true);
            }
        }
        return bitmaps;
    }

    public Bitmap[] createCropped(int resId, boolean mirror, int x, int y, int w, int h, int flags) {
        Bitmap[] bitmaps = new Bitmap[3];
        if (60000 != resId) {
            Bitmap bitmap = decodeBitmap(resId);
            // The crop uses the already scaled rectangle from the file. Bitmap.createBitmap throws
            // IllegalArgumentException when it falls outside the decoded image, and loadSprites
            // catches that.
            bitmaps[0] = Bitmap.createBitmap(bitmap, x, y, w, h);
            if (mirror || flags == 1 || flags == 3) {
                this.matrix.setScale(-1.0f, 1.0f);
                // The mirrored copies are cut from the same region of the full image, with the
                // transform applied during the crop.
                bitmaps[1] = Bitmap.createBitmap(bitmap, x, y, w, h, this.matrix, true);
            }
            if (flags == 2 || flags == 3) {
                this.matrix.setScale(1.0f, -1.0f);
                bitmaps[2] = Bitmap.createBitmap(bitmap, x, y, w, h, this.matrix, true);
            }
        }
        return bitmaps;
    }

    public Bitmap decodeBitmap(int resId) {
        // Decodes a new bitmap on every call; nothing is cached.
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    public void clear() {
        // Afterwards getInstance returns null, and any load or flip call would throw
        // NullPointerException on the nulled context or matrix.
        setInstance(null);
        this.screen = null;
        this.context = null;
        this.matrix = null;
    }

    public HitRect getScreen() {
        // Bounds come from BaseActivity.W() and H() at construction; the value is null after
        // clear.
        return this.screen;
    }
}
