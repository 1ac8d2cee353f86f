package com.alvobex.base;

import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * 输入事件状态标识
 */
public class InputState {
	private MotionEvent motionEvent = null;		//触摸输入信息
	public int action = 0;						//哪些类型的输入事件发生了
	private int keyCode = 0;
	
	/**
	 * 处理输入事件和对应属性设置
	 * @param mEvent MotionEvent触摸事件信息
	 * @param kEvent	KeyEvent事件信息
	 * @param keyCode 键盘码
	 * @return 布尔值，返回true标识有事件发生，否则无事件发生
	 */
	public boolean handleInput(MotionEvent mEvent, KeyEvent kEvent, int keyCode) {
		// A touch event takes precedence over a key event. Key actions other than DOWN or UP leave
		// the previous action and key code in place.
		if(mEvent != null) {
			this.action = 768;	// 触摸事件
			motionEvent = mEvent;
		}
		else if(kEvent != null) {
			if(kEvent.getAction() == KeyEvent.ACTION_DOWN) {
				this.action = 257;	// 按键按下
				this.keyCode = keyCode;
			}
			else if(kEvent.getAction() == KeyEvent.ACTION_UP) {
				this.action = 256;	// 按键抬起
				this.keyCode = keyCode;
			}
		}
		// Always true, even when both events are null.
		return true;
	}
	
	/**
	 * 构造函数
	 */
	public InputState() {
		motionEvent = null;
		this.action = 0;
		this.keyCode = 0;
	}
	
	/**
	 * 获取输入事件类型：768 为触摸事件，257 为按键按下，256 为按键抬起
	 * @return 输入事件类型
	 */
	public int getAction() {
		return this.action;
	}
	
	/**
	 * 获取运动事件对象
	 * @return 运动事件
	 */
	public MotionEvent getMotionEvent() {
		return motionEvent;
	}
	
	/**
	 * 获取键盘码
	 * @return 键盘码
	 */
	public int getKeyCode() {
		return this.keyCode;
	}
}
