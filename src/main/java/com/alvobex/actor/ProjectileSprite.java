/*
 * Moves one projectile through numbered states on each OnTimer tick while it is active. State 1
 * plays the animation picked from animTable. When that ends, levels 1 and 2 fly in state 2 and
 * other levels go inactive. In flight the X and Y steps come from getStep. aimAt and applySlope
 * home in on the target's corner, and checkHit tests the army or foes list. A hit sticks the
 * projectile to that fighter in state 3. Landing puts it in state 4, and states 3 and 4 time out
 * into state 5, which deactivates. Position lives in posX/posY, and the two speeds are static,
 * shared by all instances.
 */
package com.alvobex.actor;

import android.graphics.Canvas;

import com.zaldarel.Sprite;
import com.alvobex.base.HitRect;
import com.alvobex.battle.GameScene;

import java.util.Vector;

public class ProjectileSprite extends Sprite {
	public static final byte[] dirTable = new byte[]{-1, 1, 3};
	public static final byte[] animTable = new byte[]{-1, 0, 4, 8, 9, 10};
	/**
	 * Level 0 makes setState ignore every change; levels 3 and up check hits during state 1 and
	 * never stick to a fighter.
	 */
	private byte level;
	private byte pattern;
	private byte frameCount;
	private boolean active;
	private boolean hostile;
	private byte direction;
	private byte state;
	private byte spawnDirection;
	/**
	 * Gap to the fighter this projectile is stuck to in state 3: X as an absolute value, Y with
	 * its sign.
	 */
	private int offsetX;
	private int offsetY;
	/**
	 * Tenths of a pixel carried between applySlope calls.
	 */
	private int moveRemainder;
	/**
	 * Not copied by readObject, so a restored projectile has no target.
	 */
	private transient Fighter target;
	private int posX;
	private int posY;
	private int targetX;
	private int targetY;
	/**
	 * Extra tenths of a step per tick on the longer axis, set by aimAt; only one of the two is
	 * non-zero.
	 */
	private byte horizSlope;
	private byte vertSlope;
	/**
	 * Both speeds are zero until setScale runs.
	 */
	private static int fastSpeed;
	private static int slowSpeed;

	public ProjectileSprite() {
		this.reset();
	}

	/**
	 * For example, scale 1.0 gives 24 and 12, and scale 1.5 gives 36 and 18.
	 */
	public static void setScale(final float scale) {
		fastSpeed = 12;
		slowSpeed = 6;
		fastSpeed = (int) (fastSpeed * 2.0f * scale);
		slowSpeed = (int) (slowSpeed * 2.0f * scale);
	}

	@Override
	public int ConvertSpriteXToScr() {
		// World X to screen X, using the battle scene's origin.
		return (this.getSpriteX() - GameScene.getBattleScene().getOriginX());
	}

	@Override
	public int ConvertSpriteYToScr() {
		return (this.getSpriteY() - GameScene.getBattleScene().getOriginY());
	}

	@Override
	public void OnInitSprite() {
		this.setActive(false);
	}

