/*
 * Owns the battle layer's resources and routes the frame loop, painting, key and touch input, and
 * suspend/resume to either the static battle screen (mode 1) or the result view (mode 2); mode 3
 * is the pause menu, where these do nothing. loadResources builds everything the other methods
 * use: bitmaps, sprite sheets, a creature pool of 32, a projectile pool of 20, and the two
 * screens. It must run before startLevel, saveGame, loadGame or any boss loader. saveGame and
 * loadGame write and read the same sequence of fields and active sprites through object streams on
 * a private file. processCommands drains queued command ids from the shared CommandBuffer into the
 * battle screen.
 */
package com.alvobex.battle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.zaldarel.SpriteData;
import com.zaldarel.SpriteLoader;
import com.alvobex.actor.CombatUnit;
import com.alvobex.actor.EndFlag;
import com.alvobex.actor.EnemySprite;
import com.alvobex.actor.Effect;
import com.alvobex.actor.Fighter;
import com.alvobex.actor.Lancer;
import com.alvobex.actor.ProjectileSprite;
import com.alvobex.actor.Soldier;
import com.alvobex.actor.SpriteStats;
import com.alvobex.actor.Stage;
import com.alvobex.app.MainActivity;
import com.alvobex.base.BaseActivity;
import com.alvobex.base.BaseLayer;
import com.alvobex.base.InputState;
import com.alvobex.base.SoundManager;
import com.watcherr.game.pataponmod.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

public class GameScene extends BaseLayer {
	public Bitmap headImage;
	public Bitmap skipButton;
	public Bitmap numberImage;
	public Bitmap leftButton;
	public Bitmap rightButton;
	public Bitmap chapterImage;
	public Bitmap soundButton;
	public Bitmap feverBlackImage;
	public Bitmap feverRedImage;
	public Bitmap textBackground;
	public RhythmController hud;
	/**
	 * Static, so getBattleScene casts this single shared screen; it is null until loadResources
	 * and again after releaseAll.
	 */
	public static Renderable battleScene = null;
	public Renderable resultScene = null;
	public UnitManager unitManager;
	public Vector effects;
	public Vector creatures;
	public Vector projectiles;
	public Stage stage;
	public SpriteData animalAnim;
	public SpriteData enemyAnim;
	public SpriteData boss1Anim;
	public SpriteData boss2Anim;
	public SpriteData boss3Anim;
	public SpriteData towerAnim;
	public SpriteData bulletAnim;
	public SpriteData myponAnim;
	public SpriteData ponButtonAnim;
	public SpriteData msgAnim;
	/**
	 * 1 routes to battleScene, 2 to resultScene and 3 marks the pause menu; any other value makes
	 * drawScene, update and handleInput do nothing.
	 */
	private byte mode;
	public Vector army;
	/**
	 * Snapshot taken when switchState enters mode 2 or 3; it is kept if one already exists, and it
	 * is freed by releaseScreenCache, setExiting(true) or releaseAll.
	 */
	public Bitmap screenCache;
	public MainActivity mainActivity;
	public SpriteStats[] units;
	public Vector foes;
	public EndFlag endFlag;
	public InputState input;
	public boolean demo;

	/**
	 * Before loadResources or after releaseAll this returns null.
	 */
	public static BattleScreen getBattleScene() {
		return ((BattleScreen) battleScene);
	}

	public static GameScene getInstance() {
		return (MainActivity.m_Game);
	}

	public static MainActivity getActivity() {
		return MainActivity.m_Game.mainActivity;
	}

	/**
	 * Mode is 1 only while getScreenBitmap runs and is then put back, so the picture is taken with
	 * battle mode set whatever the current mode is.
	 */
	public Bitmap captureScreen() {
		byte previousMode = getMode();
		setMode((byte) 1);
		this.screenCache = getScreenBitmap(true);
		setMode(previousMode);
		return this.screenCache;
	}

	/**
	 * Checking isRecycled and then nulling the field makes a second call a no-op.
	 */
	public void releaseScreenCache() {
		if (this.screenCache != null) {
			if (!this.screenCache.isRecycled()) {
				this.screenCache.recycle();
			}
			this.screenCache = null;
		}
	}

	public Bitmap getLeftButton() {
		return this.leftButton;
	}
	
	public Bitmap getRightButton() {
		return this.rightButton;
	}



	/**
	 * Built once; later calls do nothing until the field is cleared again.
	 */
	public void loadAnimalAnim() {
		if (this.animalAnim == null) {
			int[] resourceIds = new int[] { R.drawable.animalandboss_1, R.drawable.animalandboss_2, R.drawable.animalandboss_3, R.drawable.animalandboss_4, R.drawable.animalandboss_5 };
			boolean[] isHorizontal = new boolean[] { true, true, true, true, true };
			this.animalAnim = new SpriteData("animal.bin", resourceIds, isHorizontal);
		}
	}

