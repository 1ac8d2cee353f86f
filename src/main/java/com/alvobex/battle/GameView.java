/*
 * Battle surface view that hands each timer tick, each frame and each input event to the game
 * object returned by MainActivity.getGame(). Key and touch events reach the base class only when
 * no game exists yet or the game does not consume them. pendingAction is set through
 * setPendingAction before the surface appears, and surfaceCreated uses it to start level 1 (value
 * 1) or switch the game to state 1 (value 2); any other value does nothing.
 */
package com.alvobex.battle;

import android.content.Context;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.alvobex.app.MainActivity;
import com.alvobex.base.BaseLayer;
import com.alvobex.base.BaseSurfaceView;

public class GameView extends BaseSurfaceView {

    public GameView(Context context, BaseLayer layer) {
        // A tick every 120 ms.
        super(context, 120);
        reset(layer);
    }

    private void reset(BaseLayer layer) {
        this.pendingAction = 0;
    }

    @Override
    public void OnTimer() {
        MainActivity.getGame().update();
    }

    @Override
    public void Paint(Canvas g) {
        MainActivity.getGame().drawScene(g);
    }

    public void setPendingAction(int pendingAction) {
        this.pendingAction = pendingAction;
    }
    
    @Override
    public String getClassName() {
        return "GameSurfaceView";
    }

    @Override
    public boolean isAppSuspend() {
        return MainActivity.getGame().activity.isAppSuspend();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The null check comes first, so handleKeyDown is never called before a game exists; the
        // base class then handles the key. The same order guards onKeyUp and onTouchEvent.
        return MainActivity.getGame() != null
                && MainActivity.getGame().handleKeyDown(keyCode, event) ? true
                : super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return MainActivity.getGame() != null
                && MainActivity.getGame().handleKeyUp(keyCode, event) ? true
                : super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return MainActivity.getGame() != null
                && MainActivity.getGame().onTouchEvent(event) ? true : super
                .onTouchEvent(event);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Nothing runs unless canCreateNewLoop() returns true. pendingAction is read here but not
        // cleared.
        if (canCreateNewLoop()) {
            switch (pendingAction) {
            case 1:
                MainActivity.getGame().startLevel((byte) 1);
                break;
            case 2:
                MainActivity.getGame().switchState((byte) 1);
                break;
            default:
                break;
            }
        }
    }

    public int pendingAction = 0;

}
