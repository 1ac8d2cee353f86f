package com.alvobex.actor;

import com.alvobex.base.HitRect;
import com.alvobex.battle.GameScene;

public abstract class Fighter extends Creature {
	
	/**
	 * Transient, so it is not carried by serialization; readObject does not copy it either.
	 */
	public transient Fighter partner;

	private boolean heavy;
	
	private byte shotPattern;
	
	public Fighter(byte type) {
		super(type);
	}
	
	
	@Override
	public boolean isHeavy() {
		return heavy;
	}
	
	
	/**
	 * State 2 either settles at home, gives up when the way is not clear, or keeps walking toward
	 * home. State 5 deactivates the fighter and finishes death.
	 */
	public void updateState() {
		switch (getState()) {
		case 1:
			setMode((byte) 0);
			setState((byte) 1, getFacingDirection());
			break;
		case 2:
    		if (isAtHome()) {
    			setMode((byte) 0);
    			setState((byte) 1, getFacingDirection());
    		} else {
    			if (!isWayClear()) {
    				// Moves home to the current position, which makes the fighter count as at home
    				// on the next update.
    				tryMoveTo(getSpriteX(), getSpriteY());
    				setMode((byte) 0);
    				reset();
    			} else {
    				if (getHomeX() < getSpriteX()) {
    					setState((byte) 2, (byte) 1);
    				} else {
    					setState((byte) 2, (byte) 0);
    				}
    			}
    		}
			break;
		case 5:
			setMode((byte) 0);
			setActive(false);
			finishDeath();
			break;
		}
	}
	
	
	
  

    public boolean isAtHome() {
    	return getHomeX() == posX && getHomeY() == posY;
    }

	public boolean isAtTarget() {
		return getTargetX() == posX && getTargetY() == posY;
	}


	/**
	 * Melee fighters hit the target they find, once a call.
	 */
	public void hitPartner() {
		Fighter target;
    	if (isMelee()) {
    		target = findTarget();
    		if (target != null && target.isActive()) {
    			target.takeHit();
    		}
    	}
	}
    
    public abstract boolean isWayClear();
    
    
    
    
    /**
     * Priority: walk on while the way is clear, else attack a partner in range, else idle at the
     * target, else walk while turning to the opposite facing.
     */
    public void chooseNextAction() {
		if (isWayClear()) {
    		setStateKeepFacing((byte) 2);
    	} else if (isInRange(getPartner())) {
    		setStateKeepFacing((byte) 3);
    	} else if (isAtTarget()) {
    		setMode((byte) 0);
    		setStateSimple((byte) 1);
    	} else {
    		byte newDirection;
    		if (getFacingDirection() != 0)
    			newDirection = 0;
    		else
    			newDirection = 1;
    		setState((byte) 2, newDirection);
    	}
    }
    
	byte getShotPattern() {
		return shotPattern;
	}
	
	public abstract void finishDeath();
	
	
	@Override
	public void OnInitSprite() {
	}
	
	
	
	
	
	

	public void reset() {
	}
	
	
	public abstract byte getFacingDirection();
	
	
	public void setPartner(Fighter partner) {
		this.partner = partner;
	}

