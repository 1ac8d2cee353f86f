/*
 * Fighter AI driven by animation ends: endOfCurrAnimationOnce dispatches on mode (0 idle, 1 moving
 * to a slot, 2 engaging) or, when idle, on state. Idle decisions come from reset, which uses
 * random rolls to wait (waitOrPatrol), walk to a random slot (moveToSlot, mode 1) or engage the
 * target from findTarget (mode 2). engage picks a shot pattern from unit type and target position,
 * and updateCombat fires at the stored partner each time the state 3 animation ends. stepCount and
 * waitCount carry decisions across cycles and are copied by readObject. A state 5 end deactivates
 * the unit, and finishDeath removes it from the scene's foes list.
 */
package com.alvobex.actor;

import com.alvobex.base.HitRect;
import com.alvobex.battle.BattleScreen;
import com.alvobex.battle.GameScene;
import com.alvobex.battle.RandomUtil;

public class CombatUnit extends Fighter {
    /**
     * Number of attack animations finished since the last walk; once it is 1 or more, reset no
     * longer engages directly.
     */
    private byte stepCount;
    /**
     * Consecutive idle cycles chosen by waitOrPatrol; the third forces a move or an engage.
     */
    private byte waitCount;

    public CombatUnit() {
        super((byte) 13);
        setStepCount(0);
    }

    public CombatUnit(byte type) {
        super(type);
        setStepCount(0);
    }

    private byte getStepCount() {
        return stepCount;
    }

    private byte getWaitCount() {
        return waitCount;
    }

    private void setStepCount(int count) {
        stepCount = (byte) count;
    }

    private void setWaitCount(int count) {
        waitCount = (byte) count;
    }

    @Override
    public void OnInitSprite() {
    }

    @Override
    public void reset() {
        // The first roll picks the branch: below 25 waits, 25 to 139 engages, and 140 or more
        // walks to a slot. For a unit that has already attacked, the middle branch instead uses
        // the second roll: below 127 waits, otherwise walks.
        int[] rolls = RandomUtil.newRandomArray(2);
        if (rolls[0] < 25) {
            waitOrPatrol();
        } else if (rolls[0] >= 25 && rolls[0] < 140) {
            if (getStepCount() >= 1) {
                if (rolls[1] < 127) {
                    waitOrPatrol();
                } else {
                    setWaitCount(0);
                    moveToSlot();
                }
            } else {
                setWaitCount(0);
                engage(findTarget());
            }
        } else {
            setWaitCount(0);
            moveToSlot();
        }
    }

    public void updateCombat() {
        switch (getState()) {
            // A finished walk clears the attack count, which lets reset choose to engage again.
            case 2:
                setStepCount(0);
                faceAndAct((byte) 0);
                return;
            case 3:
                setStepCount(getStepCount() + 1);
                // The partner is hit only outside demo mode, but a projectile is launched in both
                // cases.
                if (!GameScene.getInstance().isDemo()) {
                    hitPartner();
                }
                boolean launched = launchProjectile(getPartner(), getShotLevel(), getShotPattern());
                if (launched) {
                    // A shot that fired clears any special pattern that engage set.
                    setShotPattern((byte) 0);
                }
                // Reaching the target ends combat. Otherwise, with getFacingDirection returning 1
                // here, the expression turns the walk to orientation 0.
                if (isAtTarget()) {
                    setMode((byte) 0);
                    setStateSimple((byte) 1);
                    return;
                }
                setState((byte) 2, getFacingDirection() != 0 ? (byte) 0 : (byte) 1);
                return;
            // Counters are cleared and the unit deactivated before finishDeath takes it out of the
            // foes list.
            case 5:
                setStepCount(0);
                setWaitCount(0);
                setMode((byte) 0);
                setActive(false);
                finishDeath();
                return;
            default:
                return;
        }
    }

