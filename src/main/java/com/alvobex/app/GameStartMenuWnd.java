/*
 * Shows a three-item image menu, drawn over a bitmap of the current screen, to start a new game,
 * continue a saved one or cancel. Every command first sets the GameScene singleton's mode. New
 * game and continue both need InitGame to provide a scene. New game commits the scene's data and
 * exits it with code 1. Continue loads saved progress and exits with code 2, or shows an error
 * dialog. Cancel and the clear key post a return to the main menu.
 */
package com.alvobex.app;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;

import com.alvobex.base.MenuWnd;
import com.alvobex.battle.GameScene;
import com.watcherr.game.pataponmod.R;

//游戏开始菜单对话框
public class GameStartMenuWnd extends MenuWnd{

	
	public static final byte MENU_ITEM_NEW_GAME			= 1;
	public static final byte MENU_ITEM_CONTINUE_GAME 	= 2;
	public static final byte MENU_ITEM_CANCEL			= 3;
	
	MainActivity m_MainAct = null;
	
	public GameStartMenuWnd(MainActivity act) {
		super(act);
		
		m_MainAct = act;
		init();
	}
	
	public boolean init() {	
		PngMenuCtl_ReSetPNGMenu(Bitmap.createBitmap(m_MainAct.getScreenBmp()), 
				m_MainAct.getResources(), 0, 0, 		
				R.drawable.game_start_menu_no, 
				R.drawable.game_start_menu_yes);				
		// The cancel id, 3, doubles as the item count.
		PngMenuCtl_SetItemCount(MENU_ITEM_CANCEL);
		// The selection is zero-based: new game, item 1, is index 0.
		PngMenuCtl_SetSel((short)(MENU_ITEM_NEW_GAME-1));
		PngMenuCtl_SetBMPBKPos(0, 0);						//画背景
		PngMenuCtl_SetPosToScreenCenter();			//设置菜单显示位置

		PngMenuCtl_SetActive(true);
		PngMenuCtl_SetAutoRedraw(true);
		return true;
	}
	
	

	
	@Override
	public void OnCommandEvent(int iItem) {
		// The game's mode is set to 6 before any item is handled, including cancel.
		GameScene.getInstance().setMode((byte) 6);
		
		switch ( iItem )
		{
		case MENU_ITEM_NEW_GAME:
			if(m_MainAct.InitGame()){
				GameScene.getInstance().commitData();
				GameScene.getInstance().exitWithCode(1);
			}
			break;
			
		case MENU_ITEM_CONTINUE_GAME:
			if(m_MainAct.InitGame()){
				// The menu is deactivated only after a successful load; on failure it stays active
				// behind the error dialog.
				if(MainActivity.m_Game.loadGame(null)){	//读取游戏进度
					PngMenuCtl_SetActive(false);
					MainActivity.m_Game.exitWithCode(2);
				}
				else
					ShowReadGameFail();
			}
			break;
			
		case MENU_ITEM_CANCEL:
			OnClrKeyEvent();
			break;
		}
	}
	
	@Override
	public void OnClrKeyEvent() {
		m_MainAct.sendEmptyMessage(MainActivity.APP_STATUS_MAINMENU);
	}

	
	void ShowReadGameFail()
	{
		// The dialog's view tag holds the Dialog, which the handler dismisses after reactivating
		// the menu.
		m_MainAct.ShowiPhoneMessageDialog("游戏存档读取失败！",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PngMenuCtl_SetActive(true);
						((Dialog)(v.getTag())).dismiss();				
				}});
	}


	/**
	 * Clears the activity reference, so any later command or key event on this window would fail.
	 */
	public void reCycle() {
		PngMenuCtl_Release();
		m_MainAct = null;
		System.gc();
	}
}
