package com.alvobex.app.base;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;

import com.alvobex.app.GameSoundSetMenuWnd;
import com.alvobex.app.MainActivity;
import com.alvobex.base.MenuWnd;
import com.watcherr.game.pataponmod.R;

//主菜单
public class MainMenuWnd extends MenuWnd {

	
	public static final byte MENU_ITEM_START			= 1;
	public static final byte MENU_ITEM_GAME_GUIDE		= 2;
	public static final byte MENU_ITEM_SOUND_SET		= 3;
	public static final byte MENU_ITEM_HELP_ABOUT		= 4;
	public static final byte MENU_ITEM_EXIT				= 5;
	
	MainActivity m_MainAct = null;
	/**
	 * The sound menu has no app status of its own: the main menu shows it, and it goes back by
	 * status 3, which shows this menu again without releasing it.
	 */
	GameSoundSetMenuWnd m_SoundSetWnd = null;
	
	public MainMenuWnd(MainActivity act) {
		super(act);
		
		m_MainAct = act;
		init();
	}
	
	public boolean init() {	
		PngMenuCtl_ReSetPNGMenu(LoadBKBmp(), 
				m_MainAct.getResources(), 0, 0, 		
				R.drawable.main_menu_no, 
				R.drawable.main_menu_yes);				
		// Exit has the highest id, so each strip holds five slices, one per id from 1 to 5.
		PngMenuCtl_SetItemCount(MENU_ITEM_EXIT);
		PngMenuCtl_SetSel((short)(MENU_ITEM_START-1));
		PngMenuCtl_SetBMPBKPos(0, 0);						//画背景
		PngMenuCtl_SetPosToScreenCenter();			//设置菜单显示位置

		PngMenuCtl_SetActive(true);
		PngMenuCtl_SetAutoRedraw(true);
		return true;
	}
	
	/**
	 * The background is stretched to the screen when the screen is not 800x480.
	 */
	Bitmap LoadBKBmp()
	{
		Bitmap bmp = m_MainAct.LoadResImage(R.drawable.main_menu_bg);
		Bitmap scaledBmp = Bitmap.createScaledBitmap(bmp, MainActivity.m_ScrW, MainActivity.m_ScrH, true);
		// The source is recycled only when a different bitmap came back, so the bitmap that is
		// returned is never recycled here.
		if(scaledBmp != bmp)
			bmp.recycle();
		return scaledBmp;
	}
	
	
	@Override
	public void OnCommandEvent(int iItem) {
		switch ( iItem )
		{
		case MENU_ITEM_START:
			// The start menu copies the screen bitmap when it is built, so it is saved first.
			m_MainAct.SaveScreenBmp(true);
			m_MainAct.sendEmptyMessage(MainActivity.APP_STATUS_GAME_START_MENU);
			break;
			
		case MENU_ITEM_GAME_GUIDE:
			m_MainAct.sendEmptyMessage(MainActivity.APP_STATUS_GAME_GUIDE_SHOW);
			break;
			
		case MENU_ITEM_SOUND_SET:
			// The screen is saved before the sound menu takes over the view, as for the start
			// menu.
			m_MainAct.SaveScreenBmp(true);
			// A sound menu left from an earlier visit is freed first, so at most one exists at a
			// time.
			ReleaseSoundSetWnd();
			m_SoundSetWnd = new GameSoundSetMenuWnd(m_MainAct);
			m_MainAct.setContentView(m_SoundSetWnd);
			break;
			
		case MENU_ITEM_HELP_ABOUT:
			m_MainAct.ShowHelpAboutDialogText(R.string.help_about);
			break;
			
		case MENU_ITEM_EXIT:
			ShowExitDialog();
			break;
		}
	}
	
	@Override
	public void OnClrKeyEvent() {
		// Back asks before leaving, in the same way as the exit item.
		ShowExitDialog();
	}
	
	/**
	 * The dialog can only be closed by its buttons, so the menu, inactive meanwhile, is always
	 * made active again by MyAppCancelExit or ends with MyAppExit.
	 */
	void ShowExitDialog()
	{
		// This keeps keys and touches that reach the menu underneath the dialog from acting until
		// a button is pressed.
		PngMenuCtl_SetActive(false);
		m_MainAct.ShowiPhoneDialog("确定要退出游戏吗？",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((Dialog)(v.getTag())).dismiss();
						m_MainAct.MyAppExit();
					}},
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((Dialog)(v.getTag())).dismiss();
						m_MainAct.MyAppCancelExit();
					}},
				false);
	}
	
	/**
	 * Finishing the activity runs onDestroy, which frees every window and the game scene and
	 * removes the ongoing notification.
	 */
	public void MyAppExit() {
		m_MainAct.finish();
	}
	
	public void MyAppCancelExit() {
		PngMenuCtl_SetActive(true);
		invalidate();
	}
	
	public void onResume_HandleEvent() {
		invalidate();
	}
	
	/**
	 * The menu runs no timer and plays no sound, so there is nothing to stop while suspended.
	 */
	public void onSuspend_HandleEvent() {
	}
	
	void ReleaseSoundSetWnd()
	{
		if(m_SoundSetWnd != null)
		{
			m_SoundSetWnd.reCycle();
			m_SoundSetWnd = null;
		}
	}

	public void reCycle() {
		// The sound menu is freed with this one, since it lives only as long as the main menu.
		ReleaseSoundSetWnd();
		PngMenuCtl_Release();
		m_MainAct = null;
		System.gc();
	}
}
