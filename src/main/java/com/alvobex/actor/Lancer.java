/*
 * Unit of types 19 to 21 that picks its sprite data by type and replaces the combat steps of
 * CombatUnit. When a walk ends while advancing, it checks range and either attacks or keeps
 * walking; when heading the other way, it walks until it reaches targetX. Each attack fires
 * pattern 2, and animation ends are dispatched as in CombatUnit but without touching the step
 * counter.
 */
package com.alvobex.actor;

import com.alvobex.battle.GameScene;

public class Lancer extends CombatUnit {

    public Lancer() {
        super((byte) 19);
    }

    @Override
    public void OnInitSprite() {
    }

    @Override
    public void setType(byte type) {
        // super.setType runs first so that getType already returns the new type in the switch.
        super.setType(type);
        switch (getType()) {
            case 19:
                setSpriteData(GameScene.getInstance().boss1Anim);
                return;
            case 20:
                setSpriteData(GameScene.getInstance().boss2Anim);
                return;
            case 21:
                setSpriteData(GameScene.getInstance().boss3Anim);
                return;
            default:
                return;
        }
    }

    @Override
    public void setPartner(Fighter f) {
        this.partner = f;
    }

    @Override
    public Fighter getPartner() {
        return partner;
    }

    @Override
    public void updateCombat() {
        boolean inRange = false;
        switch (getState()) {
            // An idle state during combat just drops the unit back to idle mode.
            case 1:
                setMode((byte) 0);
                return;
            case 2:
                // While advancing, type 19 measures range to the front enemy, and types 20 and 21
                // to the front ally.
                if (getSpriteOrientation() == 1) {
                    if (getType() == 19) {
                        inRange = isInRange(getWorld().getFrontEnemy());
                    } else {
                        inRange = isInRange(getWorld().getFrontAlly());
                    }
                    if (inRange) {
                        setStateKeepFacing((byte) 3);
                        return;
                    } else {
                        setStateKeepFacing((byte) 2);
                        return;
                    }
                } else if (isAtTarget()) {
                    setMode((byte) 0);
                    setState((byte) 1, (byte) 1);
                    return;
                } else if (getSpriteX() < getTargetX()) {
                    setStateKeepFacing((byte) 2);
                    return;
                } else {
                    setMode((byte) 0);
                    setState((byte) 1, (byte) 1);
                    return;
                }
            case 3:
                // The attack always fires pattern 2 at the stored partner.
                launchProjectile(getPartner(), getShotLevel(), (byte) 2);
                if (isAtTarget()) {
                    setMode((byte) 0);
                    setStateSimple((byte) 1);
                    return;
                }
                // With getFacingDirection returning 1, the walk after an attack uses orientation
                // 0.
                setState((byte) 2, getFacingDirection() != 0 ? (byte) 0 : (byte) 1);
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

    @Override
    public void endOfCurrAnimationOnce() {
        if (getMode() != 0) {
            switch (getMode()) {
                case 1:
                    updateState();
                    return;
                case 2:
                    updateCombat();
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
                    } else {
                        setStateKeepFacing((byte) 1);
                        return;
                    }
                // State 4 simply returns to idle state 1.
                case 4:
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
}
