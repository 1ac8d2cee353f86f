package com.alvobex.battle;

import android.graphics.Canvas;

import com.alvobex.actor.Fighter;
import com.alvobex.actor.ProjectileSprite;
import com.alvobex.base.InputState;

/** SKELETON: signatures only, so the tree compiles; the battle work fills it in. */
public class BattleScreen implements Renderable {
	public int countdown;
	public byte pauseTimer;
	public byte bossTimer;
	public byte effectTimer;
	public boolean alternate;
	public int unitSpacing;
	public int groundOffset;
	public int buttonSize;
	public int laneOffset;
	public int gaugeHeight;

	public byte getLevel() { return 1; }
	public void setLevel(byte level) { }
	public int getChapter() { return 1; }
	public int getStageId() { return 1; }
	public void restartAtLevel(byte level, boolean loading) { }
	public void restart() { }
	public int getOriginX() { return 0; }
	public int getOriginY() { return 0; }
	public void setOriginX(int x) { }
	public void scroll(int dx, int dy) { }
	public void scrollStops(int dx, int dy) { }
	public Fighter getFrontEnemy() { return null; }
	public Fighter getRearEnemy() { return null; }
	public Fighter getFrontAlly() { return null; }
	public Fighter getRearUnit() { return null; }
	public Fighter getNearestHero() { return null; }
	public Fighter getNearestEnemy() { return null; }
	public Fighter getFocusUnit() { return null; }
	public int getPlayerX() { return 0; }
	public ProjectileSprite getSprite() { return null; }
	public void addUnitAndArrange(byte type) { }
	public void fillLanes() { }
	public boolean assignUnit(Fighter f) { return false; }
	public boolean addUnit(Fighter f) { return false; }
	public boolean assignHelper(ProjectileSprite p) { return false; }
	public void removeOffscreen() { }
	public void releaseExpired() { }
	public void stepAttack() { }
	public void finishAttack() { }
	public void switchState(byte state) { }
	public void onBossDefeated() { }
	public boolean isBattleOver() { return false; }
	public boolean isCountdownActive() { return false; }
	public boolean isAlternate() { return alternate; }
	public void setAlternate(boolean a) { alternate = a; }
	public void triggerMode() { }
	public byte getMode() { return 0; }
	public BattleScreen getBattleField() { return this; }
	public void setPhase(int phase) { }
	public boolean handleEvent(InputState input) { return false; }
	@Override public void onActivate() { }
	@Override public void update() { }
	@Override public void paint(Canvas g) { }
	@Override public void release() { }
}
