/*
 * Shows a two-item image menu for turning sound on or off, drawn over a bitmap made from the
 * activity's current screen. The constructor runs init, which preselects the item matching the
 * app's sound flag. Choosing an item sets the activity's flag, and both a choice and the clear key
 * save that flag as the sound config and post a return to the main menu.
 */
package com.alvobex.app;

import android.graphics.Bitmap;

import com.alvobex.base.MenuWnd;
import com.watcherr.game.pataponmod.R;

//音频设置对话框
public class GameSoundSetMenuWnd extends MenuWnd {

	
	/**
	 * Item ids start at 1; the selection passed to PngMenuCtl_SetSel is zero-based, one less. The
	 * close item is also the item count.
	 */
	public static final byte SOUND_OPEN  = 1;
	public static final byte SOUND_CLOSE = 2;
	
	MainActivity m_MainAct = null;
	
	public GameSoundSetMenuWnd(MainActivity act) {
		super(act);
		
		m_MainAct = act;
		init();
	}
	
	public boolean init() {	
		PngMenuCtl_ReSetPNGMenu(Bitmap.createBitmap(m_MainAct.getScreenBmp()), 
				m_MainAct.getResources(), 0, 0, 		
				R.drawable.sound_no, 
				R.drawable.sound_yes);				
		PngMenuCtl_SetItemCount(SOUND_CLOSE);
		
		// Sound on preselects index 0 and sound off preselects index 1.
		if(m_MainAct.getApp().isSoundOpen())
			PngMenuCtl_SetSel((short) (SOUND_OPEN - 1));
		else
			PngMenuCtl_SetSel((short) (SOUND_CLOSE - 1));
		
		PngMenuCtl_SetBMPBKPos(0, 0);	//画背景
		PngMenuCtl_SetPosToScreenCenter();	//设置菜单显示位置

		PngMenuCtl_SetActive(true);
		PngMenuCtl_SetAutoRedraw(true);
		return true;
	}
	
	
	@Override
	public void OnCommandEvent(int iItem) {	
		
		switch ( iItem )
		{
		case SOUND_OPEN:
			m_MainAct.setSoundOpen(true);
			OnClrKeyEvent();
			break;
		case SOUND_CLOSE:
			m_MainAct.setSoundOpen(false);
			OnClrKeyEvent();
			break;
		}
	}
	
	@Override
	public void OnClrKeyEvent() {
		// Saves whatever the flag now holds, so backing out with the clear key also stores the
		// unchanged setting.
		m_MainAct.SetSoundConfig(m_MainAct.isSoundOpen());
		m_MainAct.sendEmptyMessage(MainActivity.APP_STATUS_MAINMENU);
	}

	public void reCycle() {
		PngMenuCtl_Release();
		m_MainAct = null;
		System.gc();
	}

	public String getMyName() {
		return "GameSoundSetMenuWnd";
	}

}
