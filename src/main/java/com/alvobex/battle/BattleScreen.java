package com.alvobex.battle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.zaldarel.SpriteLoader;
import com.alvobex.actor.CombatUnit;
import com.alvobex.actor.Creature;
import com.alvobex.actor.Effect;
import com.alvobex.actor.EnemySprite;
import com.alvobex.actor.Fighter;
import com.alvobex.actor.Lancer;
import com.alvobex.actor.ProjectileSprite;
import com.alvobex.actor.Soldier;
import com.alvobex.base.BaseActivity;
import com.alvobex.base.InputState;

import java.util.Vector;

/**
 * The battle: the player's army (GameScene.army, EnemySprite; type 1 carries the flag) marches
 * right through a level of foes (GameScene.foes) towards the end flag, acting on the four-beat
 * commands that UnitManager reads from the drums. All creatures come from the pool in
 * GameScene.creatures and all projectiles from GameScene.projectiles. The camera is one horizontal
 * position, originX, that follows the flag bearer.
 */
public class BattleScreen implements Renderable {
	/** The last stage: its boss ends the game, and so does its flag. */
	public static final int LAST_STAGE = 20;
	/** Boss of stages 5, 10, 15 and 20; only the last one's death is reported (CombatUnit). */
	private static final byte[] BOSS_TYPES = new byte[] { 21, 20, 21, 19 };
	/** Ticks the army cannot be hurt after a revive. */
	private static final int REVIVE_TICKS = 50;
	/** Ticks without a command after which the fever fades. */
	private static final byte FEVER_IDLE_TICKS = 100;
	/** Ticks between the boss's fall and the end of the battle. */
	private static final byte BOSS_DELAY_TICKS = 8;

	/** Ticks left in which the army takes no damage (isShielded). */
	public int shieldTicks;
	/** Ticks since the last good command; at FEVER_IDLE_TICKS the fever ends. */
	public byte idleTimer;
	/** Ticks left from the last boss's fall to the won result; 0 when not running. */
	public byte bossTimer;
	/** Ticks left to show the chapter banner; GameScene.startLevel sets 25 on each fresh level. */
	public byte bannerTimer;
	/** The fever: foes lose twice as much per hit (Creature.takeHit). */
	public boolean fever;
	/** Layout values in pixels, written for 240 dpi and scaled to the screen's density. */
	public int unitSpacing;
	/** Foes on the line this far above the ground walk on a grid of unitSpacing (CombatUnit). */
	public int groundOffset;
	/** Raises a type 6 or a pattern 5 projectile (MartScreen, Fighter.launchProjectile). */
	public int buttonSize;
	/**
	 * The mercenaries' lane lies this far above the ground; their projectiles start this much
	 * lower, at the ground's height.
	 */
	public int laneOffset;

	private byte level;
	private int originX;
	/** 0 fighting, 1 won, 2 lost: set once by switchState, cleared by a new level or a revive. */
	private byte state;
	/** ResultView's row, from triggerMode: 1 won, 2 lost, 3 game finished. */
	private byte mode;
	/** The command the army is carrying out: 0 none, 1 march, 2 attack, 3 defend, 4 retreat. */
	private byte phase;
	/** Counts ticks for the fever's blinking. */
	private int ticks;

	/**
	 * Runs in GameScene.loadResources before any sprite data is loaded, so it only sets the
	 * scale; the level's set-up is restartAtLevel's work.
	 */
	public BattleScreen() {
		// The scale is the screen's dpi over 240; for example, at 320 dpi it is 1.33 and
		// unitSpacing becomes 53.
		float scale = ((float) GameScene.getActivity().getDensityDpi()) / DisplayMetrics.DENSITY_HIGH;
		Creature.applyScale(scale);
		ProjectileSprite.setScale(scale);
		this.unitSpacing = (int) (40 * scale);
		this.groundOffset = (int) (16 * scale);
		this.laneOffset = (int) (16 * scale);
		this.buttonSize = (int) (20 * scale);
		this.level = 1;
	}

	public byte getLevel() {
		return this.level;
	}

	public void setLevel(byte level) {
		this.level = level;
	}

	/** Two stages make a chapter, so the ten chapters of the game cycle the eight backgrounds. */
	public int getChapter() {
		// Levels 1 and 2 give chapter 1, 3 and 4 give chapter 2, and level 20 gives chapter 10.
		return (this.level + 1) / 2;
	}

	/** The end flag's distance from the start. */
	private int getLevelLength() {
		// Example with W = 800 at level 4: 1600 + 4*800/4 = 2400; the multiplication comes before
		// the division.
		return BaseActivity.W() * 2 + this.level * BaseActivity.W() / 4;
	}

