/*
 * Shows a one-shot message animation over the army's first unit. playEffect picks an animation for
 * a numbered state and plays a matching sound. OnTimer keeps the sprite at that unit's screen
 * position while visible, and the end of the animation hides it again.
 */
package com.alvobex.actor;

import android.graphics.Canvas;
import com.zaldarel.Sprite;
import com.alvobex.battle.GameScene;
import com.alvobex.battle.RandomUtil;

public class Indicator extends Sprite {
	
	private boolean visible;
	

	private byte lastState;
	
	private byte pendingState;
	
	private byte subState;

	public Indicator() {
		super();
		InitSprite(GameScene.getInstance().msgAnim);
		setPending((byte) 0);
	}
	
	
	@Override
	public void OnInitSprite() {
	}



	
	/**
	 * Follows the flag bearer, the army's first unit, converted to screen coordinates, and only
	 * while he is active.
	 */
	@Override
	public void OnTimer() {
		if (isVisible()) {
			// The first army element's world position becomes screen coordinates by subtracting
			// the battle world's origin.
			Fighter bearer = (Fighter) GameScene.getInstance().army.elementAt(0);
			if (bearer != null && bearer.isActive()) {
				setSpriteX(bearer.getSpriteX() - GameScene.getBattleScene().getOriginX());
				setSpriteY(bearer.getSpriteY() - GameScene.getBattleScene().getOriginY());
			}
			super.OnTimer();
		}
	}

	
	
	
	@Override
	public void Paint(Canvas canvas) {
		if (isVisible()) {
			super.Paint(canvas);
		}
	}

	
	
	
	public void setPending(byte state) {
		pendingState = state;
	}
	
	
	public void setAnimationState(byte state, byte orientation) {
		if (state != 0) {
			// The animation playing before the switch is saved, so repeated state 3 alternates:
			// animation 3 becomes 4, and 4 becomes 3 again.
			setSubState((byte) getAnimation());
			switch (state) {
			case 1:
				if (RandomUtil.randomByte() < 127)
					setAnimation(0);
				else
					setAnimation(1);
				break;
			case 2:
				setAnimation(2);
				break;
			case 3:
				if (getSubState() == 3)
					setAnimation(4);
				else
					setAnimation(3);
				break;
			case 4:
				setAnimation(5);
				break;
			case 5:
				setAnimation(6);
				break;
			}
			// Any non-zero state, even one outside 1 to 5, is recorded and resets orientation and
			// loop offset while keeping the current animation.
			lastState = state;
			setSpriteOrientation(orientation);
			setLoopOffset(-1);
		}
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	public boolean isVisible() {
		return visible;
	}
	
	
	public byte getSubState() {
		return subState;
	}
	
	public void setSubState(byte state) {
		subState = state;
	}
	

	public byte getLastState() {
		return lastState;
	}


	public void playEffect(byte state) {
		setAnimationState(state, (byte) 0);
		// This reads lastState, so a call with state 0 changes no animation but replays the sound
		// of the previous state.
		switch (getLastState()) {
		case 1:
			GameScene.getInstance().playSoundIfActive(RandomUtil.randomByte() % 3 + 9);
			break;
		case 4:
			GameScene.getInstance().playSoundIfActive(12);
			break;
		case 5:
			GameScene.getInstance().playSoundIfActive(RandomUtil.randomByte() % 2 + 15);
			break;
		case 2:
			GameScene.getInstance().playSoundIfActive(14);
			break;
		}
	}
	


	
	@Override
	public void endOfCurrAnimationOnce()
	{
		setVisible(false);
	}
}
