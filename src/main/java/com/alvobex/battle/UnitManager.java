/*
 * Turns drum button input into four-beat command patterns and animates the button presses.
 * beatDrum times each beat against the previous one, records it in commandSteps and starts a free
 * unit sprite on the matching side. detectCommand maps the four steps to a command number, and
 * countCommand counts commands toward fever. The units vector, hit zones and combo state are
 * shared by these methods, and releaseUnits leaves units null, so no other method may run after
 * it.
 */
package com.alvobex.battle;

import android.graphics.Canvas;

import com.alvobex.base.BaseActivity;
import com.alvobex.base.HitRect;
import com.alvobex.actor.Stage;

import java.util.Vector;

public class UnitManager {	
	public HitRect leftZone = null;		  //左按钮区域
	public HitRect rightZone = null; 	  //右按钮区域
	public HitRect soundZone = null; 		  //声音按钮区域
	public HitRect skipZone = null; 	  //跳关按钮区域
	/**
	 * Time of the last beat that was not too fast, or 0 before the first beat of a combo.
	 */
	public long    comboStartTime = 0; 	//组合键开始时间
	public Vector<UnitSprite> units = null;	//单元精灵集合
	/**
	 * Number of beats recorded in commandSteps, from 0 to 4.
	 */
	public byte comboCount = 0;			

    /**
     * Commands counted by countCommand since the last fever check; beatDrum zeroes it on a
     * too-fast beat.
     */
    public byte commandCount;
    public long firstCommandTime;
    
