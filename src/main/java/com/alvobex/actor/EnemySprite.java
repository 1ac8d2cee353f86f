/*
 * Runs one enemy fighter's combat turn and its movement. decideAction picks a state and a shot
 * pattern by type when it gets a partner. endOfCurrAnimationOnce moves the mode or state on when
 * an animation ends, and hands mode 2 to updateCombat. updateSpritePosition moves the sprite: it
 * stops at the nearest enemy's collision rectangle in orientation 0 and clamps to the target X
 * otherwise. attackCount is the only state the class adds, and readObject copies it. State 5 ends
 * in finishDeath, which removes the sprite from the scene's army list.
 */
package com.alvobex.actor;

import com.alvobex.base.BaseActivity;
import com.alvobex.base.HitRect;
import com.alvobex.battle.GameScene;

public class EnemySprite extends Fighter {
	/**
	 * Counts finished mode-3 animations for type 1 only: counts 1, 2 and 3 call stepAttack, and
	 * the fourth calls finishAttack and resets the count to 0.
	 */
	private byte attackCount;

	/**
	 * Builds a type 1 sprite.
	 */
	public EnemySprite() {
		super((byte) 1);
		this.attackCount = 0;
	}

	public EnemySprite(byte type) {
		super(type);
		this.attackCount = 0;
	}

	@Override
	public void OnInitSprite() {
	}

	/**
	 * A null partner changes nothing. Otherwise mode 2 is set for every type, and the partner is
	 * stored only when isAtTarget holds. Types outside 2 to 7 get only the mode change.
	 */
	public void decideAction(final Fighter partner) {
		if (partner == null) {
			return;
		}
		this.setMode((byte) 2);
		if (this.isAtTarget()) {
			this.setPartner(partner);
		}
		switch (this.getType()) {
			case 3 :
			case 4 : {
				// Faces orientation 1 when the partner is to the left, else getFacingDirection,
				// which is always 0 in this class.
				if (partner.getSpriteX() < this.getSpriteX()) {
					this.setState((byte) 3, (byte) 1);
				} else {
					this.setState((byte) 3, this.getFacingDirection());
				}
				// Sprites below the partner, or facing partner type 18, get pattern 1; at equal Y
				// the X gap against dropDistance picks 2 or 3; a partner lower than this sprite
				// leaves the pattern unchanged.
				if (this.getSpriteY() > partner.getSpriteY() || 18 == partner.getType()) {
					this.setShotPattern((byte) 1);
				} else if (this.getSpriteY() == partner.getSpriteY()) {
					// A partner to the left gives a negative gap, so it always gets pattern 2. For
					// example, with dropDistance 40, a gap of 25 gives 2 and a gap of 60 gives 3.
					if (partner.getSpriteX() - this.getSpriteX() < dropDistance) {
						this.setShotPattern((byte) 2);
					} else {
						this.setShotPattern((byte) 3);
					}
				}
				// Only types 3, 4 and 6 set the world phase; types 2, 5 and 7 leave it alone.
				this.getWorld().setPhase(2);
				break;
			}
			case 6 : {
				if (partner.getSpriteX() < this.getSpriteX()) {
					this.setState((byte) 3, (byte) 1);
				} else {
					this.setState((byte) 3, this.getFacingDirection());
				}
				// Type 6 ignores height: pattern 5 against partner type 18, else pattern 4.
				if (18 == partner.getType()) {
					this.setShotPattern((byte) 5);
				} else {
					this.setShotPattern((byte) 4);
				}
				this.getWorld().setPhase(2);
				break;
			}
			// These types never fire a pattern; they start acting when in range and
			// otherwise switch to state 2.
			case 2 :
			case 5 :
			case 7 : {
				this.setShotPattern((byte) 0);
				if (this.isInRange(partner)) {
					this.setState((byte) 3, this.getFacingDirection());
					break;
				}
				this.setState((byte) 2, this.getFacingDirection());
				break;
			}
		}
	}

