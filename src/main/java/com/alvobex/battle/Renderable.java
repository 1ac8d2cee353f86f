package com.alvobex.battle;

import android.graphics.Canvas;

/**
 * Lifecycle of an overlay: onActivate on entry, update each tick, paint each frame, release to free
 * bitmaps.
 */
public interface Renderable {

    public abstract void onActivate();

    public abstract void update();

    public abstract void paint(Canvas g);

    public abstract void release();

}