	/**
	 * Holds the last four beat inputs, where 1 is the left button and 2 is the right one.
	 * detectCommand matches on this.
	 */
	public byte[] commandSteps = new byte[4];
	public UnitManager(){
		init();		
	}
	//释放资源
	public void releaseUnits(){
		//释放单元精灵帧
		for(int i = 0; i < units.size(); i++)
		{
			UnitSprite obj = units.elementAt(i);	
			if(obj!=null)
			{
				obj.Release();
			}
		}
		units.clear();
		units = null;
		leftZone = null;
		rightZone = null;
		soundZone = null;
		skipZone = null;
	}
	/*数字键点击监听
	 * * */
	public void onCommandKey(int keyId){
		if(GameScene.getInstance().isDemo()){
			switch(keyId)
			{
				// Demo keys load a whole pattern at once: 8 gives 2,2,2,1 (command 1), 9 gives
				// 1,2,2,1 (command 3) and 10 gives 1,1,2,1 (command 2).
				case 8:	
					commandSteps[0] = 2;
					commandSteps[1] = 2;
					commandSteps[2] = 2;
					commandSteps[3] = 1;
					break;
				case 9:
					commandSteps[0] = 1;
					commandSteps[1] = 2;
					commandSteps[2] = 2;
					commandSteps[3] = 1; 
					break;
				case 10:
					commandSteps[0] = 1;
					commandSteps[1] = 1;
					commandSteps[2] = 2;
					commandSteps[3] = 1;
					break;
				default:
					break;
			}
		}else{
			switch(keyId)
			{
			case 8:
			case 11:
			case 14:
			case 21:
				beatDrum(true);
				break;
			case 10:
			case 13:
			case 16:
			case 18:
			case 22:
				beatDrum(false);
				break;
			default:	
				break;
			}			 
		}
	}
	public void drawButtons(Canvas c){
		// Uses the same positions as leftZone and rightZone: each button at its screen edge,
		// centred in the panel height.
		GameScene.getInstance().drawBitmapPart(c, 
				0,
				(Stage.panelHeight-GameScene.getInstance().getLeftButton().getHeight())/2,
				GameScene.getInstance().getLeftButton().getWidth(),
				GameScene.getInstance().getLeftButton().getHeight(),
				GameScene.getInstance().getLeftButton(),				
				0, 
				0);
		GameScene.getInstance().drawBitmapPart(c,
				BaseActivity.W() - GameScene.getInstance().getRightButton().getWidth(),
				(Stage.panelHeight - GameScene.getInstance().getRightButton().getHeight())/2,
				GameScene.getInstance().getRightButton().getWidth(),
				GameScene.getInstance().getRightButton().getHeight(),
				GameScene.getInstance().getRightButton(),
				0,
				0);
	}
	//激发单元
	public void beatDrum(boolean left)
	{
		long currTime = RandomUtil.now();
		byte state = 1;
		// A beat within 500 ms of the last one is too fast: it wipes the pattern and the command
		// count without moving the time base. A beat after more than 1500 ms starts a new pattern,
		// and one in between continues the current one. Beats at 0, 800 and 1600 ms record three
		// steps, but a fourth beat at 1900 ms wipes them.
		if(comboStartTime == 0)
		{
			state = 1;
			comboStartTime = RandomUtil.now();
			comboCount = 0;
			java.util.Arrays.fill(commandSteps, (byte)0);
		}
		else if(currTime - comboStartTime < 500)
		{
			state = 2;
			comboCount = 0;
			java.util.Arrays.fill(commandSteps, (byte)0);
			this.commandCount = 0;		
		}
		else if(currTime - comboStartTime > 1500)
		{
			state = 1;
			comboCount = 0;
			java.util.Arrays.fill(commandSteps, (byte)0);
			comboStartTime = RandomUtil.now();
		}
		else{
			state = 1;
			comboStartTime = RandomUtil.now();		
		}
		
		if(left)
		{
			if(!GameScene.getInstance().isDemo()){
				// Only the first inactive left unit plays. With all six busy, the beat is neither
				// animated nor recorded, but the sound still plays.
				for(int i = 0; i < units.size(); i++)
				{
					UnitSprite sp = units.elementAt(i); 
					if(sp.isActive() == false && sp.getType()==1)
					{
						sp.setActive(true);
						sp.playAnimation(state);
						// A fifth beat before the next tick reads the four is not recorded.
						if(state == 1 && comboCount < commandSteps.length)
						{					
							commandSteps[comboCount++] = 1;
						}
						break;
					}
				}
			}else{
				// In demo mode a left beat loads 2,2,2,1 and a right beat loads 1,1,2,1 instead of
				// recording a step.
				commandSteps[0] = 2;
				commandSteps[1] = 2;
				commandSteps[2] = 2;
				commandSteps[3] = 1;
			}

		}
		else
		{
			if(!GameScene.getInstance().isDemo()){
				for(int i = 0; i < units.size(); i++){
					UnitSprite sp = units.elementAt(i);
					if(sp.isActive() == false && sp.getType()==2)
					{
						sp.setActive(true);
						sp.playAnimation(state);
						if(state == 1 && comboCount < commandSteps.length){
							commandSteps[comboCount++] = 2;
						}				
						break;
					}
				}
				
			}else{
				commandSteps[0] = 1;
				commandSteps[1] = 1;
				commandSteps[2] = 2;
				commandSteps[3] = 1;
			}
			
		}
		GameScene.getInstance().playSoundIfActive(21);
	}
	//遍历更新单元精灵数据
	public void updateUnits(){
		// Returns every unit to its button spot and deactivates it, cutting off any running press
		// animation.
		for(int i = 0; i < units.size(); i++)
		{
			units.elementAt(i).resetPosition();
		}
	}
	//遍历绘制单元精灵数据
	public void paintUnits(Canvas c){
		drawButtons(c);
		for(int i = 0; i < units.size(); i++)
		{
			UnitSprite obj = units.elementAt(i);
			if(obj.isActive())
			{
				obj.Paint(c);
			}
		}
	}
	public boolean init() {	
		//左按钮区域
		leftZone = new HitRect();
		leftZone.setBounds(0, (Stage.panelHeight-GameScene.getInstance().leftButton.getHeight())/2, 
				GameScene.getInstance().leftButton.getWidth(), 
				GameScene.getInstance().leftButton.getHeight());
		//右按钮区域
		rightZone = new HitRect();
		rightZone.setBounds(BaseActivity.W()-GameScene.getInstance().rightButton.getWidth(), 
				(Stage.panelHeight-GameScene.getInstance().rightButton.getHeight())/2, 
				GameScene.getInstance().rightButton.getWidth(), 
				GameScene.getInstance().rightButton.getHeight());
		//声音按钮区域
		soundZone = new HitRect();
		// The sound and skip zones are centred vertically in the strip below the panel; the sound
		// zone covers only the left half of its button.
		soundZone.setBounds(BaseActivity.W()-(BaseActivity.H()-Stage.panelHeight-GameScene.getInstance().soundButton.getHeight())-GameScene.getInstance().soundButton.getWidth()/2, 
						Stage.panelHeight+(BaseActivity.H()-Stage.panelHeight-GameScene.getInstance().soundButton.getHeight())/2, 
						GameScene.getInstance().soundButton.getWidth()/2, 
						GameScene.getInstance().soundButton.getHeight());
		//跳关按钮区域
		skipZone = new HitRect();
		skipZone.setBounds(BaseActivity.H()-Stage.panelHeight-GameScene.getInstance().skipButton.getHeight(), 
				Stage.panelHeight+(BaseActivity.H()-Stage.panelHeight-GameScene.getInstance().skipButton.getHeight())/2, 
				GameScene.getInstance().skipButton.getWidth(), 
				GameScene.getInstance().skipButton.getHeight());
		//动态按钮创建
		units = new Vector<UnitSprite>(12);
		for(int i = 0; i < 12; ++i ){
			// i / 6 + 1 makes units 0 to 5 type 1 (left) and 6 to 11 type 2 (right), so each side
			// can show six overlapping presses.
			units.addElement(new UnitSprite((byte)(i/6+1)));
		}		
		return true;
	}
	public byte detectCommand(){
		byte ret = 0;
		// All-zero steps give 0, and a full pattern that is not one of the four known ones gives
		// 5; a partly filled pattern also gives 0.
		if(!(commandSteps[0] == 0 && commandSteps[1] == 0
		  && commandSteps[2] == 0 && commandSteps[3] == 0)){
			if(commandSteps[0] == 2 && commandSteps[1] == 2
			&& commandSteps[2] == 2 && commandSteps[3] == 1)
			{
				ret = 1;
			}
			else if(commandSteps[0] == 1 && commandSteps[1] == 1
			  && commandSteps[2] == 2 && commandSteps[3] == 1)
			{
				ret = 2;
			}
			else if(commandSteps[0] == 1 && commandSteps[1] == 2
			&& commandSteps[2] == 2 && commandSteps[3] == 1)
			{
				ret = 3;
			}
			else if(commandSteps[0] == 2 && commandSteps[1] == 1
			&& commandSteps[2] == 2 && commandSteps[3] == 1)
			{
				ret = 4;
			}
			else if(commandSteps[0] != 0 && commandSteps[1] != 0
				 && commandSteps[2] != 0 && commandSteps[3] != 0)
			{
				ret = 5;
			}
		}	
		return ret;	
	}
	//按钮点击监听
	public void countCommand(){
		if(commandCount == 0)
		{
			firstCommandTime = RandomUtil.now();
		}
		++commandCount;
		// Five good commands within 50 s start the fever once.
		if(commandCount >= 5)
		{
			commandCount = 0;
			// The count resets on every fifth command whether or not fever starts, so the next
			// window begins afresh.
			if(RandomUtil.now() - firstCommandTime < 50000
			  && !GameScene.getBattleScene().isFever())
			{
				GameScene.getBattleScene().setFever(true);
			}
		}		
	}
	//重置组合按钮数据
	public void resetCombo(){
		comboStartTime = 0;
		comboCount = 0;
		java.util.Arrays.fill(commandSteps, (byte)0);
	}
	public void tickUnits(){
		for(int i = 0; i < units.size(); i++)
		{
			UnitSprite obj = units.elementAt(i);
			if(obj.isActive())
			{
				obj.OnTimer();
			}
		}
	}
}
