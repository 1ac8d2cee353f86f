package com.alvobex.app.base;

import com.alvobex.app.MainActivity;
import com.alvobex.base.MenuWnd;

/** SKELETON: signatures only, so the tree compiles; the menus work fills it in. */
public class GamePauseMenuWnd extends MenuWnd {
	public GamePauseMenuWnd(MainActivity act) { super(act); }
	@Override public void OnCommandEvent(int item) { }
	@Override public void OnClrKeyEvent() { }
	public void reCycle() { }
}