	@Override
	public void OnTimer() {
		if (this.isActive()) {
			switch (this.getState()) {
				case 1 : {
					// Level 3 and up can hit during state 1; super.OnTimer runs only in this
					// state.
					if (this.getLevel() >= 3) {
						this.checkHit();
					}
					super.OnTimer();
					break;
				}
				case 4 : {
					// A projectile in state 4 lasts 100 ticks, then goes to state 5.
					++this.frameCount;
					if (this.frameCount >= 100) {
						this.changeState((byte) 5);
						break;
					}
					break;
				}
				case 2 : {
					// It homes only while the target is active, not dying, and still ahead in the
					// direction of travel. Otherwise it flies a fixed straight or diagonal path.
					if (this.getTarget() != null && this.target.isActive() && this.target.getState() != 5 && ((this.getSpriteOrientation() == 0 && this.getSpriteX() < this.target.getSpriteX()) || (this.getSpriteOrientation() == 1 && this.getSpriteX() > this.target.getSpriteX()))) {
						switch (this.getPattern()) {
							case 1 : {
								// The projectile re-aims only when the target's corner has moved.
								// If aimAt drops the target, homing stops for this tick.
								if (this.target.getRightEdge() != this.targetX || this.target.getBottomEdge() != this.targetY) {
									this.aimAt(this.getRightEdge(), this.getBottomEdge(), this.target.getRightEdge(), this.target.getBottomEdge());
									if (this.getTarget() == null) {
										break;
									}
								}
								// Pattern 1 climbs, and homing ends once its bottom edge reaches
								// the target's.
								if (this.getBottomEdge() > this.target.getBottomEdge()) {
									this.setSpriteY(this.getSpriteY() - this.getStep());
									if (this.getBottomEdge() <= this.target.getBottomEdge()) {
										this.setTarget(null);
										break;
									}
								}
								if (this.getSpriteOrientation() == 0) {
									this.setSpriteX(this.getSpriteX() + this.getStep());
									if (this.getRightEdge() >= this.target.getRightEdge()) {
										this.setTarget(null);
									}
								} else if (this.getSpriteOrientation() == 1) {
									this.setSpriteX(this.getSpriteX() - this.getStep());
									if (this.getRightEdge() <= this.target.getRightEdge()) {
										this.setTarget(null);
									}
								}
								this.applySlope();
								break;
							}
							case 3 :
							case 4 : {
								if (this.target.getRightEdge() != this.targetX || this.target.getBottomEdge() != this.targetY) {
									this.aimAt(this.getRightEdge(), this.getBottomEdge(), this.target.getRightEdge(), this.target.getBottomEdge());
									if (this.getTarget() == null) {
										break;
									}
								}
								// Patterns 3 and 4 descend, and homing ends once their bottom edge
								// reaches the target's.
								if (this.getBottomEdge() < this.target.getBottomEdge()) {
									this.setSpriteY(this.getSpriteY() + this.getStep());
									if (this.getBottomEdge() >= this.target.getBottomEdge()) {
										this.setTarget(null);
										break;
									}
								}
								if (this.getSpriteOrientation() == 0) {
									this.setSpriteX(this.getSpriteX() + this.getStep());
									if (this.getRightEdge() >= this.target.getRightEdge()) {
										this.setTarget(null);
									}
								} else if (this.getSpriteOrientation() == 1) {
									this.setSpriteX(this.getSpriteX() - this.getStep());
									if (this.getRightEdge() <= this.target.getRightEdge()) {
										this.setTarget(null);
									}
								}
								this.applySlope();
								break;
							}
							case 2 :
							case 5 : {
								if (this.getSpriteOrientation() == 0) {
									this.setSpriteX(this.getSpriteX() + this.getStep());
									break;
								} else {
									if (this.getSpriteOrientation() == 1) {
										this.setSpriteX(this.getSpriteX() - this.getStep());
										break;
									}
									break;
								}
							}
						}
					} else {
						// Without homing: pattern 1 moves one step up and one forward each tick, 3
						// and 4 one down and one forward, and 2 and 5 straight forward.
						switch (this.getPattern()) {
							case 1 : {
								if (this.getSpriteOrientation() == 0) {
									this.setSpriteX(this.getSpriteX() + this.getStep());
								} else {
									this.setSpriteX(this.getSpriteX() - this.getStep());
								}
								this.setSpriteY(this.getSpriteY() - this.getStep());
								break;
							}
							case 3 :
							case 4 : {
								if (this.getSpriteOrientation() == 0) {
									this.setSpriteX(this.getSpriteX() + this.getStep());
								} else {
									this.setSpriteX(this.getSpriteX() - this.getStep());
								}
								this.setSpriteY(this.getSpriteY() + this.getStep());
								break;
							}
							case 2 :
							case 5 : {
								if (this.getSpriteOrientation() == 0) {
									this.setSpriteX(this.getSpriteX() + this.getStep());
									break;
								} else {
									if (this.getSpriteOrientation() == 1) {
										this.setSpriteX(this.getSpriteX() - this.getStep());
										break;
									}
									break;
								}
							}
						}
					}
					// Checks for a hit after every move; then, if the bottom touches the ground,
					// the projectile goes to state 4.
					this.checkHit();
					if (this.isOnGround()) {
						this.changeState((byte) 4);
						break;
					}
					break;
				}
				case 3 : {
					// While stuck, the timeout is 50 ticks for targets of type 19 and up, else
					// 100. The projectile flips from its spawn orientation when the target's
					// orientation differs from the recorded direction. Y keeps the signed gap
					// stored at impact.
					if (this.target != null && this.target.isActive() && this.target.getState() != 5) {
						++this.frameCount;
						if (this.target.getType() >= 19) {
							if (this.frameCount >= 50) {
								this.changeState((byte) 5);
								break;
							}
						} else if (this.frameCount >= 100) {
							this.changeState((byte) 5);
							break;
						}
						if (this.target.getSpriteOrientation() != this.getDirection()) {
							this.setSpriteOrientation(this.getSpawnDirection() == 0 ? ((byte) 1) : ((byte) 0));
						} else {
							this.setSpriteOrientation(this.getSpawnDirection());
						}
						if (this.getSpriteOrientation() == 1) {
							this.setSpriteX(this.target.getSpriteX() + this.getOffsetX());
						} else {
							this.setSpriteX(this.target.getSpriteX() - this.getOffsetX());
						}
						this.setSpriteY(this.target.getSpriteY() - this.getOffsetY());
						break;
					} else {
						this.changeState((byte) 5);
						break;
					}
				}
			}
		}
	}