    public void engage(Fighter target) {
        // A null target leaves mode and state unchanged, so the next animation end asks reset
        // again.
        if (target != null) {
            setMode((byte) 2);
            setPartner(target);
            // Types 13, 16 and 17 use pattern 0 and attack only when in range, otherwise they
            // walk. Types 14, 15 and 18 attack at once with a pattern chosen from the target.
            // Types 19 to 21 use pattern 3 with the same range check.
            switch (getType()) {
                case 13:
                case 16:
                case 17:
                    setShotPattern((byte) 0);
                    if (isInRange(target)) {
                        setState((byte) 3, getFacingDirection());
                        return;
                    } else {
                        setState((byte) 2, getFacingDirection());
                        return;
                    }
                case 14:
                case 15:
                case 18:
                    setState((byte) 3, getFacingDirection());
                    // Targets of type 6 get their own pattern: 5 for type 18, 1 otherwise.
                    if (target.getType() == 6) {
                        if (getType() != 18) {
                            setShotPattern((byte) 1);
                        } else {
                            setShotPattern((byte) 5);
                        }
                        return;
                    }
                    if (getType() != 18 && getSpriteY() >= target.getSpriteY()) {
                        // a target higher up on the field keeps the current pattern
                        if (getSpriteY() == target.getSpriteY()) {
                            // Same row: with dropDistance 50, a target 40 to the right gets
                            // pattern 2 and one 80 to the right gets pattern 3.
                            if (target.getSpriteX() - getSpriteX() < dropDistance) {
                                setShotPattern((byte) 2);
                            } else {
                                setShotPattern((byte) 3);
                            }
                        }
                        return;
                    }
                    // Type 18, or a target lower on the field, gets pattern 4.
                    setShotPattern((byte) 4);
                    return;
                case 19:
                case 20:
                case 21:
                    setShotPattern((byte) 3);
                    if (isInRange(target)) {
                        setState((byte) 3, getFacingDirection());
                        return;
                    } else {
                        setState((byte) 2, getFacingDirection());
                        return;
                    }
                default:
                    return;
            }
        }
    }

    @Override
    public void finishDeath() {
        // Types 19 and 20 drop their sprite data and, on the last stage, notify the world; types
        // 21 and 22 only drop sprite data; other types keep theirs.
        switch (getType()) {
            case 19:
            case 20:
                setSpriteData(null);
                if (getWorld().getLevel() == BattleScreen.LAST_STAGE) {
                    // the world is notified on a separate thread
                    new Thread(new OwnerRunnable(this)).start();
                    break;
                }
                break;
            case 21:
            case 22:
                setSpriteData(null);
                break;
        }
        // Every type leaves the foes list, whether or not it was a boss.
        GameScene.getInstance().foes.removeElement(this);
    }

    @Override
    public boolean isWayClear() {
        // Type 22 and dying units never find the way clear, so they never walk on from that
        // check.
        if (getType() == 22 || getState() == 5) {
            return false;
        }

        // A unit with no collision rectangle is treated as blocked.
        HitRect r = getCollisionRect(0);
        if (r == null) {
            return false;
        }

        // Orientation 1 moves toward smaller x: it stops at minX, at homeX while moving to a slot,
        // or at the front enemy.
        if (getSpriteOrientation() == 1) {
            if (getSpriteX() <= getMinX() || (getMode() == 1 && getSpriteX() <= getHomeX())) {
                return false;
            }

            Fighter target = getWorld().getFrontEnemy();
            // Melee units retarget each check to the current front enemy, which may be null.
            if (isMelee()) setPartner(target);
            if (target == null) return true;

            HitRect targetRect = target.getCollisionRect(0);
            if (targetRect == null) return true;

            // Blocked once this unit's left edge is already past the target's left edge, or while
            // the rectangles overlap.
            if (r.left < targetRect.left || target.collideWithRect(r)) {
                return false;
            }
            return true;
        } else {
            // The other direction checks only bounds, never enemies: maxX, homeX in mode 1, or
            // targetX in mode 2.
            if (getSpriteX() >= getMaxX() || ((getMode() == 1 && getSpriteX() >= getHomeX()) || getMode() == 2 && getSpriteX() >= getTargetX())) {
                return false;
            }
            return true;
        }
    }

    @Override
    public void endOfCurrAnimationOnce() {
        if (getMode() != 0) {
            switch (getMode()) {
                case 1:
                    // Arriving at or leaving a slot clears the attack count before updateState
                    // decides the next state.
                    stepCount = 0;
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
                    stepCount = 0;
                    // An idle walk that is blocked asks for a new decision; if the way is clear,
                    // the unit settles into state 1 with the same facing.
                    if (!isWayClear()) {
                        reset();
                        return;
                    } else {
                        setStateKeepFacing((byte) 1);
                        return;
                    }
                case 3:
                    // An attack that ends outside combat mode only counts the step.
                    setStepCount(getStepCount() + 1);
                    return;
                case 4:
                    enterWalkState();
                    return;
                case 5:
                    setStepCount(0);
                    setWaitCount(0);
                    setMode((byte) 0);
                    setActive(false);
                    finishDeath();
                    return;
                default:
                    return;
            }
        }
    }