	/**
	 * Only ranged types launch, and only when the pooled sprite is idle. It returns false when
	 * nothing was launched.
	 */
	public boolean launchProjectile(Fighter fighter, byte level, byte pattern) {
		ProjectileSprite sprite;
		boolean launched = false;
		if (pattern != 0 && fighter != null && level != 0 && isRanged()) {
			sprite = getWorld().getIdleProjectile();
			if (sprite != null && !sprite.isActive()) {
				sprite.setActive(true);
				sprite.setLevelAndPattern(level, pattern);
				sprite.setHostile(getType() >= 8);
				// Start point: pattern 5 is raised by buttonSize. A fighter on the lane line is
				// lowered by laneOffset. Levels 3 and 4 come from the rear unit. Any other case
				// starts at the fighter.
				if (sprite.getPattern() == 5) {
					sprite.setPosition(getSpriteX(), getSpriteY() - getWorld().buttonSize);
				} else if (getSpriteY() == GameScene.getInstance().stage.getGroundY() - getWorld().laneOffset) {
					sprite.setPosition(getSpriteX(), getSpriteY() + getWorld().laneOffset);
				} else if (level == 3 || level == 4) {
					Fighter unit = getWorld().getRearUnit();
					sprite.setPosition(unit.getSpriteX(), unit.getSpriteY());
				} else {
					sprite.setPosition(getSpriteX(), getSpriteY());
				}
				if (fighter.getSpriteX() < getSpriteX()) {
					setSpriteOrientation((byte) 1);
				} else {
					setSpriteOrientation((byte) 0);
				}
				sprite.setTarget(fighter);
				sprite.setState((byte) 1, getSpriteOrientation());
				if (sprite.getLevel() == 1) {
					GameScene.getInstance().playSoundIfActive(0);
				} else if (sprite.getLevel() == 2) {
					GameScene.getInstance().playSoundIfActive(1);
				}
				launched = true;
			}
		}
		return launched;
	}
	
	
	public void setHeavy(boolean heavy) {
		this.heavy = heavy;
	}

	public Fighter getPartner() {
		Fighter fighter;
		if (isMelee())
		{
    		fighter = this.findTarget();
		} else {
    		fighter = this.partner;
		}
		return fighter;
	}
	
	/**
	 * Melee units measure the gap between the facing rect edges against attackRange. Type 19 and
	 * up are out of range when more than reachDistance to the right of the target. A null or
	 * inactive target is never in range.
	 */
	public boolean isInRange(Fighter fighter) {
		boolean isInRange = true;
    	int gap;
    	HitRect rightRect;
    	HitRect leftRect;

		if (fighter != null && fighter.isActive()) {
			if (isMelee()) {
		    	if (getSpriteX() < fighter.getSpriteX()) {
		    		leftRect = getCollisionRect(0);
		    		rightRect = fighter.getCollisionRect(0);
		    	} else {
		    		leftRect = fighter.getCollisionRect(0);
		    		rightRect = getCollisionRect(0);
		    	}
		    	if (leftRect == null || rightRect == null) {
		    		isInRange = false;
		    	} else {
			    	// Example: left rect 10+20 and right rect starting at 50 give a gap of 20,
			    	// which is in range when attackRange is 20 or more.
			    	gap = Math.abs(leftRect.left + leftRect.width - rightRect.left);
			    	if (gap > attackRange) {
			    		isInRange = false;
			    	}
		    	}
			} else if (getType() < 19 && !isRanged() || getType() >= 19 && getSpriteX() - fighter.getSpriteX() > reachDistance) {
				isInRange = false;
			}
		} else {
			isInRange = false;
		}
		return isInRange;
	}

	
	public abstract Fighter findTarget();


	@Override
	public void endOfCurrAnimationOnce() {
	}

	
	public void faceAndAct(byte direction)
	{
		if (getSpriteOrientation() == direction) {
    		walkToward(direction);
    	} else {
			chooseNextAction();
    	}
	}
	
	public void walkToward(byte direction)
	{
    	if (isAtTarget()) {
    		setMode((byte) 0);
			setState((byte) 1, getFacingDirection());
    	} else if (getHomeX() > getSpriteX()) {
    		setState((byte) 2, (byte) 0);
    	} else {
    		setState((byte) 2, (byte) 1);
    	}
	}
	

	public void setShotPattern(byte pattern) {
		shotPattern = pattern;
	}
	
	
	@Override
	public void readObject(Object o) {
		Fighter f = (Fighter) o;
		super.readObject(o);
		setShotPattern(f.getShotPattern());
		setHeavy(f.isHeavy());
	}
	
	/**
	 * Deactivates the projectiles stuck in this fighter (state 3), so they do not act on a dead
	 * target.
	 */
	@Override
	public void onDeath() {
    	for (int i = 0; i < GameScene.getInstance().projectiles.size(); i++)
    	{
			ProjectileSprite sprite = (ProjectileSprite) GameScene.getInstance().projectiles.elementAt(i);
			if (sprite.getTarget() == this && sprite.getState() == 3) {
				sprite.setActive(false);
			}
    	}
	}
}