	/**
	 * Sets up a level: pools, camera, sprite data, background and end flag. A fresh level also
	 * places its foes; a loaded one gets them back from the save (GameScene.loadGame). The army
	 * that won the last level comes back whole for this one; otherwise it is cleared and rebuilt
	 * by GameScene.processCommands (a new game's DEFAULT_SLOTS) or by the save.
	 */
	public void restartAtLevel(byte level, boolean loading) {
		GameScene scene = GameScene.getInstance();
		// This is read before mode is cleared below, otherwise a won level would never keep its
		// army.
		boolean won = !loading && this.mode == 1;
		setLevel(level);
		this.originX = 0;
		this.state = 0;
		this.mode = 0;
		this.phase = 0;
		this.fever = false;
		this.shieldTicks = 0;
		this.idleTimer = 0;
		this.bossTimer = 0;
		this.bannerTimer = 0;
		scene.foes.clear();
		for (int i = 0; i < scene.creatures.size(); i++) {
			Fighter creature = (Fighter) scene.creatures.elementAt(i);
			creature.setActive(false);
			creature.setMode((byte) 0);
			creature.setHeavy(false);
			creature.setPartner(null);
			// an army member that is not kept is no member any more
			if (!won && creature instanceof EnemySprite) {
				creature.setType((byte) 0);
			}
		}
		scene.army.clear();
		for (int i = 0; i < scene.projectiles.size(); i++) {
			((ProjectileSprite) scene.projectiles.elementAt(i)).setActive(false);
		}
		// The level's sprite sets are authored for 120 dpi, like loadEnemyAnims' sets.
		SpriteLoader.getInstance().setReferenceDpi(DisplayMetrics.DENSITY_LOW);
		scene.loadAnimalAnim();
		// The previous stage's boss sprites are freed before this stage's boss sprites are loaded,
		// so only one set is held at a time.
		scene.releaseBossAnims();
		switch (getBossType()) {
			case 19:
				scene.loadBoss1Anim();
				break;
			case 20:
				scene.loadBoss2Anim();
				break;
			case 21:
				scene.loadBoss3Anim();
				break;
		}
		if (hasTower()) {
			scene.loadTowerAnim();
		}
		scene.stage.loadBackground();
		scene.endFlag.setFlagPosition(getLevelLength(), scene.stage.getGroundY());
		// The army is revived after the stage and flag are set, since it is placed on this stage's
		// ground.
		if (won) {
			reviveArmy(BaseActivity.W() / 4);
		}
		if (!loading) {
			spawnFoes();
		}
		scene.hud.reset();
		scene.hud.sprite.setVisible(false);
		// A new level starts with no good commands counted towards the fever.
		scene.unitManager.commandCount = 0;
		scene.unitManager.updateUnits();
		onActivate();
	}

	/** The boss type of a stage, 0 for a stage without one. */
	private byte getBossType() {
		// Levels above 20 return 0 here; without this, level 25 would index past the end of
		// BOSS_TYPES.
		if (this.level % 5 != 0 || this.level > LAST_STAGE) {
			return 0;
		}
		// Example: level 20 gives 20/5 - 1 = 3, which is type 19.
		return BOSS_TYPES[this.level / 5 - 1];
	}

	/** Stages 3, 8, 13 and 18 have an enemy tower before the flag. */
	private boolean hasTower() {
		return this.level % 5 == 3;
	}

	/**
	 * A fresh level's foes: an animal near the start, level + 2 soldiers (at most 18) spread
	 * between the first screen's edge and half a screen before the flag, of more kinds as the
	 * level grows, every other one on the raised line, then the tower or the boss before the flag.
	 */
	private void spawnFoes() {
		int ground = GameScene.getInstance().stage.getGroundY();
		int flagX = getLevelLength();
		int width = BaseActivity.W();
		// The animal's type runs from 8 to 12 over each five levels: level 1 gives 8, level 5
		// gives 12, and level 6 gives 8 again.
		spawnFoe(Soldier.class, (byte) (8 + (this.level - 1) % 5), width * 3 / 4, ground);
		int count = Math.min(18, this.level + 2);
		// Levels 1 and 2 use only type 13, and from level 11 onwards all six types 13 to 18
		// appear.
		int kinds = Math.min(6, (this.level + 1) / 2);
		for (int i = 0; i < count; i++) {
			// Example with W = 800 at level 4: flagX 2400 and six soldiers spread over 1200
			// pixels, so soldier 3 is at 800 + 1200*3/6 = 1400.
			spawnFoe(CombatUnit.class, (byte) (13 + i % kinds), width + (flagX - width * 3 / 2) * i / count, i % 2 == 0 ? ground : ground - this.groundOffset);
		}
		if (hasTower()) {
			spawnFoe(Effect.class, (byte) 22, flagX - width / 4, ground);
		}
		if (getBossType() != 0) {
			spawnFoe(Lancer.class, getBossType(), flagX - width / 4, ground);
		}
	}

