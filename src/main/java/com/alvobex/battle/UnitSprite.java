package com.alvobex.battle;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.zaldarel.Sprite;
import com.alvobex.base.BaseActivity;
import com.alvobex.actor.Stage;

//****************************************************************************
// UnitSprite 类
//****************************************************************************
public class UnitSprite extends Sprite {
	/**
	 * Units start inactive, so OnTimer and Paint do nothing until setActive(true).
	 */
	private boolean   active = false; //单元激活
	private byte	  type;		      //单元类型
	private byte	  side;
	/**
	 * Indexed by unit type, so only types 0 to 2 are valid here; a type-1 unit in state 1 gets
	 * animation 1+0-1 = 0, and a type-2 unit gets 1+2-1 = 2.
	 */
	public static final byte[] ANIM_OFFSETS = {-1,0,2};
	public UnitSprite(){
		this.InitSprite(GameScene.getInstance().ponButtonAnim); 
		setType((byte)0);
	}
	public UnitSprite(byte newType) {	
		this.InitSprite(GameScene.getInstance().ponButtonAnim);
		setType(newType);
		updatePosition();
	}
	@Override
	public void OnInitSprite() {
	}
	@Override
	public void OnTimer(){
		if(isActive()){
			super.OnTimer();			
		}
	}
	@Override
	public void Paint(Canvas canvas){
		if(isActive()){
			super.Paint(canvas);
		}		
	}
	//获取左键图片
	public Bitmap getLeftBitmap(){
		return GameScene.getInstance().getLeftButton();
	}
	//获取右键图片
	public Bitmap getRightBitmap(){
		return GameScene.getInstance().getRightButton();
	}
	//设置单元类型 - 左键还是右键
	void setType(byte newType){
		type = newType;
	}
	void playAnimation(byte state){
		startAnimation(state, (byte)0);
	}
	void startAnimation(byte state, byte orientation){
		// A state of 0 or a unit of type 0 never starts an animation, which also keeps
		// ANIM_OFFSETS[0] from ever being used.
		if(state == 0 || getType() == 0){
			return;
		}
		setAnimation( state+ANIM_OFFSETS[getType()] - 1);
		side = state;
		setSpriteOrientation(orientation);
		// A loop offset of -1 makes the animation play once, so endOfCurrAnimationOnce fires and
		// deactivates the unit.
		setLoopOffset(-1);
	}
	//更新单元坐标
	void updatePosition(){
		// Only types 1 and 2 get a position; any other type keeps its current coordinates.
		switch(getType()){
			case 1:
				setSpriteX(getLeftBitmap().getWidth()/2 + 15);
				setSpriteY( getLeftBitmap().getHeight()
						   +((Stage.panelHeight-getLeftBitmap().getHeight())/2)-10);
				break;
			case 2:
				setSpriteX( BaseActivity.W() - getRightBitmap().getWidth()/2);
				setSpriteY( getRightBitmap().getHeight()
						   +((Stage.panelHeight - getRightBitmap().getHeight())/2));
				break;
		}		
	}
	//获取单元激活状态
	boolean isActive(){
		return active;
	}
	byte getType(){
		return type;
	}
	void setActive(boolean newActive){
		active = newActive;
	}
	@Override
	public void endOfCurrAnimationOnce()
	{
		resetPosition();
		
	}
	/**
	 * Runs when a one-shot animation ends: the unit goes back to its button spot and is free to be
	 * reused by beatDrum.
	 */
	void resetPosition(){
		updatePosition();
		setActive(false);		
	}
}
