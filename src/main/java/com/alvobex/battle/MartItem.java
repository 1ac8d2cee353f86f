/*
 * Mart item sprite whose sprite coordinates are used as screen coordinates unchanged. When a
 * one-shot animation ends, it draws two random values and uses them to pick its next state.
 */
package com.alvobex.battle;

import com.alvobex.actor.EnemySprite;

public class MartItem extends EnemySprite {

    public MartItem(MartScreen owner, byte type) {
        super(type);
        this.owner = owner;
    }

    @Override
    public int ConvertSpriteXToScr() {
        return getSpriteX();
    }

    @Override
    public int ConvertSpriteYToScr() {
        return getSpriteY();
    }

    @Override
    public void endOfCurrAnimationOnce() {
        int pos[] = RandomUtil.newRandomArray(2);
        // A first value ending in 0–5 picks state 1; otherwise the second value's parity picks
        // state 2 (even) or 3 (odd).
        if (pos[0] % 10 < 6)
            setStateKeepFacing((byte) 1);
        else
            setStateKeepFacing((byte) ((pos[1] % 2) + 2));
    }

    final MartScreen owner;
}
