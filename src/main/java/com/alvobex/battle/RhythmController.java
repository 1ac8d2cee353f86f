/*
 * Shows the rhythm indicator for an event at most once every six seconds, though event type 4
 * always shows, and passes drawing, ticks and release on to the indicator sprite.
 */
package com.alvobex.battle;

import android.graphics.Canvas;

import com.alvobex.actor.Indicator;

//**************************************************************************
//RhythmController                                                           
//**************************************************************************
public class RhythmController {
	public Indicator sprite = null;     //节奏标志精灵		
	public long lastEventTime = 0;
	public RhythmController(){
		init();		
	}
	public void showEvent(byte eventType) {
		// The first event only records its time and shows nothing.
		if(lastEventTime == 0){
			lastEventTime = RandomUtil.now();
		}else if(RandomUtil.now() - lastEventTime > 6000 || eventType == 4){
			lastEventTime = RandomUtil.now();
			sprite.setVisible(true);
			sprite.playEffect(eventType);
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
	public void release() {
		if (sprite != null) {
			sprite.Release();
			sprite = null;
		}
	}
	//重置时间
	public void reset() {
		lastEventTime = 0;
	}
	//节奏标志逻辑更新
	public void update() {
		sprite.OnTimer();
	}
}
