package com.alvobex.battle;

import android.graphics.Canvas;

/**
 * Lifecycle of an overlay: onActivate on entry, paint each frame, release to free bitmaps.
 */
public interface Renderable {

    public abstract void onActivate();

    public abstract void paint(Canvas g);

    public abstract void release();

}