	/**
	 * Puts a free pool creature of the class into play facing the army. It roams four unit
	 * spacings either side of x (CombatUnit.moveToSlot); a boss may come half a screen forward.
	 */
	private void spawnFoe(Class kind, byte type, int x, int y) {
		Fighter foe = getFreeUnit(kind);
		// When the pool has no free creature of this class, the foe is simply left out of the
		// level.
		if (foe == null) {
			return;
		}
		foe.setActive(true);
		// setType gives Soldier, Lancer and Effect the sprite data loaded for this level.
		foe.setType(type);
		foe.spawn(x, y);
		// A boss's range runs only backwards from x, so it never moves further towards the flag.
		if (type >= 19 && type <= 21) {
			foe.setRange(x - BaseActivity.W() / 2, x);
		} else {
			foe.setRange(x - this.unitSpacing * 4, x + this.unitSpacing * 4);
		}
		foe.setState((byte) 1, (byte) 1);
		GameScene.getInstance().foes.addElement(foe);
	}

	/**
	 * A pool creature of exactly this class that takes no part in the battle: inactive, in neither
	 * list, and, for the army, no fallen member waiting for a revive (those keep their type).
	 */
	private Fighter getFreeUnit(Class kind) {
		GameScene scene = GameScene.getInstance();
		for (int i = 0; i < scene.creatures.size(); i++) {
			Fighter creature = (Fighter) scene.creatures.elementAt(i);
			// The class test is exact, so a pool creature of a subclass never stands in for its
			// parent class.
			if (creature.getClass() == kind && !creature.isActive() && !scene.foes.contains(creature) && !scene.army.contains(creature) && (!(creature instanceof EnemySprite) || creature.getType() == 0)) {
				return creature;
			}
		}
		return null;
	}

	/**
	 * The revive (prop 5): every army member comes back with full health around the flag bearer's
	 * last place, the battle goes on and the army cannot be hurt for REVIVE_TICKS.
	 */
	public void restart() {
		EnemySprite bearer = getBearer();
		// Without a bearer, the army comes back at the bearer's quarter-screen spot.
		reviveArmy(bearer != null ? bearer.getSpriteX() : getPlayerX());
		this.state = 0;
		this.mode = 0;
		this.phase = 0;
		this.bossTimer = 0;
		this.shieldTicks = REVIVE_TICKS;
		onActivate();
	}

	/**
	 * Brings every army member back, the fallen ones too, standing with full health: the flag
	 * bearer at x, first in the army so the message follows him, the rest in formation.
	 */
	private void reviveArmy(int x) {
		GameScene scene = GameScene.getInstance();
		for (int i = 0; i < scene.creatures.size(); i++) {
			Object creature = scene.creatures.elementAt(i);
			// A nonzero type marks an army member, fallen or not; the contains test stops a unit
			// from being added twice.
			if (creature instanceof EnemySprite && ((EnemySprite) creature).getType() != 0 && !scene.army.contains(creature)) {
				((EnemySprite) creature).setActive(true);
				addToArmy((EnemySprite) creature);
			}
		}
		for (int i = 0; i < scene.army.size(); i++) {
			EnemySprite unit = (EnemySprite) scene.army.elementAt(i);
			unit.setMode((byte) 0);
			unit.setHeavy(false);
			unit.spawn(x, scene.stage.getGroundY());
		}
		arrange();
	}

	/** The flag bearer goes first in the army, every other unit last. */
	private void addToArmy(EnemySprite unit) {
		if (unit.getType() == 1) {
			// The flag bearer goes to index 0, and arrange gives that unit offset 0.
			GameScene.getInstance().army.insertElementAt(unit, 0);
		} else {
			GameScene.getInstance().army.addElement(unit);
		}
	}

	/**
	 * Places the army in formation ahead of the flag bearer, one unit spacing apart: types 2 to 4
	 * on the ground, the mercenaries (5 to 7) half a spacing further on the lane above it, and
	 * type 6 raised by buttonSize as in the mart. Each unit keeps its distance to the bearer in
	 * minX (EnemySprite.isAtAttackRange).
	 */
	private void arrange() {
		GameScene scene = GameScene.getInstance();
		int ground = scene.stage.getGroundY();
		int groundCount = 0;
		int laneCount = 0;
		int playerX = getPlayerX();
		for (int i = 0; i < scene.army.size(); i++) {
			EnemySprite unit = (EnemySprite) scene.army.elementAt(i);
			int offset = 0;
			int y = ground;
			if (unit.getType() >= 5) {
				laneCount++;
				// Example at 240 dpi: the first mercenary is 1*40 + 20 = 60 pixels ahead of the
				// bearer, and the second is 100 pixels ahead.
				offset = laneCount * this.unitSpacing + this.unitSpacing / 2;
				y = ground - this.laneOffset + (unit.getType() == 6 ? this.buttonSize : 0);
			} else if (unit.getType() != 1) {
				groundCount++;
				// Ground units are placed 40, 80, 120 pixels and so on ahead of the bearer at 240
				// dpi; the bearer himself keeps offset 0.
				offset = groundCount * this.unitSpacing;
			}
			unit.setMinX(offset);
			unit.setPosition(playerX + offset, y);
			unit.setTarget(playerX + offset, y);
		}
	}

