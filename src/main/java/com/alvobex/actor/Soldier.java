/*
 * Type 8 unit using the animal sprite. reset only idles or walks to a random slot, and never
 * engages. Animation ends in mode 2 are ignored.
 */
package com.alvobex.actor;

import com.alvobex.battle.GameScene;
import com.alvobex.battle.RandomUtil;

public class Soldier extends CombatUnit {
    public Soldier() {
        super((byte) 8);
    }

    @Override
    public void OnInitSprite() {
    }

    @Override
    public void reset() {
        // A roll below 127 idles in state 1; any other roll walks to a random slot.
        if (RandomUtil.newRandomArray(2)[0] < 127) {
            setMode((byte) 0);
            setStateKeepFacing((byte) 1);
            return;
        }
        moveToSlot();
    }

    @Override
    public void setType(byte type) {
        super.setType(type);
        setSpriteData(GameScene.getInstance().animalAnim);
    }

    @Override
    public void endOfCurrAnimationOnce() {
        if (getMode() != 0) {
            switch (getMode()) {
                case 1:
                    updateState();
                    return;
                default:
                    return;
            }
        } else {
            switch (getState()) {
                case 1:
                    reset();
                    return;
                case 2:
                    if (!isWayClear()) {
                        reset();
                        return;
                    }
                    // A clear way leaves the walk state unchanged, so the walk animation plays
                    // again.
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
}
