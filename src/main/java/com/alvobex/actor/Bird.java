/*
 * Ambient bird sprite placed in world coordinates and drawn relative to the battle scene's scroll
 * origin; while inactive it neither animates nor paints. Each time an animation completes once,
 * the bird leaves play if it is past the right screen edge, makes its one pending turn through
 * state 2, or keeps flying.
 */
package com.alvobex.actor;

import android.graphics.Canvas;

import com.zaldarel.Sprite;
import com.alvobex.base.BaseActivity;
import com.alvobex.battle.GameScene;

public class Bird extends Sprite {
    private boolean active;
    private boolean turnPending;
    /**
     * Animation state, 1-based: the animation index is state minus one, and 0 means none chosen
     * yet.
     */
    private byte state;

    public Bird() {
        active = false;
        turnPending = false;
        state = 0;
        // Reads birdAnimation from the scene's current stage, so that stage must have loaded it
        // before any Bird is built.
        setSpriteData(GameScene.getInstance().stage.birdAnimation);
    }

    @Override
    public int ConvertSpriteXToScr() {
        return getSpriteX() - GameScene.getBattleScene().getOriginX();
    }

    @Override
    public int ConvertSpriteYToScr() {
        return getSpriteY() - GameScene.getBattleScene().getOriginY();
    }

    @Override
    public void OnTimer() {
        if (isActive()) {
            super.OnTimer();
        }
    }

    @Override
    public void Paint(Canvas canvas) {
        if (isActive()) {
            super.Paint(canvas);
        }
    }

    public void setState(byte state) {
        setStateOrientation(state, (byte) 0);
    }

    public void setStateOrientation(byte state, byte orientation) {
        // A state of 0 is ignored, so the animation and orientation stay as they were.
        if (state != 0) {
            this.state = state;
            setAnimation(getState() - 1);
            setSpriteOrientation(orientation);
            setLoopOffset(0);
        }
    }

    public void setTurnPending(boolean turnPending) {
        this.turnPending = turnPending;
    }

    public boolean isTurnPending() {
        return turnPending;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isOnScreen() {
        // Only the right edge is checked, so a bird left of the view still counts as on screen.
        return getSpriteX() <= GameScene.getBattleScene().getOriginX() + BaseActivity.W();
    }

    public boolean isActive() {
        return active;
    }

    public byte getState() {
        return state;
    }

    @Override
    public void endOfCurrAnimationOnce() {
        switch (getState()) {
            case 1:
                if (!isOnScreen()) {
                    setActive(false);
                    return;
                } else if (isTurnPending()) {
                    // Clearing the flag makes the turn happen once; state 2 then drops back to
                    // state 1 when its animation ends.
                    setSpriteX(getSpriteX() + 60);
                    setState((byte) 2);
                    setTurnPending(false);
                    return;
                } else {
                    return;
                }
            case 2:
                setState((byte) 1);
                return;
            default:
                return;
        }
    }
}