	/**
	 * Needs bulletAnim, which loadEnemyAnims creates inside loadResources; calling this first
	 * fails when bulletAnim.getFrames() dereferences null.
	 */
	public void loadBoss1Anim() {
		if (this.boss1Anim == null) {
			// slot 6 is filled from the bullet frames below
			int[] resourceIds = new int[] { R.drawable.boss1_1, R.drawable.boss1_2, R.drawable.boss1_3, R.drawable.boss1_4, R.drawable.boss1_5, R.drawable.boss1_6, 60000 };
			boolean[] isHorizontal = new boolean[] { true, true, true, true, true, true, false };
			this.boss1Anim = new SpriteData("boss1.bin", resourceIds, isHorizontal);
			// Bullet group 0 comes from R.drawable.boss1_7 (first in loadEnemyAnims' bullet list),
			// and its first three Bitmap references are placed into boss group 6, so both sheets
			// point to the same Bitmap objects.
			Vector bulletAnims = this.bulletAnim.getFrames();
			Vector bossAnims = this.boss1Anim.getFrames();
			Bitmap[] bulletFrame = ((Bitmap[]) bulletAnims.elementAt(0));
			Bitmap[] bossFrames = ((Bitmap[]) bossAnims.elementAt(6));
			bossFrames[0] = bulletFrame[0];
			bossFrames[1] = bulletFrame[1];
			bossFrames[2] = bulletFrame[2];
		}
	}

	public void loadBoss2Anim() {
		if (this.boss2Anim == null) {
			int[] resourceIds = new int[] { R.drawable.boss2_1, R.drawable.boss2_2, R.drawable.boss2_3, R.drawable.boss2_4, R.drawable.boss2_5 };
			boolean[] isHorizontal = new boolean[] { true, true, true, true, true };
			this.boss2Anim = new SpriteData("boss2.bin", resourceIds, isHorizontal);
		}
	}

	/**
	 * Same as loadBoss1Anim, except slot 6 takes the first three frames of bullet group 2, which
	 * is loaded from R.drawable.boss3_7.
	 */
	public void loadBoss3Anim() {
		if (this.boss3Anim == null) {
			// slot 6 is filled from the bullet frames below
			int[] resourceIds = new int[] { R.drawable.boss3_1, R.drawable.boss3_2, R.drawable.boss3_3, R.drawable.boss3_4, R.drawable.boss3_5, R.drawable.boss3_6, 60000 };
			boolean[] isHorizontal = new boolean[] { true, true, true, true, true, true, false };
			this.boss3Anim = new SpriteData("boss3.bin", resourceIds, isHorizontal);
			Vector bulletAnims = this.bulletAnim.getFrames();
			Vector bossAnims = this.boss3Anim.getFrames();
			Bitmap[] bulletFrame = ((Bitmap[]) bulletAnims.elementAt(2));
			Bitmap[] bossFrames = ((Bitmap[]) bossAnims.elementAt(6));
			bossFrames[0] = bulletFrame[0];
			bossFrames[1] = bulletFrame[1];
			bossFrames[2] = bulletFrame[2];
		}
	}

	public void loadTowerAnim() {
		if (this.towerAnim == null) {
			int[] resourceIds = new int[] { R.drawable.tower };
			boolean[] isHorizontal = new boolean[] { false };
			this.towerAnim = new SpriteData("tower.bin", resourceIds, isHorizontal);
		}
	}

	/**
	 * Releases boss1, boss2 (through releaseBoss2Anim), boss3 and the tower; each step is guarded
	 * by a null check, so calling it repeatedly or on partly loaded sheets is harmless.
	 */
	public void releaseBossAnims() {
		if (this.boss1Anim != null) {
			this.boss1Anim.release();
			this.boss1Anim = null;
		}
		releaseBoss2Anim();
		if (this.boss3Anim != null) {
			this.boss3Anim.release();
			this.boss3Anim = null;
		}
		if (this.towerAnim != null) {
			this.towerAnim.release();
			this.towerAnim = null;
		}
	}

	public void releaseBoss2Anim() {
		if (this.boss2Anim != null) {
			this.boss2Anim.release();
			this.boss2Anim = null;
		}
	}

