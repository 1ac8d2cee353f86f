package com.alvobex.app.base;

import android.graphics.Bitmap;

import com.alvobex.app.MainActivity;
import com.alvobex.base.MenuWnd;
import com.alvobex.battle.GameScene;
import com.watcherr.game.pataponmod.R;

//游戏暂停菜单
public class GamePauseMenuWnd extends MenuWnd {

	
	public static final byte MENU_ITEM_CONTINUE_GAME	= 1;
	public static final byte MENU_ITEM_MERCENARY_MART	= 2;
	public static final byte MENU_ITEM_MAIN_MENU		= 3;
	
	MainActivity m_MainAct = null;
	
	/**
	 * The menu draws over a copy of the battle picture that GameScene.switchState(3) kept in
	 * screenCache; the cache is released once copied, so the next pause captures a fresh one.
	 */
	public GamePauseMenuWnd(MainActivity act) {
		super(act);
		
		m_MainAct = act;
		init();
	}
	
	public boolean init() {	
		GameScene game = GameScene.getInstance();
		// A pause menu restored with the activity has no cache yet, so the loaded battle is drawn
		// into one.
		Bitmap battleBmp = (game.screenCache != null ? game.screenCache : game.captureScreen());
		// The menu recycles its background in PngMenuCtl_Release, so it is given a bitmap made
		// from the cache rather than the cache itself.
		PngMenuCtl_ReSetPNGMenu(Bitmap.createBitmap(battleBmp), 
				m_MainAct.getResources(), 0, 0, 		
				R.drawable.game_pause_menu_no, 
				R.drawable.game_pause_menu_yes);
		// This frees the cache that was just used, so the next pause starts with no cache and
		// captures a new picture.
		game.releaseScreenCache();
		// The highest id is also the item count, so each strip is cut into three slices for ids 1
		// to 3.
		PngMenuCtl_SetItemCount(MENU_ITEM_MAIN_MENU);
		// The selection is zero-based, so continue (id 1) is index 0.
		PngMenuCtl_SetSel((short)(MENU_ITEM_CONTINUE_GAME-1));
		PngMenuCtl_SetBMPBKPos(0, 0);						//画背景
		PngMenuCtl_SetPosToScreenCenter();			//设置菜单显示位置

		PngMenuCtl_SetActive(true);
		PngMenuCtl_SetAutoRedraw(true);
		return true;
	}
	
	
	@Override
	public void OnCommandEvent(int iItem) {
		switch ( iItem )
		{
		case MENU_ITEM_CONTINUE_GAME:
			// Pending action 2 makes GameView.surfaceCreated switch the battle back on once status
			// 5 shows the game view; the menu takes no more input meanwhile.
			PngMenuCtl_SetActive(false);
			GameScene.getInstance().exitWithCode(2);
			break;
			
		case MENU_ITEM_MERCENARY_MART:
			m_MainAct.sendEmptyMessage(MainActivity.APP_STATUS_GAME_MERCENARY_MART);
			break;
			
		case MENU_ITEM_MAIN_MENU:
			// A null name writes the normal save, the one the start menu's continue loads.
			GameScene.getInstance().saveGame(null);	//保存游戏进度
			m_MainAct.sendEmptyMessage(MainActivity.APP_STATUS_MAINMENU);
			break;
		}
	}
	
	@Override
	public void OnClrKeyEvent() {
		// Back resumes the battle in the same way as choosing continue.
		OnCommandEvent(MENU_ITEM_CONTINUE_GAME);
	}

	public void reCycle() {
		PngMenuCtl_Release();
		m_MainAct = null;
		System.gc();
	}
}