	/**
	 * Adds a unit of this type to the army, standing with full health, and puts the army back in
	 * formation (GameScene.processCommands: ids 1 to 3; fillLanes: the mercenaries).
	 */
	public void addUnitAndArrange(byte type) {
		EnemySprite unit = (EnemySprite) getFreeUnit(EnemySprite.class);
		// taken before the unit joins, since a new flag bearer would answer for himself
		int playerX = getPlayerX();
		// When the pool is exhausted, no unit is added and the formation is left as it was.
		if (unit == null) {
			return;
		}
		unit.setActive(true);
		unit.setType(type);
		unit.setMode((byte) 0);
		unit.setHeavy(false);
		unit.spawn(playerX, GameScene.getInstance().stage.getGroundY());
		addToArmy(unit);
		arrange();
	}

	/** The mercenary squad (prop 4): types 5, 6 and 7 join the army, each if not already in it. */
	public void fillLanes() {
		GameScene scene = GameScene.getInstance();
		for (int i = 1; i <= 3; i++) {
			byte type = scene.mapIndexToId(i);
			boolean present = false;
			for (int j = 0; j < scene.army.size(); j++) {
				if (((Fighter) scene.army.elementAt(j)).getType() == type) {
					present = true;
				}
			}
			if (!present) {
				addUnitAndArrange(type);
			}
		}
	}

	/** Puts a saved foe back (GameScene.loadGame); false when the pool has no free one of its class. */
	public boolean restoreFoe(Fighter f) {
		return restoreUnit(f, GameScene.getInstance().foes);
	}

	/** Puts a saved army unit back, in its saved order; false when no pool unit is free. */
	public boolean restoreArmyUnit(Fighter f) {
		return restoreUnit(f, GameScene.getInstance().army);
	}

	/** Copies a saved creature into a free pool one of its class and puts that into the list. */
	private boolean restoreUnit(Fighter f, Vector list) {
		Fighter unit = getFreeUnit(f.getClass());
		if (unit == null) {
			return false;
		}
		unit.readObject(f);
		list.addElement(unit);
		return true;
	}

	/** Puts a saved projectile back into an idle one of the pool; false when all are busy. */
	public boolean restoreProjectile(ProjectileSprite p) {
		ProjectileSprite sprite = getIdleProjectile();
		if (sprite == null) {
			return false;
		}
		sprite.readObject(p);
		return true;
	}

	/**
	 * Frees the projectiles that have left the screen (unless stuck in someone) and takes foes
	 * that fell behind the camera out of the battle.
	 */
	public void removeOffscreen() {
		GameScene scene = GameScene.getInstance();
		for (int i = 0; i < scene.projectiles.size(); i++) {
			ProjectileSprite sprite = (ProjectileSprite) scene.projectiles.elementAt(i);
			if (sprite.isActive() && sprite.isFree()) {
				sprite.setActive(false);
			}
		}
		// The loop goes backwards because removeElementAt shifts the later foes down.
		for (int i = scene.foes.size() - 1; i >= 0; i--) {
			Fighter foe = (Fighter) scene.foes.elementAt(i);
			// A foe has to be both left of the camera and off the screen; a foe that is only off
			// the screen to the right stays in the battle.
			if (foe.getSpriteX() < this.originX && !foe.isOnScreen()) {
				foe.setActive(false);
				scene.foes.removeElementAt(i);
			}
		}
	}

	/** The fallen tower (type 22) takes the projectiles stuck in it or lying on the ground with it. */
	public void releaseExpired() {
		GameScene scene = GameScene.getInstance();
		for (int i = 0; i < scene.projectiles.size(); i++) {
			ProjectileSprite sprite = (ProjectileSprite) scene.projectiles.elementAt(i);
			if (sprite.isActive() && (sprite.getState() == 3 || sprite.getState() == 4)) {
				sprite.setActive(false);
			}
		}
	}

	public int getOriginX() {
		return this.originX;
	}

	/** The camera never moves vertically: the ground line stays where Stage puts it. */
	public int getOriginY() {
		return 0;
	}

	public void setOriginX(int x) {
		this.originX = x;
	}