    public void waitOrPatrol() {
        // Trace: counts 1 and 2 idle in state 1; on count 3 a roll below 127 walks to a slot,
        // otherwise the unit engages, and then the counter goes back to 0.
        setWaitCount(getWaitCount() + 1);
        if (getWaitCount() < 3) {
            setMode((byte) 0);
            setStateKeepFacing((byte) 1);
            return;
        }
        if (RandomUtil.newRandomArray(1)[0] < 127) {
            moveToSlot();
        } else {
            engage(findTarget());
        }
        setWaitCount(0);
    }

    @Override
    public Fighter findTarget() {
        switch (getType()) {
            case 13:
            case 16:
            case 17:
                return getWorld().getFrontEnemy();
            case 14:
            case 15:
            case 18:
            case 19:
            case 20:
            case 21:
                return getWorld().getRearEnemy();
            default:
                return null;
        }
    }

    @Override
    public byte getFacingDirection() {
        // Always 1; engage passes it as the orientation for both walking and attacking.
        return 1;
    }

    // Picks a random slot between the minimum and maximum x, on a grid of the unit spacing.
    public void moveToSlot() {
        // Slots are two spacings apart, or one spacing when the unit stands on the ground row.
        int gap = getWorld().unitSpacing * 2;
        int[] rolls = RandomUtil.newRandomArray(2);
        setMode((byte) 1);
        if (getSpriteY() == GameScene.getInstance().stage.getGroundY() - getWorld().groundOffset) {
            gap = getWorld().unitSpacing;
        }
        // Trace: minX 100, maxX 500, gap 100 and x 300 give home 2 and nslots 4. With rolls[0]
        // above 127 the unit goes to slot 0 or 1, otherwise to slot 3 or 4. At home 0 it picks
        // from 1 to 4, and at home 4 from 0 to 3, so the current slot is never chosen. The new x
        // is slot times gap plus minX.
        int home = (getSpriteX() - getMinX()) / gap;
        int nslots = (getMaxX() - getMinX()) / gap;
        tryMoveTo((home == nslots ? rolls[1] % nslots : home == 0 ? (rolls[1] % nslots) + 1 : rolls[0] > 127 ? rolls[1] % home : (rolls[1] % (nslots - home)) + home + 1) * gap + getMinX(), getSpriteY());
    }

    @Override
    public void readObject(Object o) {
        // The cast runs before super.readObject, so an object of the wrong type fails before any
        // state is copied.
        CombatUnit p = (CombatUnit) o;
        super.readObject(o);
        setStepCount(p.getStepCount());
        setWaitCount(p.getWaitCount());
    }

    @Override
    public void updateSpritePosition(int dx, int dy) {
        HitRect r;
        switch (getType()) {
            case 18:
                // Type 18 moves freely, with no collision or way check.
                setSpriteX(getSpriteX() + dx);
                setSpriteY(getSpriteY() + dy);
                return;
            default:
                // Moving toward smaller x happens only when the way is clear. If the shifted
                // rectangle would hit the front enemy, dx is reduced so this unit's left edge
                // lands on the enemy's right edge: an enemy right edge at 200 and an own left edge
                // at 210 give dx -10. A positive result becomes 0, so the unit is never pushed
                // back.
                if (getSpriteOrientation() == 1) {
                    if (isWayClear()) {
                        Fighter front = getWorld().getFrontEnemy();
                        r = getCollisionRect(0);
                        r.left += dx;
                        r.top += dy;
                        if (front != null && front.collideWithRect(r)) {
                            HitRect r2 = front.getCollisionRect(0);
                            dx = 0 - (getCollisionRect(0).left - (r2.left + r2.width));
                            if (dx > 0) {
                                dx = 0;
                            }
                        }
                        setSpriteX(getSpriteX() + dx);
                        setSpriteY(getSpriteY() + dy);
                        return;
                    }
                    // A unit blocked while walking to a slot makes a new decision instead of
                    // waiting.
                    if (getMode() == 1 && getState() == 2) {
                        reset();
                        return;
                    }
                    return;
                }
                // Other orientations move without checks.
                setSpriteX(getSpriteX() + dx);
                setSpriteY(getSpriteY() + dy);
                return;
        }
    }
}