	/**
	 * True only in mode 0, with orientation not 1, in state 1, 3 or 4, when the horizontal gap to
	 * the player equals getMinX exactly. For example, player 150, sprite 100 and minX 50 give
	 * true, but sprite 101 gives false.
	 */
	public boolean isAtAttackRange() {
		if (this.getMode() != 0 || this.getSpriteOrientation() == 1) {
			return false;
		}
		switch (this.getState()) {
			case 1 :
			case 3 :
			case 4 : {
				if (Math.abs(this.getWorld().getPlayerX() - this.getSpriteX()) == this.getMinX()) {
					return true;
				}
				break;
			}
		}
		return false;
	}

	@Override
	public void finishDeath() {
		// Every type is removed from the army; type 1 also switches the world to state 2 first.
		if (this.getType() == 1) {
			this.getWorld().switchState((byte) 2);
		}
		GameScene.getInstance().army.removeElement(this);
	}

	/**
	 * True means the way ahead is clear: false while dying, when blocked by the nearest enemy, or,
	 * for orientation 1, once the target X is reached.
	 */
	@Override
	public boolean isWayClear() {
		if (this.getState() == 5) {
			return false;
		}
		if (this.getSpriteOrientation() == 0) {
			final Fighter nearest = this.getWorld().getNearestEnemy();
			if (nearest == null) {
				// With no enemy left nothing can block, so movement is allowed.
				return true;
			}
			HitRect rect;
			// In mode 3 the nearest enemy is tested against the focus unit's rectangle, not this
			// sprite's own. In other modes a melee sprite adopts the nearest enemy as its partner
			// as a side effect.
			if (this.getMode() == 3) {
				final Fighter focus = this.getWorld().getFocusUnit();
				rect = focus.getCollisionRect(0);
			} else {
				if (this.isMelee()) {
					this.setPartner(nearest);
				}
				rect = this.getCollisionRect(0);
			}
			if (nearest.collideWithRect(rect)) {
				return false;
			}
		} else if (this.getSpriteX() <= this.getTargetX()) {
			return false;
		}
		return true;
	}

	@Override
	public void endOfCurrAnimationOnce() {
		// State 5 wins over any mode, so a dying sprite is retired before mode handling.
		if (this.getState() == 5) {
			this.setMode((byte) 0);
			this.setActive(false);
			this.finishDeath();
		} else if (this.getMode() != 0) {
			switch (this.getMode()) {
				case 2 : {
					this.updateCombat();
					break;
				}
				case 3 : {
					if (this.getType() == 1) {
						++this.attackCount;
						if (this.attackCount < 4) {
							this.getWorld().stepAttack();
						} else {
							this.attackCount = 0;
							this.getWorld().finishAttack();
						}
					}
					// State 5 was handled at the top, so this branch is reached only if the state
					// changed during the world calls above.
					if (this.getState() == 5) {
						this.setMode((byte) 0);
						this.setActive(false);
						this.finishDeath();
					}
					break;
				}
			}
		} else {
			// Mode 0: states 1 and 2 return to state 1 and keep their facing, state 4 starts
			// walking, and state 5 retires; other states stay as they are.
			switch (this.getState()) {
				case 2 : {
					this.setStateKeepFacing((byte) 1);
					break;
				}
				case 4 : {
					this.enterWalkState();
					break;
				}
				case 1 : {
					this.setStateKeepFacing((byte) 1);
					break;
				}
				case 5 : {
					this.setMode((byte) 0);
					this.setActive(false);
					this.finishDeath();
					break;
				}
			}
		}
	}