	/**
	 * The flag bearer's step (EnemySprite.updateSpritePosition) moves the camera with him once he
	 * is past a quarter of the screen, so he stays there while marching; after a retreat the camera
	 * waits for him. The step's dy is his own and leaves the camera.
	 */
	public void scroll(int dx, int dy) {
		// Example with W = 800: the camera starts to follow only once the bearer is more than 200
		// pixels ahead of originX.
		if (getPlayerX() - this.originX > BaseActivity.W() / 4) {
			this.originX += dx;
		}
	}

	/**
	 * Keeps the camera between the level's start and its end, where the flag stands at three
	 * quarters of the screen; the flag bearer then walks on to it.
	 */
	public void scrollStops(int dx, int dy) {
		// Example: flagX 2400 and W = 800 stop the camera at 1800.
		int end = GameScene.getInstance().endFlag.getFlagX() - BaseActivity.W() * 3 / 4;
		if (this.originX > end) {
			this.originX = end;
		}
		// After a retreat near the start, this keeps the camera from going before the level's
		// beginning.
		if (this.originX < 0) {
			this.originX = 0;
		}
	}

	/** The flag bearer: the pool's army unit of type 1, in play or fallen; null before any army. */
	private EnemySprite getBearer() {
		GameScene scene = GameScene.getInstance();
		for (int i = 0; i < scene.creatures.size(); i++) {
			Object creature = scene.creatures.elementAt(i);
			if (creature instanceof EnemySprite && ((EnemySprite) creature).getType() == 1) {
				return (EnemySprite) creature;
			}
		}
		return null;
	}

	/** The flag bearer's x; without a bearer in play, his place at a quarter of the screen. */
	public int getPlayerX() {
		EnemySprite bearer = getBearer();
		// A fallen, inactive bearer does not count, so the quarter-screen spot is used instead.
		if (bearer != null && bearer.isActive()) {
			return bearer.getSpriteX();
		}
		return this.originX + BaseActivity.W() / 4;
	}

	/**
	 * The army unit furthest right, or left, among those in play; with alive set only units that
	 * are not dying count.
	 */
	private Fighter getArmyEnd(boolean right, boolean alive) {
		Vector army = GameScene.getInstance().army;
		Fighter end = null;
		for (int i = 0; i < army.size(); i++) {
			Fighter unit = (Fighter) army.elementAt(i);
			// State 5 is dying; with alive set, dying units are skipped.
			if (unit.isActive() && (!alive || unit.getState() != 5) && (end == null || (right ? unit.getSpriteX() > end.getSpriteX() : unit.getSpriteX() < end.getSpriteX()))) {
				end = unit;
			}
		}
		return end;
	}

	/** The army's foremost living unit: the direct-hitting foes' target and what stops them. */
	public Fighter getFrontEnemy() {
		return getArmyEnd(true, true);
	}

	/** The army's rearmost living unit, usually the flag bearer: the throwing foes' target. */
	public Fighter getRearEnemy() {
		return getArmyEnd(false, true);
	}

	/** The army's rearmost unit, where the bosses' level 3 and 4 strikes start. */
	public Fighter getRearUnit() {
		return getArmyEnd(false, false);
	}

	/**
	 * The army's foremost unit, dying or not: while the bearer leads (mode 3) it is the box that
	 * stops him at a foe, so it is never null while he is in play.
	 */
	public Fighter getFocusUnit() {
		return getArmyEnd(true, false);
	}

	/** The foes' leftmost unit in play (Lancer: bosses 20 and 21 keep near it). */
	public Fighter getFrontAlly() {
		Vector foes = GameScene.getInstance().foes;
		Fighter front = null;
		for (int i = 0; i < foes.size(); i++) {
			Fighter foe = (Fighter) foes.elementAt(i);
			if (foe.isActive() && (front == null || foe.getSpriteX() < front.getSpriteX())) {
				front = foe;
			}
		}
		return front;
	}

	/**
	 * The living foe nearest ahead of the flag bearer: what blocks the army's way and the
	 * direct-hitting units' target (EnemySprite types 2, 5 and 7).
	 */
	public Fighter getNearestEnemy() {
		return getNearestFoe(false);
	}

	/** The nearest living foe ahead that is on the screen: the throwing units' target (3, 4, 6). */
	public Fighter getNearestEnemyOnScreen() {
		return getNearestFoe(true);
	}

	private Fighter getNearestFoe(boolean onScreen) {
		Vector foes = GameScene.getInstance().foes;
		int playerX = getPlayerX();
		Fighter nearest = null;
		for (int i = 0; i < foes.size(); i++) {
			Fighter foe = (Fighter) foes.elementAt(i);
			// Only foes at or ahead of the bearer count, so a foe he has passed is never chosen.
			if (foe.isActive() && foe.getState() != 5 && foe.getSpriteX() >= playerX && (!onScreen || foe.isOnScreen()) && (nearest == null || foe.getSpriteX() < nearest.getSpriteX())) {
				nearest = foe;
			}
		}
		return nearest;
	}

