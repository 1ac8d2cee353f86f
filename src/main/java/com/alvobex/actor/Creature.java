/*
 * Holds the shared state of battle creatures: a numeric type selects the animation set, starting
 * health, shot level and whether the creature fights at range or in melee. Health, mode, state,
 * home, target and an x range drive the behavior that subclasses build on. Position lives in
 * posX/posY, which override the sprite coordinates, and screen positions subtract the battle
 * world's origin. setState turns a state number into an animation index from animationBase plus a
 * per-type offset, and it fires sounds or HUD events on state 5. takeHit lowers health and calls
 * die, which enters state 5 and runs the onDeath hook.
 */
package com.alvobex.actor;

import android.graphics.Canvas;
import com.zaldarel.Sprite;
import com.alvobex.base.HitRect;
import com.alvobex.battle.BattleScreen;
import com.alvobex.battle.GameScene;

public abstract class Creature extends Sprite {
	
	

	/**
	 * These are zero until applyScale runs. attackRange caps the melee gap and reachDistance
	 * limits types 19 and up, as Fighter.isInRange uses them.
	 */
	public static int attackRange;
	public static int dropDistance;
	public static int reachDistance;

	public int homeX;

	public int homeY;

	public int posX;

	public int posY;
	
	private boolean active;

	private int health;
	private byte mode;
	
	private byte state;

	private byte type;
	
	

	public int targetX;

	public int targetY;

	/**
	 * minX and maxX bound the x values tryMoveTo accepts, inclusive. Both start at 0, so only x 0
	 * passes before setRange or setMinX is called.
	 */
	private int minX;

	private int maxX;
	
	// First animation index for each creature type
	private static final int[] animationBase = new int[] {
		-1, 20, 0, 10, 5, 15, 25, 30, 0, 6, 9, 3, 12, 0, 10, 5, 
		15, 20, 25, 0, 0, 0, 0	                
		};

	public Creature() {
		super();
		reset();
	}
	