	@Override
	public void Paint(final Canvas canvas) {
		if (this.isActive()) {
			super.Paint(canvas);
		}
	}

	/**
	 * Also records the current orientation as the spawn direction, which state 3 later flips
	 * against.
	 */
	public void setDirection(final byte direction) {
		this.direction = direction;
		this.setSpawnDirection(this.getSpriteOrientation());
	}

	public void setState(final byte state, final byte spriteOrientation) {
		// The state field is left unchanged for state 0 or when level is 0.
		if (state == 0 || this.getLevel() == 0) {
			return;
		}
		this.state = state;
		switch (this.state) {
			case 1 : {
				if (this.getLevel() >= 3) {
					// Level 3 and up use the level's base animation. Lower levels add the pattern
					// minus 1, and pattern 5 uses the pattern-2 slot. For example, level 2 and
					// pattern 3 give animTable[2] + 2.
					this.setAnimation(animTable[this.getLevel()]);
				} else if (this.getPattern() == 5) {
					this.setAnimation(animTable[this.getLevel()] + 2 - 1);
				} else {
					this.setAnimation(animTable[this.getLevel()] + this.getPattern() - 1);
				}
				this.setSpriteOrientation(spriteOrientation);
				// Only state 1 sets a loop offset; the return skips the shared orientation set,
				// which has already been done.
				this.setLoopOffset(-1);
				return;
			}
			case 3 : {
				this.frameCount = 0;
				break;
			}
			case 4 : {
				this.frameCount = 0;
				break;
			}
			case 5 : {
				// State 5 only deactivates; orientation is left alone.
				this.setActive(false);
				return;
			}
		}
		this.setSpriteOrientation(spriteOrientation);
	}

	public void setOffsetX(final int offsetX) {
		this.offsetX = offsetX;
	}

	public void setPosition(final int x, final int y) {
		this.setSpritePosition(x, y);
	}

	/**
	 * For example, dx 30 and dy 10 give horizSlope 10*30/10 - 10 = 20. applySlope then adds 2
	 * steps to X on top of the 1 step per axis, so the path moves 3:1 like the gap. A gap of zero
	 * on the shorter axis drops the target instead.
	 */
	public void aimAt(final int srcX, final int srcY, final int dstX, final int dstY) {
		this.moveRemainder = 0;
		this.horizSlope = 0;
		this.vertSlope = 0;
		if (Math.abs(dstX - srcX) > Math.abs(dstY - srcY)) {
			if (dstY != srcY) {
				this.horizSlope = (byte) (10 * Math.abs(dstX - srcX) / Math.abs(dstY - srcY) - 10);
			} else {
				this.setTarget(null);
			}
		} else {
			if (dstX != srcX) {
				this.vertSlope = (byte) (10 * Math.abs(dstY - srcY) / Math.abs(dstX - srcX) - 10);
			} else {
				this.setTarget(null);
			}
		}
		this.targetX = dstX;
		this.targetY = dstY;
	}

	public void setTarget(final Fighter target) {
		this.target = target;
	}

	public void setHostile(final boolean hostile) {
		this.hostile = hostile;
	}

	public boolean isOnScreen() {
		final HitRect viewRect = this.GetViewRc();
		// With no collision rectangles, only X is tested, against the view's width from the
		// origin.
		if (this.getNumberOfCollisionRect() == 0) {
			if (this.getSpriteX() >= GameScene.getBattleScene().getOriginX() && this.getSpriteX() <= GameScene.getBattleScene().getOriginX() + viewRect.width) {
				return true;
			} else {
				return false;
			}
		} else {
			return this.collideWithRect(viewRect);
		}
	}

