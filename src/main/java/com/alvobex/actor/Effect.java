package com.alvobex.actor;

import com.alvobex.battle.GameScene;

/**
 * Static unit of type 22. It idles in state 1 until it dies, and the way is never clear for it.
 */
public class Effect extends CombatUnit {
    public Effect() {
        super((byte) 22);
    }

    @Override
    public void OnInitSprite() {
    }

    @Override
    public void setType(byte type) {
        super.setType(type);
        setSpriteData(GameScene.getInstance().towerAnim);
    }

    @Override
    public void endOfCurrAnimationOnce() {
        switch (getState()) {
            case 1:
                // Restarts the idle loop so the animation keeps repeating.
                setStateKeepFacing((byte) 1);
                return;
            case 5:
                setMode((byte) 0);
                setActive(false);
                finishDeath();
                return;
            default:
                return;
        }
    }
}