	/**
	 * Types 1 to 7 take the army animations and types 13 to 18 the enemy ones. Any other type gets
	 * no InitSprite call here but still has its type set.
	 */
	public Creature(byte type) {
		super();
		reset();
		switch (type) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
			InitSprite(GameScene.getInstance().myponAnim);
			break;
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
			InitSprite(GameScene.getInstance().enemyAnim);
			break;
		}
		setType(type);
	}
	
	
	private void reset() {
		setActive(false);
		setType((byte) 0);
	}
	
	
	/**
	 * Each base distance is doubled, then scaled and truncated. For f = 0.75, dropDistance is
	 * (int)(70 * 2 * 0.75) = 105, reachDistance is 300 and attackRange is 48. The bases are
	 * reassigned first, so repeated calls do not compound.
	 */
	public static void applyScale(float f) {
		Creature.dropDistance = 70;
		Creature.reachDistance = 200;
		Creature.attackRange = 32;
		Creature.dropDistance = (int) (Creature.dropDistance * 2.0F * f);
		Creature.reachDistance = (int) (Creature.reachDistance * 2.0F * f);
		Creature.attackRange = (int) (Creature.attackRange * 2.0F * f);
	}
	
	
	public boolean isHeavy() {
		return false;
	}
	
	/**
	 * One hit drains health. Types 1..7 take none while the army is shielded after a revive, and
	 * lose 2 when heavy, else 10. Higher types lose 20 during the fever, else 10.
	 */
	public void takeHit() {
		int damage;
		if (getType() <= 7) {
			if (getWorld().isShielded())
				return;
			if (isHeavy())
				damage = 2;
			else
				damage = 10;
		} else {
			if (getWorld().fever)
				damage = 20;
			else
				damage = 10;
		}
		
		// The test is strictly greater than zero. With health 15, a 10-point hit leaves 5, but
		// with health 10 the result is 0, so the creature goes through die instead.
		if (getHealth() - damage > 0) {
			setHealth(getHealth() - damage);
			// A walking non-22 creature in mode 0 is switched to state 4 while it still has health
			// left.
			if (getState() == 1 && getType() != 22 && getMode() == 0)
				setStateKeepFacing((byte) 4);
		} else {
			die();
		}
	}

	public void resetHealth() {
		setHealth(getFullHealth());
	}

	/**
	 * Screen coordinates are world coordinates minus the battle world's origin.
	 */
	@Override
	public int ConvertSpriteXToScr() {
		return getSpriteX() - getWorld().getOriginX();
	}

	@Override
	public int ConvertSpriteYToScr() {
		return getSpriteY() - getWorld().getOriginY();
	}

	/**
	 * Starting health per type; 0 for any unlisted type, which makes the first hit kill it.
	 */
	public int getFullHealth() {
		int health;
		switch (getType()) {
		case 1:
		case 3:
		case 4:
		case 17:
			health = 60;
			break;
		case 2:
			health = 100;
			break;
		case 5:
			health = 150;
			break;
		case 6:
			health = 100;
			break;
		case 7:
			health = 200;
			break;
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
			health = 10;
			break;
		case 13:
			health = 20;
			break;
		case 14:
			health = 20;
			break;
		case 15:
			health = 20;
			break;
		case 16:
			health = 20;
			break;
		case 18:
			health = 20;
			break;
		case 19:
			health = 200;
			break;
		case 20:
			health = 250;
			break;
		case 21:
			health = 250;
			break;
		case 22:
			health = 200;
			break;
		default:
			health = 0;
			break;
		}
		return health;
	}
	
	/**
	 * The world-space right edge is the origin plus the left and width of collision rect 0.
	 * getBottomEdge does the same with top and height.
	 */
	public int getRightEdge() {
		HitRect hitRect = getCollisionRect(0);
		int x = getWorld().getOriginX();
		x += hitRect.left;
		x += hitRect.width;
		return x;
	}
	
	public int getBottomEdge() {
		HitRect hitRect = getCollisionRect(0);
		int y = getWorld().getOriginY();
		y += hitRect.top;
		y += hitRect.height;
		return y;
	}
	
	
	/**
	 * The level of the projectiles this type launches; 0, none, for every type not listed.
	 */
	public byte getShotLevel() {
		int level;
		switch (getType()) {
		case 3:
		case 6:
		case 14:
		case 18:
			level = 2;
			break;
		case 4:
		case 15:
			level = 1;
			break;
		case 19:
			level = 3;
			break;
		case 20:
			level = 4;
			break;
		case 21:
			level = 5;
			break;
		default:
			level = 0;
			break;
		}
		return (byte) level;
	}
	
	/**
	 * isRanged matches exactly the types that getShotLevel gives a non-zero level. Types 0, 1, 8
	 * to 12 and 22 are neither ranged nor melee.
	 */
	public boolean isRanged() {
		boolean isRanged;
		switch (getType()) {
		case 3:
		case 4:
		case 6:
		case 14:
		case 15:
		case 18:
		case 19:
		case 20:
		case 21:
			isRanged = true;
			break;
		default:
			isRanged = false;
			break;
		}
		return isRanged;
	}
	public boolean isMelee() {
		boolean isMelee;
		switch (getType()) {
		case 2:
		case 5:
		case 7:
		case 13:
		case 16:
		case 17:
			isMelee = true;
			break;
		default:
			isMelee = false;
			break;
		}
		return isMelee;
	}

	
	@Override
	public void OnInitSprite() {
	}
	
	/**
	 * Inactive creatures neither animate nor draw, and Paint below uses the same check.
	 */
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

	public void setType(byte type) {
		this.type = type;
	}

	public void setState(byte newState, byte orientation) {

		// State 0 and type 0 are ignored, so a creature left at reset's type 0 never picks an
		// animation.
		if (newState != 0 && getType() != 0) {
			// An offset of -1 means the type has no animation for that state; then state,
			// animation and orientation all stay unchanged.
			int offset = getAnimationOffset(newState);
			if (offset != -1) {
				state = newState;
				if (getType() >= 8 && animationBase[getType()] + getAnimationOffset(newState) > 19)
					newState = state;
				// The animation index is the type's base plus the state offset. Type 3 entering
				// state 2 gets 10 + 1 = 11, and type 19 entering state 5 gets 0 + 2 = 2.
				setAnimation(animationBase[getType()] + getAnimationOffset(newState));
				setSpriteOrientation(orientation);
				setLoopOffset(0);
				// These state-5 effects fire on every accepted setState to 5, including when
				// readObject restores a saved state 5.
				if (getType() == 22 && state == 5) {
					getWorld().releaseExpired();
					GameScene.getInstance().playSoundIfActive(8);
				}
				if (getType() <= 5 && state == 5)
					GameScene.getInstance().hud.showEvent((byte) 5);
				if ((getType() == 6 || getType() == 18) && state == 5)
					GameScene.getInstance().playSoundIfActive(3);
			}
		}
	}

	public void setHealth(int health) {
		this.health = health;
	}
	
	public void setRange(int min, int max) {
		minX = min;
		maxX = max;
	}
	
	
	public void setActive(boolean active) {
		this.active = active;
	}
	
	public void setStateSimple(byte newState) {
		setState(newState, (byte) 0);
	}
	
	public void setMinX(int min) {
		minX = min;
	}
	
	
	/**
	 * Outside minX..maxX nothing happens. Otherwise the new home is stored, and the creature takes
	 * orientation 1, toward smaller x, when home is at or before its x, then enters state 2. With
	 * range 100..500 and the creature at x 400, tryMoveTo(300, y) faces 1.
	 */
	public void tryMoveTo(int x, int y)
	{
    	if (x <= getMaxX() && x >= getMinX()) {
    		setHome(x, y);
    		if (getHomeX() <= getSpriteX()) {
    			setSpriteOrientation((byte) 1);
    		} else {
    			setSpriteOrientation((byte) 0);
    		}
    		
    		enterChaseState();
    	}
	}
	
	
	
	
	
	/**
	 * Types 8 to 12 and 19 to 21 share one animation for states 3 and 5 and have none for state 4.
	 * Type 22 has only states 1 and 5. Every other type uses state - 1, so state 4 maps to offset
	 * 3.
	 */
	public int getAnimationOffset(byte newState) {
		int offset;
		switch (getType()) {
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 19:
		case 20:
		case 21:
			switch (newState) {
			case 1:
				offset = 0;
				break;
			case 2:
				offset = 1;
				break;
			case 3:
			case 5:
				offset = 2;
				break;
			default:
				offset = -1;
				break;
			}
			break;
		case 22:
			switch (newState) {
			case 1:
				offset = 0;
				break;
			case 5:
				offset = 1;
				break;
			default:
				offset = -1;
				break;
			}
			break;
		default:
			offset = newState - 1;
			break;
		}
		return offset;
	}

	public void placeOnGround(int x) {
		int y = GameScene.getInstance().stage.getGroundY();
		spawn(x, y);
	}

	public void setHome(int x, int y) {
		homeX = x;
		homeY = y;
	}

	public void setStateKeepFacing(byte newState) {
		setState(newState, getSpriteOrientation());
	}

	public void setTarget(int x, int y) {
		targetX = x;
		targetY = y; 
	}

	/**
	 * Mode 2 pins the target to the current position.
	 */
	public void setMode(byte mode) {
		this.mode = mode;
		if (getMode() == 2)
			setTarget(getSpriteX(), getSpriteY());
	}
	
	/**
	 * Order matters: the position is set before the target, so the creature starts at its target.
	 * The state is set before the health reset.
	 */
	public void spawn(int x, int y) {
		setPosition(x, y);
		setTarget(x, y);
		setState((byte) 1, (byte) 0);
		resetHealth();
	}

	public void setPosition(int x, int y) {
		setSpritePosition(x, y);
	}
	
	@Override
	public void endOfCurrAnimationOnce()
	{
	}
	







	@Override
	public int getSpriteX() {
		return posX;
	}
	
	@Override
	public int getSpriteY() {
		return posY;
	}
	
	public BattleScreen getWorld() {
		return GameScene.getBattleScene();
	}
	
	

	/**
	 * With no collision rects only x is tested: the creature is on screen when its x lies from the
	 * origin to the origin plus the view width, inclusive, and y is ignored. Otherwise it is on
	 * screen when it collides with the view rect.
	 */
	public boolean isOnScreen() {
		boolean isOnScreen = false;
		HitRect hitRect = GetViewRc();
		if (getNumberOfCollisionRect() == 0) {
			if (getSpriteX() >= getWorld().getOriginX()) {
				int x = getSpriteX();
				int originX = getWorld().getOriginX();
				if (x <= originX + hitRect.width)
					isOnScreen = true;
			}
		} else {
			isOnScreen = collideWithRect(hitRect);
		}
		return isOnScreen;
	}

	public boolean isActive() {
		return active;
	}

	
	public int getHealth() {
		return health;
	}

	public byte getType() {
		return type;
	}

	public int getMinX() {
		return minX;
	}

	public int getMaxX() {
		return maxX;
	}

	public int getHomeX() {
		return homeX;
	}

	public int getHomeY() {
		return homeY;
	}

	public int getTargetX() {
		return targetX;
	}

	public int getTargetY() {
		return targetY;
	}

	public byte getState() {
		return state;
	}

	public byte getMode() {
		return mode;
	}

	/**
	 * The type is applied before the state, so setState picks the saved type's animation (a pool
	 * creature's own type may differ, or be 0, which setState ignores). Mode is written directly
	 * to skip setMode's target side effect.
	 */
	@Override
	public void readObject(Object o) {
		Creature c = (Creature) o;
		super.readObject(o);
		setHealth(c.getHealth());
		setActive(c.isActive());
		setType(c.getType());
		setStateKeepFacing(c.getState());
		setRange(c.getMinX(), c.getMaxX());
		mode = c.getMode();
		setSpriteX(c.getSpriteX());
		setSpriteY(c.getSpriteY());
		setHome(c.getHomeX(), c.getHomeY());
		setTarget(c.getTargetX(), c.getTargetY());
	}

	@Override
	public void setSpriteX(int posX) {
		this.posX = posX;
	}

	@Override
	public void setSpriteY(int posY) {
		this.posY = posY;
	}

	
	public void enterChaseState() {
		setStateKeepFacing((byte) 2);
	}
	
	public void enterWalkState() {
		setStateKeepFacing((byte) 1);
	}
	
	
	
	/**
	 * A creature already in state 5, or inactive, is skipped, so a single death runs onDeath only
	 * once.
	 */
	public void die() {
		if (isActive() && getState() != 5) {
	    	setStateKeepFacing((byte) 5);
	    	setHealth(0);
	    	onDeath();
    	}	
	}

	public void onDeath() {
	}
}