	/** An idle projectile of the pool, or null when all are flying. */
	public ProjectileSprite getIdleProjectile() {
		Vector projectiles = GameScene.getInstance().projectiles;
		for (int i = 0; i < projectiles.size(); i++) {
			ProjectileSprite sprite = (ProjectileSprite) projectiles.elementAt(i);
			if (!sprite.isActive()) {
				return sprite;
			}
		}
		return null;
	}

	/**
	 * Starts the army on a good command; dying units are left to die. The flag bearer leads it in
	 * mode 3: each pass of his animation calls stepAttack, the fourth finishAttack
	 * (EnemySprite.endOfCurrAnimationOnce). March: he walks and the army follows. Attack: he waves
	 * the flag and the army takes on the nearest foes. Defend: the same, but the army stands,
	 * heavy. Retreat: the whole army walks back by dropDistance, not past the screen's left edge.
	 */
	private void startAction(byte command) {
		Vector army = GameScene.getInstance().army;
		// Example: with the bearer 200 pixels ahead of originX and a spacing of 40, the retreat is
		// at most 160 pixels; it is never negative.
		int back = Math.max(0, Math.min(Creature.dropDistance, getPlayerX() - this.originX - this.unitSpacing));
		setPhase(command);
		for (int i = 0; i < army.size(); i++) {
			Fighter unit = (Fighter) army.elementAt(i);
			if (unit.getState() != 5) {
				unit.setHeavy(command == 3);
				if (command == 4) {
					// The bearer keeps mode 3 during the retreat, so his animation still ends the
					// command.
					unit.setMode(unit.getType() == 1 ? (byte) 3 : (byte) 1);
					unit.setTarget(unit.getSpriteX() - back, unit.getSpriteY());
					unit.setState((byte) 2, (byte) 1);
				} else if (unit.getType() == 1) {
					unit.setMode((byte) 3);
					unit.setState(command == 1 ? (byte) 2 : (byte) 3, (byte) 0);
				}
			}
		}
		// The first step is taken at once, so the army acts on the beat that finished the command.
		stepAttack();
	}

	/**
	 * One step of the command being carried out, for every unit but the flag bearer and the
	 * dying. March: a unit walks while it is not ahead of its place in the formation and waits
	 * while it is. Attack: every idle unit takes on the nearest foe on the screen again
	 * (EnemySprite.decideAction), so nobody runs off after a foe still out of sight.
	 */
	public void stepAttack() {
		Vector army = GameScene.getInstance().army;
		int playerX = getPlayerX();
		for (int i = 0; i < army.size(); i++) {
			EnemySprite unit = (EnemySprite) army.elementAt(i);
			if (unit.getType() != 1 && unit.getState() != 5) {
				switch (this.phase) {
					case 1:
						// A unit more than minX ahead of the bearer stops and waits, and walks
						// again once he catches up.
						if (unit.getSpriteX() - playerX > unit.getMinX()) {
							if (unit.getMode() == 1) {
								unit.setMode((byte) 0);
								unit.setStateSimple((byte) 1);
							}
						} else if (unit.getMode() == 0) {
							unit.setMode((byte) 1);
							unit.setState((byte) 2, (byte) 0);
						}
						break;
					case 2:
						if (unit.getMode() == 0) {
							unit.decideAction(getNearestEnemyOnScreen());
						}
						break;
				}
			}
		}
	}

	/**
	 * Ends the command: the army stands facing the foes and is no longer heavy. Units still
	 * fighting (mode 2) finish their own attack first, and the dying their death.
	 */
	public void finishAttack() {
		Vector army = GameScene.getInstance().army;
		setPhase(0);
		for (int i = 0; i < army.size(); i++) {
			Fighter unit = (Fighter) army.elementAt(i);
			unit.setHeavy(false);
			if (unit.getMode() != 2 && unit.getState() != 5) {
				unit.setMode((byte) 0);
				unit.setState((byte) 1, (byte) 0);
			}
		}
	}

	/**
	 * Ends the battle: 1 won, 2 lost (EnemySprite.finishDeath: the flag bearer fell). The first
	 * result stands; update shows it at the end of its tick.
	 */
	public void switchState(byte state) {
		// Later results are ignored until restartAtLevel or restart sets the state back to 0.
		if (this.state == 0) {
			this.state = state;
		}
	}

	/**
	 * The last stage's boss fell (CombatUnit.finishDeath, on its own thread): the battle is won
	 * BOSS_DELAY_TICKS later, on the game loop.
	 */
	public void onBossDefeated() {
		this.bossTimer = BOSS_DELAY_TICKS;
	}