	/**
	 * Each resource is released and then nulled behind a null check, so the method can run again
	 * without failing. Creatures and projectiles get Release per element, while army, effects and
	 * foes are only cleared.
	 */
	public void releaseAll() {
		this.input = null;
		// Every element is cast to Fighter, which holds for the pool loadEnemies builds.
		if (this.creatures != null) {
			for (int i = 0; i < this.creatures.size(); i++) {
				Fighter sprite = ((Fighter) this.creatures.elementAt(i));
				sprite.Release();
			}
			this.creatures.clear();
			this.creatures = null;
		}
		if (this.projectiles != null) {
			for (int i = 0; i < this.projectiles.size(); i++) {
				ProjectileSprite projectile = (ProjectileSprite) this.projectiles.elementAt(i);
				projectile.Release();
			}
			this.projectiles.clear();
			this.projectiles = null;
		}
		if (this.endFlag != null) {
			this.endFlag.release();
			this.endFlag = null;
		}
		if (this.army != null) {
			this.army.clear();
			this.army = null;
		}
		if (this.headImage != null) {
			if (!this.headImage.isRecycled()) {
				this.headImage.recycle();
			}
			this.headImage = null;
		}
		if (this.feverBlackImage != null) {
			if (!this.feverBlackImage.isRecycled()) {
				this.feverBlackImage.recycle();
			}
			this.feverBlackImage = null;
		}
		if (this.feverRedImage != null) {
			if (!this.feverRedImage.isRecycled()) {
				this.feverRedImage.recycle();
			}
			this.feverRedImage = null;
		}
		if (this.numberImage != null) {
			if (!this.numberImage.isRecycled()) {
				this.numberImage.recycle();
			}
			this.numberImage = null;
		}
		if (this.leftButton != null) {
			if (!this.leftButton.isRecycled()) {
				this.leftButton.recycle();
			}
			this.leftButton = null;
		}
		if (this.rightButton != null) {
			if (!this.rightButton.isRecycled()) {
				this.rightButton.recycle();
			}
			this.rightButton = null;
		}
		if (this.soundButton != null) {
			if (!this.soundButton.isRecycled()) {
				this.soundButton.recycle();
			}
			this.soundButton = null;
		}
		if (this.skipButton != null) {
			if (!this.skipButton.isRecycled()) {
				this.skipButton.recycle();
			}
			this.skipButton = null;
		}
		if (this.chapterImage != null) {
			if (!this.chapterImage.isRecycled()) {
				this.chapterImage.recycle();
			}
			this.chapterImage = null;
		}
		if (this.screenCache != null) {
			if (!this.screenCache.isRecycled()) {
				this.screenCache.recycle();
			}
			this.screenCache = null;
		}
		if (this.textBackground != null) {
			if (!this.textBackground.isRecycled()) {
				this.textBackground.recycle();
			}
			this.textBackground = null;
		}
		if (battleScene != null) {
			battleScene.release();
			battleScene = null;
		}
		if (this.resultScene != null) {
			this.resultScene.release();
			this.resultScene = null;
		}
		if (this.hud != null) {
			this.hud.release();
			this.hud = null;
		}
		if (this.unitManager != null) {
			this.unitManager.releaseUnits();
			this.unitManager = null;
		}
		if (this.stage != null) {
			this.stage.release();
			this.stage = null;
		}
		// sound is the BaseLayer field created in the constructor; after this, nothing in this
		// class creates it again.
		if (this.sound != null) {
			this.sound.release();
			this.sound = null;
		}
		if (this.effects != null) {
			this.effects.clear();
			this.effects = null;
		}
		if (this.foes != null) {
			this.foes.clear();
			this.foes = null;
		}
		// Nulling entries before dropping the array leaves nothing reachable through an outside
		// reference to the old array.
		if (this.units != null) {
			for (int i = 0; i < this.units.length; i++) {
				this.units[i] = null;
			}
			this.units = null;
		}
		if (this.bulletAnim != null) {
			this.bulletAnim.release();
			this.bulletAnim = null;
		}
		if (this.enemyAnim != null) {
			this.enemyAnim.release();
			this.enemyAnim = null;
		}
		if (this.animalAnim != null) {
			this.animalAnim.release();
			this.animalAnim = null;
		}
		releaseBossAnims();
		if (this.myponAnim != null) {
			this.myponAnim.release();
			this.myponAnim = null;
		}
		if (this.ponButtonAnim != null) {
			this.ponButtonAnim.release();
			this.ponButtonAnim = null;
		}
		if (this.msgAnim != null) {
			this.msgAnim.release();
			this.msgAnim = null;
		}
		// mainActivity is set only in the constructor. After this, saveGame, loadGame, getGameData
		// and the other methods that use it cannot run on this instance.
		this.mainActivity = null;
	}

	@Override
	public void release() {
		releaseAll();
	}

	public void setMode(byte mode) {
		this.mode = mode;
	}

