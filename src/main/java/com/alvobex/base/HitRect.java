package com.alvobex.base;

import java.io.Serializable;

/**
 * 矩形范围类，用于碰撞检测
 */
public class HitRect implements Serializable {
	public int left = 0;		//矩形左上角横坐标
	public int top  = 0; 		//矩形左上角纵坐标
	public int width = 0; 		//矩形宽度
	public int height = 0;		//矩形高度
	/**
	 * 设置矩形坐标
	 * @param x 矩形左上角横坐标
	 * @param y 矩形左上角纵坐标
	 * @param w 矩形宽度
	 * @param h 矩形高度
	 */
	public void setBounds(int x, int y, int w, int h) {
		this.left = x;
		this.top = y;
		this.width = w;
		this.height = h;
	}
	
	/**
	 * 判断矩形范围是否包含当前点
	 * @param x 当前点横坐标
	 * @param y 当前点纵坐标
	 * @return 如果当前点在矩形范围内，则返回true，否则返回false
	 */
	public boolean contains(int x,int y) {
		// Edges are inclusive, so a rectangle of width w spans w+1 pixels; for example, left 10
		// and width 5 accepts x from 10 to 15.
		if (x < this.left) return false;
		else if(x > this.left + this.width) return false;
		else if(y < this.top) return false;
		else if(y > this.top + this.height) return false;
		else return true;
	}	
}