	public void updateCombat() {
		switch (this.getState()) {
			case 2 : {
				final Fighter partner = this.getPartner();
				// The sprite walks toward orientation 1 when its partner is gone, inactive or
				// dying, or when it is past the view's right edge (origin X plus screen width). A
				// ranged sprite with a valid partner does nothing in state 2.
				if (partner == null || !partner.isActive() || partner.getState() == 5 || this.getSpriteX() > this.getWorld().getOriginX() + BaseActivity.W()) {
					this.walkToward((byte) 1);
					break;
				}
				if (this.isMelee()) {
					this.faceAndAct((byte) 1);
					break;
				}
				break;
			}
			case 3 : {
				// After the hit and shot, a sprite at its target settles into mode 0 and state 1.
				// Otherwise it goes to state 2 with the opposite facing; getFacingDirection is 0,
				// so that facing is 1.
				this.hitPartner();
				// A launched projectile spends the pattern, so the next shot starts at 0.
				if (this.launchProjectile(this.getPartner(), this.getShotLevel(), this.getShotPattern())) {
					this.setShotPattern((byte) 0);
				}
				if (this.isAtTarget()) {
					this.setMode((byte) 0);
					this.setStateSimple((byte) 1);
					break;
				}
				this.setState((byte) 2, (byte) (this.getFacingDirection() == 0 ? 1 : 0));
				break;
			}
			case 5 : {
				this.setMode((byte) 0);
				this.setActive(false);
				this.finishDeath();
				break;
			}
		}
	}

	@Override
	public Fighter findTarget() {
		// Types 3, 4 and 6 only target enemies on screen; types 2, 5 and 7 take the nearest
		// anywhere; any other type gets null.
		Fighter target = null;
		switch (this.getType()) {
			case 3 :
			case 4 :
			case 6 : {
				target = this.getWorld().getNearestEnemyOnScreen();
				break;
			}
			case 2 :
			case 5 :
			case 7 : {
				target = this.getWorld().getNearestEnemy();
				break;
			}
		}
		return target;
	}

	@Override
	public byte getFacingDirection() {
		return 0;
	}

	@Override
	public void readObject(final Object source) {
		// The cast comes first, so a source of another class throws ClassCastException before
		// anything is copied.
		final EnemySprite other = (EnemySprite) source;
		super.readObject(source);
		this.attackCount = other.attackCount;
	}

	@Override
	public void updateSpritePosition(int x, final int y) {
		// Types other than 1 stay put in modes 0 and 3; type 1 moves in every mode.
		if (this.getType() != 1 && (this.getMode() == 0 || this.getMode() == 3)) {
			return;
		}
		if (this.getSpriteOrientation() == 0) {
			if (!this.isWayClear()) {
				return;
			}
			final Fighter nearest = this.getWorld().getNearestEnemy();
			if (nearest != null) {
				// Shifts this sprite's rectangle by the step as a trial, to see whether the move
				// would run into the nearest enemy.
				final HitRect movedRect = this.getCollisionRect(0);
				if (movedRect != null) {
					movedRect.left += x;
					movedRect.top += y;
					if (nearest.collideWithRect(0, movedRect)) {
						// Shorten the step so the sprite stops at the other fighter's left edge.
						final HitRect otherRect = nearest.getCollisionRect(0);
						final HitRect ownRect = this.getCollisionRect(0);
						if (otherRect != null) {
							// For example, other left 200, own left 150 and width 30 give a step
							// of 20. If the rectangles already overlap the result is negative and
							// is clamped to 0 below.
							x = otherRect.left - (ownRect.width + ownRect.left);
						}
						if (x < 0) {
							x = 0;
						}
					}
				}
			}
			this.setSpriteX(this.getSpriteX() + x);
			this.setSpriteY(this.getSpriteY() + y);
			// Type 1 scrolls the world by the same distance it moved.
			if (this.getType() == 1) {
				this.getWorld().scroll(x, y);
				this.getWorld().scrollStops(x, y);
			}
		} else {
			// Y moves only when the sprite snaps onto the target. For example, sprite 105, target
			// 100 and x -8 leave a gap of 5, which is less than 8, so X lands on 100 exactly.
			if (this.getSpriteX() <= this.getTargetX()) {
				this.setSpriteX(this.getTargetX());
				this.setSpriteY(this.getTargetY());
				return;
			}
			if (Math.abs(this.getSpriteX() - this.getTargetX()) >= Math.abs(x)) {
				this.setSpriteX(this.getSpriteX() + x);
			} else {
				this.setSpriteX(this.getTargetX());
			}
		}
	}
}
