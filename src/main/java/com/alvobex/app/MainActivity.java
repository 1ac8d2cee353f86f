/*
 * Runs the app as a state machine of screens keyed by the APP_STATUS constants. Status changes
 * arrive as handler messages whose what is the new status. setAppNextStage releases the old
 * screen's window, records the previous and current status, builds the new window in Wnd_Init and
 * sets it as the content view. The static m_Game scene is shared with the menu windows and is
 * released only by Wnd_ReleaseAll. Lifecycle callbacks stop sound, save play state to a temporary
 * file and reload it on restore, and pass suspend and resume to the current screen.
 */
package com.alvobex.app;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;

import cn.cmgame.billing.api.GameInterface;

import com.pay.platform.EGamePlatformPay;
import com.zaldarel.SpriteLoader;
import com.test.apkutil.ApkUtil;
import com.alvobex.app.base.EGameSplash;
import com.alvobex.app.base.GamePauseMenuWnd;
import com.alvobex.app.base.MainMenuWnd;
import com.alvobex.app.base.SoundNoteMenuWnd;
import com.alvobex.app.base.SplashWnd;
import com.alvobex.base.theApp;
import com.alvobex.battle.GameGuideWindow;
import com.alvobex.battle.GameScene;
import com.alvobex.battle.MartScreen;

public class MainActivity extends EGamePlatformPay {

	// 游戏状态宏定义
	public static final byte APP_STATUS_null = 20;
	public static final byte APP_STATUS_EGAME = 0;
	public static final byte APP_STATUS_SOUND_NOTE = 1;
	public static final byte APP_STATUS_SPLASH = 2;
	public static final byte APP_STATUS_MAINMENU = 3;
	public static final byte APP_STATUS_GAME_PLAY = 5;
	public static final byte APP_STATUS_GAME_MERCENARY_MART = 6;
	public static final byte APP_STATUS_GAME_PAUSE_MENU = 10;
	public static final byte APP_STATUS_GAME_START_MENU = 12;
	public static final byte APP_STATUS_GAME_GUIDE_SHOW = 13;
	/**
	 * setAppNextStage treats this value as a restart of startOnCreate rather than as a screen.
	 */
	public static final byte APP_STATUS_APPINIT = -1;
	public static final int APP_ERROR = 0xff;

	// 常量
	public static final byte MAX_NAME_LEN = 0x40;
	private static final String GAME_SAVE_TEMP_FILE_NAME = "gamesavetemp.dat";

	// 变量

	public static GameScene m_Game = null;

	public static GameScene getGame() {
		return m_Game;
	}

	EGameSplash m_EGameSplash = null;
	SoundNoteMenuWnd m_SoundNoteWnd = null;
	MainMenuWnd m_MainMenu = null;
	GamePauseMenuWnd m_GamePauseMenuWnd = null;
	GameSoundSetMenuWnd m_GameSoundSetMenuWnd = null;
	GameStartMenuWnd m_GameStartMenuWnd = null;
	MartScreen m_MercenaryMartWnd = null;
	SpriteLoader m_pMEngine = null;

	// 对话框类
	public GameGuideWindow m_GameGuideWnd = null;

	// 闪屏
	public SplashWnd m_SplashWnd = null;