	public boolean isBattleOver() {
		return this.state != 0;
	}

	public boolean isShielded() {
		return this.shieldTicks > 0;
	}

	public boolean isFever() {
		return this.fever;
	}

	public void setFever(boolean fever) {
		this.fever = fever;
	}

	/** Turns the battle's result into ResultView's row: a win on the last stage finishes the game. */
	public void triggerMode() {
		if (this.state == 1 && getLevel() == LAST_STAGE) {
			this.mode = 3;
		} else {
			this.mode = this.state;
		}
	}

	public byte getMode() {
		return this.mode;
	}

	/** The command being carried out; EnemySprite.decideAction sets 2, the attack. */
	public void setPhase(int phase) {
		this.phase = (byte) phase;
	}

	/**
	 * Touch (768): the drums (left: UnitManager step 1, right: step 2) and the sound button when
	 * pressed, the skip button, which wins the level, when released. Key down (257): BACK pauses
	 * (GameScene.switchState(3), the pause menu); the drum keys go to UnitManager.onCommandKey.
	 */
	public boolean handleEvent(InputState input) {
		GameScene scene = GameScene.getInstance();
		UnitManager unitManager = scene.unitManager;
		switch (input.getAction()) {
			case 768:
				MotionEvent event = input.getMotionEvent();
				int x = (int) event.getX();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (unitManager.leftZone.contains(x, y)) {
						unitManager.beatDrum(true);
					} else if (unitManager.rightZone.contains(x, y)) {
						unitManager.beatDrum(false);
					} else if (unitManager.soundZone.contains(x, y)) {
						scene.setSoundOpen(!scene.isSoundOn());
						scene.checkSoundEnabled();
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP && unitManager.skipZone.contains(x, y)) {
					// on release, so the touch ends here and not on the result screen it brings
					switchState((byte) 1);
				}
				return true;
			case 257:
				if (input.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					// The battle is not updated while paused, and the pause menu draws over the
					// screen captured at this point.
					scene.switchState((byte) 3);
				} else {
					unitManager.onCommandKey(input.getKeyCode());
				}
				return true;
			case 256:
				return true;
		}
		return false;
	}

	/** On entry to a level or after a revive, a half-drummed command is dropped. */
	@Override
	public void onActivate() {
		GameScene.getInstance().unitManager.resetCombo();
	}

	/**
	 * One tick (GameScene.update, every 120 ms): stage and birds, drum buttons, message, the
	 * command just drummed, army, foes on the screen, projectiles, timers; then the flag is
	 * checked and a result, if any, is shown through GameScene.switchState(2).
	 */
	@Override
	public void update() {
		GameScene scene = GameScene.getInstance();
		// The parity of the tick count drives the fever blinking in paintHud.
		this.ticks++;
		scene.stage.update();
		scene.unitManager.tickUnits();
		scene.hud.update();
		// The command is read before the units move, so new orders take effect in this same tick.
		readCommand();
		// Backwards, since a unit that finishes dying leaves its list.
		for (int i = scene.army.size() - 1; i >= 0; i--) {
			((Fighter) scene.army.elementAt(i)).OnTimer();
		}
		for (int i = scene.foes.size() - 1; i >= 0; i--) {
			Fighter foe = (Fighter) scene.foes.elementAt(i);
			// Foes off the screen are frozen until the camera reaches them.
			if (foe.isOnScreen()) {
				foe.OnTimer();
			}
		}
		for (int i = 0; i < scene.projectiles.size(); i++) {
			((ProjectileSprite) scene.projectiles.elementAt(i)).OnTimer();
		}
		// Off-screen units are removed after everything has moved, so the check uses this tick's
		// positions.
		removeOffscreen();
		if (this.bannerTimer > 0) {
			this.bannerTimer--;
		}
		if (this.shieldTicks > 0) {
			this.shieldTicks--;
		}
		// The idle timer stops at 100 and never passes a byte's limit of 127; the fever is cleared
		// each tick while the timer stays there.
		if (this.idleTimer < FEVER_IDLE_TICKS) {
			this.idleTimer++;
		} else {
			setFever(false);
		}
		if (this.bossTimer > 0) {
			this.bossTimer--;
			// The result is set when the countdown reaches 0: 8 ticks, about 960 ms at 120 ms per
			// tick.
			if (this.bossTimer == 0) {
				switchState((byte) 1);
			}
		}
		// Reaching the flag wins the battle even while foes remain.
		if (getPlayerX() >= scene.endFlag.getFlagX()) {
			switchState((byte) 1);
		}
		// The result is handed to GameScene only after every check in this tick, so the flag and
		// boss checks above can both decide it.
		if (isBattleOver()) {
			scene.switchState((byte) 2);
		}
	}

