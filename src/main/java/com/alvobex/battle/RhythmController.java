package com.alvobex.battle;

import android.graphics.Canvas;

import com.alvobex.actor.Indicator;

//**************************************************************************
//RhythmController                                                           
//**************************************************************************
public class RhythmController {
	public Indicator sprite = null;     //节奏标志精灵		
	public long lastBeatTime = 0;
	public RhythmController(){
		init();		
	}
	public void onBeat(byte beatType) {
		// The first beat only records its time and shows nothing.
		if(lastBeatTime == 0){
			lastBeatTime = RandomUtil.now();
		}else if(RandomUtil.now() - lastBeatTime > 6000 || beatType == 4){
			lastBeatTime = RandomUtil.now();
			sprite.setVisible(true);
			sprite.playEffect(beatType);
		}
	}
	//绘制节奏标志
	public void draw(Canvas canvas) {
		sprite.Paint(canvas);
	}
	//初始化节奏标志
	public boolean init() {
		sprite = new Indicator();
		return true;
	}
	/**
	 * Nulling the sprite means draw and update must not be called after release.
	 */
	public void release() {
		if (sprite != null) {
			sprite.Release();
			sprite = null;
		}
	}
	//重置时间
	public void reset() {
		lastBeatTime = 0;
	}
	//节奏标志逻辑更新
	public void update() {
		sprite.OnTimer();
	}
}