	/**
	 * Modes other than 1 and 2, such as the pause mode 3, paint nothing here.
	 */
	public void drawScene(Canvas canvas) {
		switch (getMode()) {
			case 1:
				battleScene.paint(canvas);
				break;
			case 2:
				this.resultScene.paint(canvas);
				break;
		}
	}

	/**
	 * Draws a non-negative number from a strip of ten equal cells, 0 to 9, left to right. Digits
	 * are collected least significant first and then drawn in reverse. For 407: digits = [7,0,4]
	 * and count = 3. Cell 4 is drawn at x, cell 0 at x+w and cell 7 at x+2w, where w = width/10.
	 * Ten slots cover the ten digits of the largest int.
	 */
	void drawNumber(Canvas canvas, Bitmap bitmap, int x, int y, int number) {
		byte[] digits = new byte[10];
		int segmentWidth = bitmap.getWidth() / 10;
		int segmentHeight = bitmap.getHeight();
		// Zero needs its own branch because the extraction loop would produce no digits and draw
		// nothing.
		if (number != 0) {
			int count = 0;
			while (number != 0) {
				digits[count] = ((byte) (number % 10));
				number = number / 10;
				count++;
			}
			for (int i = 0; i < count; i++) {
				drawBitmapPart(canvas, x + i * segmentWidth, y, segmentWidth, segmentHeight, bitmap, digits[count - i - 1] * segmentWidth, 0);
			}
		} else {
			drawBitmapPart(canvas, x, y, segmentWidth, segmentHeight, bitmap, 0, 0);
		}
	}

	/**
	 * The shared InputState is updated first and then dispatched. The event counts as consumed
	 * whatever handleInput returns.
	 */
	@Override
	public boolean handleKeyDown(int keyCode, KeyEvent keyEvent) {
		this.input.handleInput(null, keyEvent, keyCode);
		handleInput(this.input);
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent motion) {
		this.input.handleInput(motion, null, 0);
		handleInput(this.input);
		return true;
	}

	/**
	 * Returns false when the mode is neither 1 nor 2.
	 */
	public boolean handleInput(InputState inputState) {
		boolean result = false;
		switch (getMode()) {
			case 1:
				result = getBattleScene().handleEvent(inputState);
				break;
			case 2:
				result = ((ResultView) this.resultScene).handleEvent(inputState);
				break;
		}
		return result;
	}