	/**
	 * Acts on a finished four-beat command (UnitManager.detectCommand) and clears the steps for
	 * the next. A wrong one (5) breaks the combo and the fever; a good one counts towards the
	 * fever, shows the message over the flag bearer (4 when the fever starts) and starts the army.
	 */
	private void readCommand() {
		GameScene scene = GameScene.getInstance();
		byte command = scene.unitManager.detectCommand();
		if (command == 0) {
			return;
		}
		// The steps are cleared for the next command, whether this one was right or wrong.
		scene.unitManager.resetCombo();
		if (command == 5) {
			// A wrong command restarts the count towards the fever from zero.
			scene.unitManager.commandCount = 0;
			setFever(false);
			return;
		}
		this.idleTimer = 0;
		// The fever is read before and after counting, so message 4 appears only on the command
		// that starts it.
		boolean wasFever = isFever();
		scene.unitManager.countCommand();
		if (!wasFever && isFever()) {
			scene.hud.showEvent((byte) 4);
		} else {
			scene.hud.showEvent(command == 4 ? (byte) 3 : command);
		}
		startAction(command);
	}

	/**
	 * Stage (background, command bar, birds), end flag, foes, army, projectiles, the message, the
	 * drum buttons, then the HUD.
	 */
	@Override
	public void paint(Canvas g) {
		GameScene scene = GameScene.getInstance();
		scene.stage.draw(g);
		scene.endFlag.draw(g);
		for (int i = 0; i < scene.foes.size(); i++) {
			((Fighter) scene.foes.elementAt(i)).Paint(g);
		}
		for (int i = 0; i < scene.army.size(); i++) {
			((Fighter) scene.army.elementAt(i)).Paint(g);
		}
		for (int i = 0; i < scene.projectiles.size(); i++) {
			((ProjectileSprite) scene.projectiles.elementAt(i)).Paint(g);
		}
		scene.hud.draw(g);
		scene.unitManager.paintUnits(g);
		paintHud(g);
	}

	/**
	 * Top left the head and the army's size, top right the level; the chapter banner while
	 * bannerTimer runs, the fever blinking red and black at the top; in the command bar the sound
	 * button (left half on, right half off) and the skip button.
	 */
	private void paintHud(Canvas g) {
		GameScene scene = GameScene.getInstance();
		UnitManager unitManager = scene.unitManager;
		int margin = this.unitSpacing / 4;
		// The digit strip holds ten glyphs of equal width.
		int digitWidth = scene.numberImage.getWidth() / 10;
		int digitHeight = scene.numberImage.getHeight();
		g.drawBitmap(scene.headImage, margin, margin, null);
		scene.drawNumber(g, scene.numberImage, margin * 2 + scene.headImage.getWidth(), margin + (scene.headImage.getHeight() - digitHeight) / 2, scene.army.size());
		// The level is right-aligned: level 12 takes two digit widths from the right margin.
		scene.drawNumber(g, scene.numberImage, BaseActivity.W() - margin - digitWidth * String.valueOf(this.level).length(), margin, this.level);
		if (this.bannerTimer > 0) {
			int chapterWidth = digitWidth * String.valueOf(getChapter()).length();
			// The banner and the chapter number are centred together as one line, with a margin
			// between them.
			int x = (BaseActivity.W() - scene.chapterImage.getWidth() - margin - chapterWidth) / 2;
			int y = (BaseActivity.H() - scene.chapterImage.getHeight()) / 3;
			g.drawBitmap(scene.chapterImage, x, y, null);
			scene.drawNumber(g, scene.numberImage, x + scene.chapterImage.getWidth() + margin, y + (scene.chapterImage.getHeight() - digitHeight) / 2, getChapter());
		}
		if (isFever()) {
			// The fever image alternates between red and black on every tick.
			Bitmap fever = this.ticks % 2 == 0 ? scene.feverRedImage : scene.feverBlackImage;
			g.drawBitmap(fever, (BaseActivity.W() - fever.getWidth()) / 2, margin, null);
		}
		// The sound image holds both states side by side, so "off" is drawn from one zone width
		// in.
		scene.drawBitmapPart(g, unitManager.soundZone.left, unitManager.soundZone.top, unitManager.soundZone.width, unitManager.soundZone.height, scene.soundButton, scene.isSoundOn() ? 0 : unitManager.soundZone.width, 0);
		scene.drawBitmapPart(g, unitManager.skipZone.left, unitManager.skipZone.top, unitManager.skipZone.width, unitManager.skipZone.height, scene.skipButton, 0, 0);
	}

	/** The battle holds no bitmaps: GameScene frees the images and pools it draws with. */
	@Override
	public void release() {
	}
}