	public void reset() {
		this.active = false;
		// Level 0 makes setState ignore calls until setLevelAndPattern runs again.
		this.setLevelAndPattern((byte) 0, (byte) 0);
		this.target = null;
		this.InitSprite(GameScene.getInstance().bulletAnim);
	}

	public void setSpawnDirection(final byte spawnDirection) {
		this.spawnDirection = spawnDirection;
	}

	public void setLevelAndPattern(final byte level, final byte pattern) {
		this.level = level;
		this.pattern = pattern;
	}

	public void setOffsetY(final int offsetY) {
		this.offsetY = offsetY;
	}

	public void setActive(final boolean active) {
		this.active = active;
	}

	public int getStep() {
		// Patterns 1, 2 and 5 use fastSpeed; any other pattern, 0 included, uses slowSpeed.
		if (this.getPattern() != 5 && this.getPattern() != 2 && this.getPattern() != 1) {
			return slowSpeed;
		}
		return fastSpeed;
	}

	public void changeState(final byte newState) {
		this.setState(newState, this.getSpriteOrientation());
	}

	public byte getDirection() {
		return this.direction;
	}

	public byte getSpawnDirection() {
		return this.spawnDirection;
	}

	@Override
	public void endOfCurrAnimationOnce() {
		if (this.getState() == 1) {
			if (this.getLevel() == 1 || this.getLevel() == 2) {
				this.changeState((byte) 2);
			} else {
				this.setActive(false);
			}
		} else {
			// Outside state 1, the end of an animation keeps showing the current frame.
			this.setFrame(this.getCurrentFrame());
		}
	}

	public boolean isFree() {
		// A projectile is free for reuse only when it is off screen and not stuck to a fighter.
		return !this.isOnScreen() && this.getState() != 3;
	}

	public void checkHit() {
		final HitRect rect = this.getCollisionRect(0);
		// Patterns 2 and 5 test the whole rectangle; the others test a single leading point.
		boolean useRect = false;
		int pointX = 0;
		int pointY = 0;
		// The leading point is the right side for orientation 0 and the left side otherwise. It is
		// the top for pattern 1, which climbs, and the bottom for 3 and 4, which descend. Pattern
		// 0 tests the point (0, 0).
		switch (this.getPattern()) {
			case 1 : {
				if (this.getSpriteOrientation() == 0) {
					pointX = rect.left + rect.width;
					pointY = rect.top;
					useRect = false;
				} else {
					pointX = rect.left;
					pointY = rect.top;
					useRect = false;
				}
				break;
			}
			case 3 :
			case 4 : {
				if (this.getSpriteOrientation() == 0) {
					pointX = rect.left + rect.width;
					pointY = rect.top + rect.height;
					useRect = false;
				} else {
					pointX = rect.left;
					pointY = rect.top + rect.height;
					useRect = false;
				}
				break;
			}
			case 2 :
			case 5 : {
				useRect = true;
				pointX = 0;
				pointY = 0;
				break;
			}
		}
		Vector targets;
		// Hostile projectiles, the foes', hit the army, but not in demo or after the battle is
		// over; the army's hit foes.
		if (this.isHostile()) {
			targets = GameScene.getInstance().army;
			if (GameScene.getInstance().isDemo() || GameScene.getBattleScene().isBattleOver()) {
				return;
			}
		} else {
			targets = GameScene.getInstance().foes;
		}
		final int count = targets.size();
		// The count is fixed before the loop, and the loop returns on the first fighter hit, so
		// one check hits at most one fighter.
		for (int i = 0; i < count; ++i) {
			final Fighter fighter = (Fighter) targets.elementAt(i);
			if (fighter != null && fighter.isActive() && fighter.getState() != 5) {
				boolean hit = false;
				if (useRect) {
					if (fighter.collideWithRect(rect)) {
						hit = true;
					} else {
						hit = false;
					}
				} else if (fighter.collideWithPoint(0, pointX, pointY)) {
					hit = true;
				} else {
					hit = false;
				}
				if (hit) {
					fighter.takeHit();
					// Levels 1 and 2 stick to a fighter that survives. Higher levels stop checking
					// this tick but fly on.
					if (this.getLevel() <= 2) {
						if (fighter.getState() != 5) {
							this.setTarget(fighter);
							this.setDirection(fighter.getSpriteOrientation());
							this.changeState((byte) 3);
							// The absolute X gap is applied on the side chosen by orientation. The
							// signed Y gap lets state 3 keep, say, a projectile 12 above the
							// fighter's Y at 12 above.
							this.setOffsetX(Math.abs(fighter.getSpriteX() - this.getSpriteX()));
							this.setOffsetY(fighter.getSpriteY() - this.getSpriteY());
							return;
						}
						// Only reached if takeHit left the fighter dying.
						this.changeState((byte) 5);
						return;
					} else {
						return;
					}
				}
			}
		}
	}