	/**
	 * Returns false without touching any file when CheckSpaceIsEnough fails. A null name writes
	 * "gamesave.dat", the same default loadGame reads.
	 */
	public boolean saveGame(String fileName) {
		FileOutputStream fileOut = null;
		ObjectOutputStream objOut = null;
		boolean saved = false;
		int count = 0;
		if (this.mainActivity.CheckSpaceIsEnough()) {
			try {
				if (fileName == null) {
					fileOut = this.mainActivity.openFileOutput("gamesave.dat", Context.MODE_PRIVATE);
				} else {
					fileOut = this.mainActivity.openFileOutput(fileName, Context.MODE_PRIVATE);
				}
				if (fileOut != null) {
					// The current sound on/off state is handed to SetSoundConfig as part of every
					// save.
					this.mainActivity.SetSoundConfig(this.mainActivity.isSoundOpen());
					objOut = new ObjectOutputStream(fileOut);
					// Field order here is the file format: loadGame reads level, mode, originX,
					// flag X, the command slots and flags, shield ticks and the three timers back
					// in exactly this sequence, so any change must be made in both methods.
					objOut.writeByte(getBattleScene().getLevel());
					objOut.writeByte(getMode());
					objOut.writeInt(getBattleScene().getOriginX());
					objOut.writeInt(this.endFlag.getFlagX());
					objOut.write(getGameData().getSlots());
					objOut.write(getGameData().getFlags());
					objOut.writeInt(getBattleScene().shieldTicks);
					objOut.writeByte(getBattleScene().idleTimer);
					objOut.writeByte(getBattleScene().bossTimer);
					objOut.writeByte(getBattleScene().bannerTimer);
					// The active sprites are counted first because loadGame reads the count before
					// the objects. The counting loop and the writing loop must use the same test,
					// or the reader goes out of step.
					for (int i = 0; i < this.foes.size(); i++) {
						Fighter sprite = ((Fighter) this.foes.elementAt(i));
						if (sprite.isActive()) count += 1;
					}
					objOut.writeInt(count);
					for (int i = 0; i < this.foes.size(); i++) {
						Fighter sprite = ((Fighter) this.foes.elementAt(i));
						if (sprite.isActive()) objOut.writeObject(sprite);
					}
					count = 0;
					for (int i = 0; i < getInstance().army.size(); i++) {
						Fighter sprite = ((Fighter) getInstance().army.elementAt(i));
						if (sprite.isActive()) count += 1;
					}
					objOut.writeInt(count);
					for (int i = 0; i < getInstance().army.size(); i++) {
						Fighter sprite = ((Fighter) getInstance().army.elementAt(i));
						if (sprite.isActive()) objOut.writeObject(sprite);
					}
					count = 0;
					// Only projectiles that are both active and on screen are saved; the rest of
					// the pool is rebuilt by loadResources, not restored from the file.
					for (int i = 0; i < getInstance().projectiles.size(); i++) {
						ProjectileSprite projectile = ((ProjectileSprite) getInstance().projectiles.elementAt(i));
						if ((projectile.isActive()) && (projectile.isOnScreen())) count += 1;
					}
					objOut.writeInt(count);
					for (int i = 0; i < getInstance().projectiles.size(); i++) {
						ProjectileSprite projectile = ((ProjectileSprite) getInstance().projectiles.elementAt(i));
						if ((projectile.isActive()) && (projectile.isOnScreen())) objOut.writeObject(projectile);
					}
					// Reached only when every write succeeded; any IOException leaves saved false.
					saved = true;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// The object stream is closed before the file stream it wraps. A failure while
				// closing turns an otherwise good save into false.
				try {
					if (objOut != null) objOut.close();
					if (fileOut != null) fileOut.close();
				} catch (IOException e) {
					e.printStackTrace();
					saved = false;
				}
			}
		}
		return saved;
	}

	/**
	 * Other mode values change nothing. Mode 1 drains queued commands before the mode changes and
	 * the loop restarts. Modes 2 and 3 stop the game and take the snapshot before setMode, so it
	 * is captured while the old mode is still set.
	 */
	public void switchState(byte mode) {
		switch (mode) {
			case 1:
				processCommands();
				setMode(mode);
				restartLoop();
				break;
			case 2:
				stopGame(false);
				if (this.screenCache == null) this.screenCache = getScreenBitmap(true);
				// triggerMode runs on the battle screen before the mode becomes 2.
				getBattleScene().triggerMode();
				setMode(mode);
				break;
			case 3:
				stopGame(false);
				if (this.screenCache == null) this.screenCache = getScreenBitmap(true);
				// The activity is told to show the pause menu through its message queue.
				this.mainActivity.sendEmptyMessage(MainActivity.APP_STATUS_GAME_PAUSE_MENU);
				setMode(mode);
				break;
		}
	}

	/**
	 * Reads the fields in exactly the order saveGame wrote them. Values already applied stay in
	 * place if an exception stops the read partway.
	 */
	public boolean loadGame(String fileName) {
		FileInputStream fileIn = null;
		ObjectInputStream objIn = null;
		try {
			if (fileName == null) {
				fileIn = this.mainActivity.openFileInput("gamesave.dat");
			} else {
				fileIn = this.mainActivity.openFileInput(fileName);
			}
			if (fileIn == null) return false;
			objIn = new ObjectInputStream(fileIn);
			// commitData runs before the level is restarted, and the slots and flags are then
			// overwritten by readFully below.
			commitData();
			getBattleScene().restartAtLevel(objIn.readByte(), true);
			setMode(objIn.readByte());
			getBattleScene().setOriginX(objIn.readInt());
			this.endFlag.setFlagX(objIn.readInt());
			// readFully fills the existing arrays, so they must be as long as when the file was
			// saved; otherwise the later fields are read from the wrong bytes or the stream ends
			// early.
			objIn.readFully(getGameData().getSlots());
			objIn.readFully(getGameData().getFlags());
			getBattleScene().shieldTicks = objIn.readInt();
			getBattleScene().idleTimer = objIn.readByte();
			getBattleScene().bossTimer = objIn.readByte();
			getBattleScene().bannerTimer = objIn.readByte();
			boolean loaded = true;
			int count = objIn.readInt();
			// Foes go back through restoreFoe, the army through restoreArmyUnit and projectiles
			// through restoreProjectile, matching the three groups saveGame wrote. The first
			// refusal stops that group, leaves its remaining objects unread and makes the method
			// return false.
			for (int i = 0; i < count; i++) {
				if (!(getBattleScene().restoreFoe((Fighter) objIn.readObject()))) {
					loaded = false;
					break;
				}
			}
			count = objIn.readInt();
			for (int i = 0; i < count; i++) {
				if (!(getBattleScene().restoreArmyUnit((Fighter) objIn.readObject()))) {
					loaded = false;
					break;
				}
			}
			count = objIn.readInt();
			for (int i = 0; i < count; i++) {
				if (!(getBattleScene().restoreProjectile((ProjectileSprite) objIn.readObject()))) {
					loaded = false;
					break;
				}
			}
			// Runs after all three groups, even when a restore refused an object.
			getBattleScene().removeOffscreen();
			return loaded;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				if (objIn != null) objIn.close();
				if (fileIn != null) fileIn.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Levels of 0 or below are raised to 1, so the following check always passes. For example,
	 * startLevel(0) sets level 1. The level is then read back from the battle screen for
	 * restartAtLevel, and switchState(1) drains commands and restarts the loop.
	 */
	public void startLevel(byte levelIndex) {
		if (levelIndex <= 0) {
			levelIndex = 1;
		}
		if (levelIndex > 0) {
			getBattleScene().setLevel(levelIndex);
		}
		// demo builds past level 5: no extra handling
		if (MainActivity.IsDEMO() && (levelIndex > 5)) {
		}
		getBattleScene().restartAtLevel(getBattleScene().getLevel(), false);
		// Every fresh level start sets bannerTimer to 25. A loaded game takes the saved value
		// instead.
		getBattleScene().bannerTimer = 25;
		switchState((byte) 1);
	}

	@Override
	public boolean handleKeyUp(int keyCode, KeyEvent keyEvent) {
		this.input.handleInput(null, keyEvent, keyCode);
		handleInput(this.input);
		return true;
	}

	/**
	 * Only input and sound exist after construction. loadResources has to run before the
	 * mode-based methods can reach battleScene.
	 */
	public GameScene(MainActivity activity) {
		super(activity);
		this.mainActivity = activity;
		this.demo = false;
		this.input = new InputState();
		this.sound = new SoundManager(activity, ItemIds.itemIds);
	}

	public void setDemo(boolean demo) {
		this.demo = demo;
	}

	/**
	 * Maps 1→5, 2→6 and 3→7; every other index gives 0.
	 */
	public byte mapIndexToId(int index) {
		byte value = 0;
		switch (index) {
			case 1:
				value = 5;
				break;
				case 2:
					value = 6;
					break;
					case 3:
						value = 7;
						break;
		}
		return value;
	}

	/**
	 * Rescales a ten-cell digit strip by densityDpi / DENSITY_HIGH (240). Width/10 is integer
	 * division before scaling. At 480 dpi with a 205×30 image: 205/10 = 20, 20×2.0+0.5 = 40.5,
	 * which gives 40. The result is 400×60. Each cell is drawn on its own into an exact
	 * segmentWidth slot, so drawNumber's width/10 lands on cell boundaries. The source is
	 * recycled, and the caller owns the new bitmap.
	 */
	public Bitmap scaleNumberImage(int resourceId) {
		Bitmap original = loadImage(resourceId);
		Rect srcRect = new Rect();
		Rect dstRect = new Rect();
		float scale = (float) getActivity().getDensityDpi()
		/ DisplayMetrics.DENSITY_HIGH;
		int segmentWidth = (int) (original.getWidth() / 10
		* scale + 0.5F);
		Bitmap scaled = Bitmap.createBitmap(segmentWidth * 10,
		(int) (scale * original.getHeight()),
		Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(scaled);
		// Anti-aliasing and bitmap filtering while cells are stretched.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		for (int i = 0; i < 10; i++) {
			srcRect.set(original.getWidth() * i / 10, 0, (i + 1)
			* original.getWidth() / 10, original.getHeight());
			dstRect.set(i * segmentWidth, 0, (i + 1) * segmentWidth,
			scaled.getHeight());
			canvas.drawBitmap(original, srcRect, dstRect, null);
		}
		original.recycle();
		return scaled;
	}

	/**
	 * Plays only in battle mode with sound on. An odd level picks gameplay_bg2 and an even one
	 * gameplay_bg1; level 3 gives 3 % 2 = 1, so bg2 plays.
	 */
	@Override
	public void checkSoundEnabled() {
		if ((isSoundOn()) && (getMode() == 1)) {
			if (getBattleScene().getLevel() % 2 > 0) {
				playMusic(R.raw.gameplay_bg2, true);
			} else {
				playMusic(R.raw.gameplay_bg1, true);
			}
		}
	}

	/**
	 * Each frame is advanced only for mode 1 or 2, mirroring drawScene.
	 */
	@Override
	public void update() {
		switch (getMode()) {
			case 1:
				battleScene.update();
				break;
			case 2:
				this.resultScene.update();
				break;
		}
	}

	/**
	 * Mode 1 records pending action 2 and stops the game with true. Mode 2 only records the
	 * action, and mode 3 does nothing.
	 */
	@Override
	public void suspend() {
		switch (getMode()) {
			case 1:
				setPendingAction(2);
				stopGame(true);
				break;
			case 2:
				setPendingAction(2);
				break;
		}
	}

	/**
	 * In mode 1 or 2, a loop that is not running on resume leads to exitWithCode(2).
	 */
	@Override
	public void resume() {
		switch (getMode()) {
			case 1:
			case 2:
				if (!isRunning()) {
					exitWithCode(2);
				}
				break;
		}
	}

	/**
	 * Order matters: loadEnemyAnims creates bulletAnim, which the boss loaders depend on, and the
	 * creature pool is built before the stats, effect, foe, army and projectile collections.
	 * Always returns true.
	 */
	public boolean loadResources() {
		this.screenCache = null;
		this.headImage = loadImage(R.drawable.head);
		this.feverBlackImage = loadImage(R.drawable.attack_fever_black);
		this.feverRedImage = loadImage(R.drawable.attack_fever_red);
		this.leftButton = getActivity().LoadResImage(R.drawable.bt_left);
		this.rightButton = getActivity().LoadResImage(R.drawable.bt_right);
		this.soundButton = getActivity().LoadResImage(R.drawable.game_sound_bt);
		this.skipButton = getActivity().LoadResImage(R.drawable.game_level_skip);
		this.textBackground = loadImage(R.drawable.game_text_bk);
		// A background narrower than the screen is stretched to W() while keeping its height, and
		// the narrow original is recycled. A wider one is kept as is.
		if (this.textBackground.getWidth() < BaseActivity.W()) {
			Bitmap narrow = this.textBackground;
			this.textBackground = Bitmap.createScaledBitmap(this.textBackground, BaseActivity.W(), this.textBackground.getHeight(), true);
			narrow.recycle();
		}
		this.numberImage = scaleNumberImage(R.drawable.num);
		this.chapterImage = loadImage(R.drawable.game_chapter);
		// The static screen is replaced here without releasing any previous one.
		battleScene = new BattleScreen();
		this.resultScene = new ResultView();
		loadEnemyAnims();
		this.hud = new RhythmController();
		this.stage = new Stage();
		this.stage.initBirds();
		this.unitManager = new UnitManager();
		this.endFlag = new EndFlag();
		loadEnemies();
		// Size 34 matches the capacity given to effects and creatures.
		this.units = new SpriteStats[34];
		for (int i = 0; i < 34; i++) {
			this.units[i] = new SpriteStats();
		}
		this.effects = new Vector(34);
		// These are only starting capacities; each Vector grows past them if more elements are
		// added.
		this.foes = new Vector(16);
		this.army = new Vector(7);
		// Twenty projectiles are created up front as a pool, and saveGame only writes the active,
		// on-screen ones.
		this.projectiles = new Vector(20);
		for (int i = 0; i < 20; i++) {
			this.projectiles.addElement(new ProjectileSprite());
		}
		checkDemo();
		return true;
	}

	/**
	 * The slots and flags that saveGame and loadGame stream, and the queue that processCommands
	 * drains, all come from this one CommandBuffer held by the app.
	 */
	public CommandBuffer getGameData() {
		return this.mainActivity.getApp().getGameState();
	}

	public void commitData() {
		getGameData().commitData();
	}

	public GameView getView() {
		return getGameLoop();
	}

	/** Whether the game view is the activity's content view now. */
	public boolean isViewSet() {
		return this.mainActivity.m_CurrentView == getGameLoop();
	}

	/** Pausing stops the game loop and its sounds; the loop restarts through switchState(1). */
	public void setPaused(boolean paused) {
		// setPaused(false) leaves everything as it is.
		if (paused) {
			stopGame(false);
		}
	}

	/**
	 * A finished game (ResultView, mode 3) leaves nothing running behind it on the way to the main
	 * menu: the loop and its sounds stop and the result's screen picture is freed.
	 */
	public void setExiting(boolean exiting) {
		// setExiting(false) does nothing.
		if (exiting) {
			stopGame(false);
			releaseScreenCache();
		}
	}

	public boolean isDemo() {
		return this.demo;
	}

	/**
	 * demo mirrors MainActivity.IsDEMO() each time loadResources runs, replacing any earlier
	 * setDemo value.
	 */
	public void checkDemo() {
		if (MainActivity.IsDEMO())
			setDemo(true);
		else
			setDemo(false);
	}

	/**
	 * Index layout: 0–4 Soldier, 5–11 EnemySprite, 12–29 CombatUnit, 30 Lancer, 31 Effect.
	 * releaseAll casts every element to Fighter, so any type added here has to be one.
	 */
	public void loadEnemies() {
		// The pool holds 5 + 7 + 18 + 1 + 1 = 32 creatures in a fixed type order, inside a capacity
		// of 34.
		this.creatures = new Vector(34);
		for (int i = 0; i < 5; i++) {
			this.creatures.addElement(new Soldier());
		}
		for (int i = 0; i < 7; i++) {
			this.creatures.addElement(new EnemySprite());
		}
		for (int i = 0; i < 18; i++) {
			this.creatures.addElement(new CombatUnit());
		}
		this.creatures.addElement(new Lancer());
		this.creatures.addElement(new Effect());
	}

	/**
	 * Builds the five shared sheets and then fills mypon groups 0–5 with the first three frames of
	 * enemy groups 0–5. The mypon ids for those slots are set to 60000, and slot 6 holds mypong_5
	 * with its flag false. The bullet list order fixes the groups the boss loaders use: 0 is
	 * boss1_7 and 2 is boss3_7.
	 */
	public void loadEnemyAnims() {
		int[] enemyIds = new int[] { R.drawable.enemyallpon_andmypon_1, R.drawable.enemyallpon_andmypon_2, R.drawable.enemyallpon_andmypon_3, R.drawable.enemyallpon_andmypon_4, R.drawable.enemyallpon_5, R.drawable.enemyallpon_6, R.drawable.enemyallpon_7, R.drawable.enemyallpon_8, R.drawable.enemyallpon_9, R.drawable.enemyallpon_10, R.drawable.enemyallpon_11, R.drawable.enemyallpon_12 };
		boolean[] enemyFlags = new boolean[12];
		for (int i = 0; i < 12; i++) {
			enemyFlags[i] = true;
		}
		int[] myponIds = new int[7];
		boolean[] myponFlags = new boolean[7];
		int[] buttonIds = new int[] { R.drawable.bt1, R.drawable.bt2 };
		// The button and message flags stay false, Java's default for a new boolean array.
		boolean[] buttonFlags = new boolean[2];
		int[] bulletIds = new int[] { R.drawable.boss1_7, R.drawable.boss2_6, R.drawable.boss3_7, R.drawable.arrowandspearbullet };
		boolean[] bulletFlags = new boolean[] { true, true, true, true };
		int[] msgIds = new int[] { R.drawable.msg };
		boolean[] msgFlags = new boolean[1];
		// slots 0-5 are filled from the enemy frames below
		for (int i = 0; i < 7; i++) {
			myponIds[i] = 60000;
			myponFlags[i] = true;
		}
		myponIds[6] = R.drawable.mypong_5;
		myponFlags[6] = false;
		// The reference density is set before any of the five sheets below is constructed.
		SpriteLoader.getInstance().setReferenceDpi(DisplayMetrics.DENSITY_LOW);
		this.enemyAnim = new SpriteData("enemyallpon.bin", enemyIds, enemyFlags);
		this.bulletAnim = new SpriteData("bullet.bin", bulletIds, bulletFlags);
		this.myponAnim = new SpriteData("mypon.bin", myponIds, myponFlags);
		this.ponButtonAnim = new SpriteData("ponbt.bin", buttonIds, buttonFlags);
		this.msgAnim = new SpriteData("msg.bin", msgIds, msgFlags);
		Vector myponAnims = this.myponAnim.getFrames();
		Vector enemyAnims = this.enemyAnim.getFrames();
		for (int i = 0; i < 6; i++) {
			Bitmap[] enemyFrame = ((Bitmap[]) enemyAnims.elementAt(i));
			Bitmap[] myponFrame = ((Bitmap[]) myponAnims.elementAt(i));
			myponFrame[0] = enemyFrame[0];
			myponFrame[1] = enemyFrame[1];
			myponFrame[2] = enemyFrame[2];
		}
	}

	public byte getMode() {
		return this.mode;
	}

	/**
	 * The count is read once, and each pass takes one slot. Id 0 ends the whole drain, ids 1–3 add
	 * a unit of that type, 4 fills lanes, 5 restarts, and any other id is consumed and ignored.
	 * Example: if takeSlot yields 2, 4 and then 0, one type-2 unit is added, the lanes are filled,
	 * and the method returns.
	 */
	public void processCommands() {
		if (!getGameData().isEmpty()) {
			int commandCount = getGameData().countSlots();
			for (int i = 0; i < commandCount; i++) {
				int commandId = getGameData().takeSlot();
				if (commandId == 0)  {
					return;
				}
				switch (commandId) {
					case 1:
					case 2:
					case 3:
						getBattleScene().addUnitAndArrange((byte) commandId);
						break;
					case 4:
						getBattleScene().fillLanes();
						break;
					case 5:
						getBattleScene().restart();
						break;
				}
			}
		}
	}
}