	// 辅助已消息处理类句柄
	private Handler m_MainActivity_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				setAppNextStage(msg.what);
				break;
			}
		}
	};

	/**
	 * Creates and loads the scene only the first time; later calls reuse it, and the result is
	 * true once a scene exists.
	 */
	public boolean InitGame() {
		if (m_Game == null) {
			m_Game = new GameScene(this);
			m_Game.loadResources();
		}

		return m_Game != null;
	}

	@Override
	public void MyAppCancelExit() {
		GameScene.getActivity().m_MainMenu.MyAppCancelExit();
	}

	@Override
	public void MyAppExit() {
		GameScene.getActivity().m_MainMenu.MyAppExit();
	}

	protected void StopMusicAndSound() {
		if (m_Game != null)
			m_Game.stopAllSounds();
	}

	/**
	 * Builds the window for a status only when it is missing, so a screen whose window was not
	 * freed is reused. GAME_PLAY only makes sure the scene exists. No case builds the sound set
	 * menu. The method always returns true.
	 */
	protected boolean Wnd_Init(int new_status) {
		switch (new_status) {
		case APP_STATUS_SOUND_NOTE:
			if (m_SoundNoteWnd == null)
				m_SoundNoteWnd = new SoundNoteMenuWnd(this);
			break;
		case APP_STATUS_SPLASH:
			if (m_SplashWnd == null) {
				m_SplashWnd = new SplashWnd(this);
			}
			break;
		case APP_STATUS_MAINMENU:
			if (m_MainMenu == null) {
				m_MainMenu = new MainMenuWnd(this);
			}
			break;
		case APP_STATUS_GAME_PAUSE_MENU:
			if (m_GamePauseMenuWnd == null) {
				m_GamePauseMenuWnd = new GamePauseMenuWnd(this);
			}
			break;
		case APP_STATUS_GAME_START_MENU:
			if (m_GameStartMenuWnd == null) {
				m_GameStartMenuWnd = new GameStartMenuWnd(this);
			}
			break;
		case APP_STATUS_EGAME:
			if (m_EGameSplash == null)
				m_EGameSplash = new EGameSplash(this);
			break;
		case APP_STATUS_GAME_GUIDE_SHOW:
			if (m_GameGuideWnd == null)
				m_GameGuideWnd = new GameGuideWindow(this);
			break;
		case APP_STATUS_GAME_PLAY:
			InitGame();
			break;
		case APP_STATUS_GAME_MERCENARY_MART:
			if (m_MercenaryMartWnd == null) {
				m_MercenaryMartWnd = new MartScreen(this);
			}
			break;

		}
		return true;
	}

	protected void Wnd_InitAll() {
		m_EGameSplash = new EGameSplash(this);
		m_SoundNoteWnd = new SoundNoteMenuWnd(this);
		m_SplashWnd = new SplashWnd(this);
		m_GameGuideWnd = new GameGuideWindow(this);
		m_MainMenu = new MainMenuWnd(this);
		InitGame();
		m_GameSoundSetMenuWnd = new GameSoundSetMenuWnd(this);
		m_GameStartMenuWnd = new GameStartMenuWnd(this);
		m_GamePauseMenuWnd = new GamePauseMenuWnd(this);
	}

	/**
	 * Frees only the window of the status being left; new_status is not read. GAME_PLAY has no
	 * case, so the scene survives leaving play, and the guide window is freed with
	 * releaseResources rather than reCycle.
	 */
	protected void Wnd_Release(int old_status, int new_status) {
		switch (old_status) {
		case APP_STATUS_EGAME:
			if (m_EGameSplash != null) {
				m_EGameSplash.reCycle();
				m_EGameSplash = null;
			}
			break;
		case APP_STATUS_SOUND_NOTE:
			if (m_SoundNoteWnd != null) {
				m_SoundNoteWnd.reCycle();
				m_SoundNoteWnd = null;
			}
			break;
		case APP_STATUS_SPLASH:
			if (m_SplashWnd != null) {
				m_SplashWnd.reCycle();
				m_SplashWnd = null;
			}
			break;
		case APP_STATUS_GAME_MERCENARY_MART:
			if (m_MercenaryMartWnd != null) {
				m_MercenaryMartWnd.reCycle();
				m_MercenaryMartWnd = null;
			}
			break;
		case APP_STATUS_MAINMENU:
			if (m_MainMenu != null) {
				m_MainMenu.reCycle();
				m_MainMenu = null;
			}
			break;
		case APP_STATUS_GAME_PAUSE_MENU:
			if (m_GamePauseMenuWnd != null) {
				m_GamePauseMenuWnd.reCycle();
				m_GamePauseMenuWnd = null;
			}
			break;
		case APP_STATUS_GAME_START_MENU:
			if (m_GameStartMenuWnd != null) {
				m_GameStartMenuWnd.reCycle();
				m_GameStartMenuWnd = null;
			}
			break;
		case APP_STATUS_GAME_GUIDE_SHOW:
			if (m_GameGuideWnd != null) {
				m_GameGuideWnd.releaseResources();
				m_GameGuideWnd = null;
			}
			break;
		case APP_STATUS_null:
			Wnd_ReleaseAll();
			break;
		}
		System.gc();
	}

	protected void Wnd_ReleaseAll() {
		// Waits on theApp and suspends the current screen before freeing anything; unlike
		// Wnd_Release, this also frees the scene and the sprite loader.
		theApp.getInstance().waitUntilStopped();
		ISMSPROXY_SuspendApp();
		if (m_MercenaryMartWnd != null) {
			m_MercenaryMartWnd.reCycle();
			m_MercenaryMartWnd = null;
		}
		if (m_EGameSplash != null) {
			m_EGameSplash.reCycle();
			m_EGameSplash = null;
		}

		if (m_SoundNoteWnd != null) {
			m_SoundNoteWnd.reCycle();
			m_SoundNoteWnd = null;
		}

		if (m_SplashWnd != null) {
			m_SplashWnd.reCycle();
			m_SplashWnd = null;
		}
		if (m_GameGuideWnd != null) {
			m_GameGuideWnd.releaseResources();
			m_GameGuideWnd = null;
		}
		if (m_MainMenu != null) {
			m_MainMenu.reCycle();
			m_MainMenu = null;
		}
		if (m_GameSoundSetMenuWnd != null) {
			m_GameSoundSetMenuWnd.reCycle();
			m_GameSoundSetMenuWnd = null;
		}
		if (m_GameStartMenuWnd != null) {
			m_GameStartMenuWnd.reCycle();
			m_GameStartMenuWnd = null;

		}
		if (m_Game != null) {
			m_Game.release();
			m_Game = null;
		}
		if (m_pMEngine != null) {
			m_pMEngine.destroy();
			m_pMEngine = null;
		}

		if (m_GamePauseMenuWnd != null) {
			m_GamePauseMenuWnd.reCycle();
			m_GamePauseMenuWnd = null;
		}

	}

	/**
	 * Called when the activity is first created.
	 */
	protected boolean onAppInitData() {
		// Status is set to APPINIT before the sound config is read and the engine is made, so the
		// first real stage change sees a different status.
		setAppStatus(APP_STATUS_APPINIT);
		GetSoundConfig();
		// The sprite files are scaled from 120 dpi.
		m_pMEngine = new SpriteLoader(this, DisplayMetrics.DENSITY_LOW);
		InitGame();
		return true;
	}

	protected void onAppFreeData() {
		// APP_STATUS_null as the old status routes to Wnd_ReleaseAll.
		Wnd_Release(MainActivity.APP_STATUS_null, MainActivity.APP_STATUS_null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ApkUtil.creatShortcut(this);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		// Data init must run first because startOnCreate shows the first screen, which relies on
		// the sound config and the scene.
		onAppInitData();
		startOnCreate();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		onAppFreeData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Sound stops and the suspend flag is set before the platform hook; when
		// onGameSmsProxySuspend returns false, the current screen is suspended here directly.
		StopMusicAndSound();
		setAppSuspend(true);
		if (!onGameSmsProxySuspend()) {
			ISMSPROXY_SuspendApp();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);

		// Keys match those written in onSaveInstanceState. Play and pause both reload the
		// temporary save and reopen as the pause menu with play as the previous status. The start
		// menu reopens as the main menu. The mart reloads the save and keeps the pause menu as its
		// previous status.
		setAppStatus(savedInstanceState.getInt("AppStatus"));
		setAppPreStatus(savedInstanceState.getInt("AppPreStatus"));

		switch (getAppStatus()) {
		case APP_STATUS_GAME_PLAY:
		case APP_STATUS_GAME_PAUSE_MENU:
			if (m_Game == null)
				m_Game = new GameScene(this);
			m_Game.loadGame(GAME_SAVE_TEMP_FILE_NAME);
			setAppPreStatus(APP_STATUS_GAME_PLAY);
			setAppStatus(APP_STATUS_GAME_PAUSE_MENU);
			break;
		case APP_STATUS_GAME_START_MENU:
			setAppPreStatus(APP_STATUS_GAME_START_MENU);
			setAppStatus(APP_STATUS_MAINMENU);
			break;
		case APP_STATUS_GAME_MERCENARY_MART:
			if (m_Game == null)
				m_Game = new GameScene(this);
			m_Game.loadGame(GAME_SAVE_TEMP_FILE_NAME);
			setAppPreStatus(APP_STATUS_GAME_PAUSE_MENU);
			setAppStatus(APP_STATUS_GAME_MERCENARY_MART);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Mirrors onPause: unless the platform hook handles resume, the suspend flag is cleared
		// and the current screen resumed.
		if (!onGameSmsProxyResume()) {
			setAppSuspend(false);
			ISMSPROXY_ResumeApp();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		StopMusicAndSound();
		setAppSuspend(true);
		// Only the play, mart and pause statuses save, and the scene is paused before saveGame
		// writes the temporary file.
		switch (getAppStatus()) {
		case APP_STATUS_GAME_PLAY:
		case APP_STATUS_GAME_MERCENARY_MART:
		case APP_STATUS_GAME_PAUSE_MENU:
			if (m_Game != null) {
				m_Game.setPaused(true);
				m_Game.saveGame(GAME_SAVE_TEMP_FILE_NAME);
			}
			break;
		default:
			break;
		}

		outState.putInt("AppStatus", getAppStatus());
		outState.putInt("AppPreStatus", getAppPreStatus());
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();
		StopMusicAndSound();
		setAppSuspend(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	public final void removeMessages(int what) {
		this.m_MainActivity_Handler.removeMessages(what);
	}

	@Override
	public void sendEmptyMessage(int what) {
		this.m_MainActivity_Handler.sendEmptyMessage(what);
	}

	// theApp消息事件
	public void setAppNextStage(final int newStage) {
		if (APP_STATUS_APPINIT == newStage) {
			this.startOnCreate();

		} else {
			if (getAppStatus() != newStage) {

				Wnd_Release(getAppStatus(), newStage);// 清除不必要的资源

				setAppPreStatus(getAppStatus());// 保存上一状态
				setAppStatus(newStage);// 设置当前状态
			}
			// 判断当前状态合法有效性
			if (Wnd_Init(newStage)) {
				switch (newStage) {
				case APP_STATUS_SOUND_NOTE:
					setContentView(this.m_SoundNoteWnd);
					break;
				case APP_STATUS_SPLASH:
					this.setContentView(m_SplashWnd);
					break;
				case APP_STATUS_MAINMENU:
					setContentView(this.m_MainMenu);
					break;
				case APP_STATUS_GAME_PAUSE_MENU:
					this.setContentView(this.m_GamePauseMenuWnd);
					break;
				case APP_STATUS_GAME_START_MENU:
					setContentView(this.m_GameStartMenuWnd);
					break;
				case APP_STATUS_EGAME:
					setContentView(m_EGameSplash);
					break;
				case APP_STATUS_GAME_GUIDE_SHOW:
					setContentView(this.m_GameGuideWnd);
					break;
				case APP_STATUS_GAME_PLAY:
					// The game view is set only when another view shows, so re-entering play while
					// it shows does not reset the view.
					if (!m_Game.isViewSet()) {
						setContentView(m_Game.getView());
					}

					break;
				case APP_STATUS_GAME_MERCENARY_MART:
					setContentView(m_MercenaryMartWnd);
					break;
				}
			}
		}
	}

	protected void startOnCreate() {
		// Skipped entirely while the app is suspended.
		if (!this.isAppSuspend())
			switch (this.GetPlatformID()) {
			// The platform id decides the first screen; platforms other than EGAME and CMGAME go
			// to the sound prompt.
			case PLATFORM_EGAME:
				this.setAppNextStage(MainActivity.APP_STATUS_EGAME);
				break;
			case PLATFORM_MM:
				this.setAppNextStage(MainActivity.APP_STATUS_SOUND_NOTE);
				break;

			case PLATFORM_CMGAME:
				// 读取计费平台的音乐设置并保存
				setSoundOpen(GameInterface.isMusicEnabled());
				SetSoundConfig(isSoundOpen());
				this.setAppNextStage(MainActivity.APP_STATUS_SPLASH);				
				break;

			default:
				this.setAppNextStage(MainActivity.APP_STATUS_SOUND_NOTE);
			}
	}

	@Override
	protected void ISMSPROXY_ForceReturnToMainMenu() {
		switch (this.getAppStatus()) {
		case APP_STATUS_GAME_PLAY:
		case APP_STATUS_GAME_MERCENARY_MART:
		case APP_STATUS_GAME_PAUSE_MENU:
			if (m_Game != null)
				m_Game.setPaused(true);
			sendEmptyMessage(MainActivity.APP_STATUS_MAINMENU);
			break;
		}

	}

	@Override
	protected boolean ISMSPROXY_SavePropsNewDataForBuySuc(int goods_num) {
		// Reports success without saving anything.
		return true;
	}

	@Override
	protected void ISMSPROXY_ReadPropsDataToApp(int goods_num) {
		// The goods number is narrowed to a byte and added as a slot to the game state.
		getApp().getGameState().addSlot((byte) goods_num);
	}

	@Override
	protected void ISMSPROXY_SavePropsData() {
	}

	@Override
	protected void ISMSPROXY_ResumeApp() {
		switch (this.getAppStatus()) {
		case APP_STATUS_SPLASH:
			if (m_SplashWnd != null) {
				m_SplashWnd.onResume_HandleEvent();
			} else {
				setAppNextStage(getAppStatus());
			}
			break;
		case APP_STATUS_GAME_PLAY:
			if (m_Game != null) {
				m_Game.resume();
			} else {
				setAppNextStage(getAppStatus());
			}
			break;
		case APP_STATUS_MAINMENU:
			if (m_MainMenu != null) {
				m_MainMenu.onResume_HandleEvent();
			} else {
				setAppNextStage(getAppStatus());
			}
			break;
		case APP_STATUS_GAME_MERCENARY_MART:
			if (m_MercenaryMartWnd != null) {
				m_MercenaryMartWnd.postRefresh();
			} else {
				setAppNextStage(getAppStatus());
			}
			break;
		case APP_STATUS_EGAME:
			if (m_EGameSplash != null) {
				m_EGameSplash.onResume_HandleEvent();
			} else {
				setAppNextStage(getAppStatus());
			}
			break;
		case APP_STATUS_GAME_GUIDE_SHOW:
			if (m_GameGuideWnd != null) {
				m_GameGuideWnd.resumeGuide();
			} else {
				setAppNextStage(getAppStatus());
			}
			break;
		default:
			setAppNextStage(getAppStatus());
			break;
		}
	}

	@Override
	protected void ISMSPROXY_SuspendApp() {

		// Sound stops for every status. The mart window is closed rather than suspended, and
		// statuses without a case get no further handling.
		StopMusicAndSound();
		switch (this.getAppStatus()) {
		case APP_STATUS_EGAME:
			if (m_EGameSplash != null)
				m_EGameSplash.onSuspend_HandleEvent();
			break;
		case APP_STATUS_SPLASH:
			if (m_SplashWnd != null)
				m_SplashWnd.onSuspend_HandleEvent();
			break;
		case APP_STATUS_MAINMENU:
			if (m_MainMenu != null)
				m_MainMenu.onSuspend_HandleEvent();
			break;
		case APP_STATUS_GAME_PLAY:
			if (m_Game != null)
				m_Game.suspend();
			break;
		case APP_STATUS_GAME_MERCENARY_MART:

			if (m_MercenaryMartWnd != null) {
				m_MercenaryMartWnd.close();
			}
			break;

		case APP_STATUS_GAME_GUIDE_SHOW:
			if (m_GameGuideWnd != null) {
				m_GameGuideWnd.pauseGuide();
			}
			break;
		}

	}
}