	@Override
	public int getSpriteX() {
		return this.posX;
	}

	@Override
	public int getSpriteY() {
		return this.posY;
	}

	public int getOffsetX() {
		return this.offsetX;
	}

	public int getOffsetY() {
		return this.offsetY;
	}

	public int getRightEdge() {
		final HitRect rect = this.getCollisionRect(0);
		// Adds the scene origin to the collision rectangle's right side; getBottomEdge does the
		// same with the bottom side and the origin Y.
		return rect.left + GameScene.getBattleScene().getOriginX() + rect.width;
	}

	public int getBottomEdge() {
		final HitRect rect = this.getCollisionRect(0);
		return rect.top + GameScene.getBattleScene().getOriginY() + rect.height;
	}

	public boolean isOnGround() {
		final HitRect rect = this.getCollisionRect(0);
		// Unlike getBottomEdge, this compares the rectangle's bottom to the ground Y with no
		// origin added.
		return rect.top + rect.height >= GameScene.getInstance().stage.getGroundY();
	}

	public void applySlope() {
		if (this.horizSlope > 0) {
			// For example, slope 7 and step 6 give 42 tenths: the projectile moves 4 extra pixels
			// and carries 2 tenths to the next tick.
			this.moveRemainder += this.horizSlope * this.getStep();
			if (this.moveRemainder >= 10) {
				if (this.getSpriteOrientation() == 0) {
					this.setSpriteX(this.getSpriteX() + this.moveRemainder / 10);
				} else {
					this.setSpriteX(this.getSpriteX() - this.moveRemainder / 10);
				}
			}
			this.moveRemainder %= 10;
			return;
		}
		// Vertical slope applies only to climbing pattern 1 and descending patterns 3 and 4; the
		// flat patterns 2 and 5 are skipped.
		if (this.vertSlope > 0 && this.getPattern() != 2 && this.getPattern() != 5) {
			this.moveRemainder += this.vertSlope * this.getStep();
			if (this.moveRemainder >= 10) {
				if (this.getPattern() == 3 || this.getPattern() == 4) {
					this.setSpriteY(this.getSpriteY() + this.moveRemainder / 10);
				} else if (this.getPattern() == 1) {
					this.setSpriteY(this.getSpriteY() - this.moveRemainder / 10);
				}
			}
			this.moveRemainder %= 10;
			return;
		}
	}

	public boolean isHostile() {
		return this.hostile;
	}

	Fighter getTarget() {
		return this.target;
	}

	public byte getLevel() {
		return this.level;
	}

	public byte getPattern() {
		return this.pattern;
	}

	public byte getState() {
		return this.state;
	}

	@Override
	public void readObject(final Object source) {
		// The cast comes first, so a source of another class throws before any copy.
		final ProjectileSprite other = (ProjectileSprite) source;
		super.readObject(source);
		this.setActive(other.isActive());
		// Level and pattern are copied before the state, so setState sees the saved level.
		this.setLevelAndPattern(other.getLevel(), other.getPattern());
		this.changeState(other.getState());
		this.frameCount = other.frameCount;
		this.setHostile(other.isHostile());
		this.setSpriteX(other.getSpriteX());
		this.setSpriteY(other.getSpriteY());
		this.setOffsetX(other.getOffsetX());
		this.setOffsetY(other.getOffsetY());
		this.moveRemainder = other.moveRemainder;
		this.horizSlope = other.horizSlope;
		this.vertSlope = other.vertSlope;
		// Set last, so the spawn direction is taken from the orientation as it stands after the
		// copy.
		this.setDirection(other.getDirection());
	}

	public boolean isActive() {
		return this.active;
	}

	@Override
	public void setSpriteX(final int posX) {
		this.posX = posX;
	}

	@Override
	public void setSpriteY(final int posY) {
		this.posY = posY;
	}
}
