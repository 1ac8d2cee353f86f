package com.alvobex.app.base;

import android.graphics.Canvas;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.alvobex.app.MainActivity;
import com.alvobex.base.BaseSurfaceView;
import com.alvobex.base.SplashSprite;

import java.util.Timer;
import java.util.TimerTask;

//--------------------------------------------------------------------------------------
//SplashWnd
//--------------------------------------------------------------------------------------
public class SplashWnd extends BaseSurfaceView
{
	private Timer mTimer					= null;
	boolean beSuspend						= false;
	MainActivity m_MainAct					= null;
	private SplashSprite m_pLogoSprite		= null;
	
	/**
	 * Surface-view splash that shows a logo sprite on white and moves on to the main menu.
	 */
	public SplashWnd(MainActivity ma)
	{
		super(ma);
		Init(ma);
	}
	
	private void CancelTimerTask()
	{
		if(mTimer != null)
			mTimer.cancel();
		mTimer = null;
	}

	private void Init(MainActivity ma)
	{
		m_MainAct = ma;
		this.m_pLogoSprite = new SplashSprite();
		this.m_pLogoSprite.setSpritePosition(MainActivity.W() / 2, MainActivity.H() / 2);
	}
	
	private void ReleaseLogoBmp()
	{
		if(this.m_pLogoSprite != null)
		{
			this.m_pLogoSprite.Release();
			this.m_pLogoSprite = null;
		}
	}
	
	@Override
	public void OnTimer()
	{
		this.m_pLogoSprite.OnTimer();		
	}

	@Override
	public void Paint(Canvas g)
	{
		g.drawColor(Color.WHITE);
		this.m_pLogoSprite.Paint(g);
	}
	
	@Override
	public String getClassName()
	{
		return "SplashWnd";
	}

	@Override
	public boolean isAppSuspend()
	{
		return m_MainAct.isAppSuspend();
	}
	
	public void nextWindow()
	{
		CancelTimerTask();
		// The draw loop stops before the main menu's status is posted so the surface is not drawn
		// while the next window takes over.
		this.stoploop(true);
		if(!this.isAppSuspend())
			m_MainAct.sendEmptyMessage(MainActivity.APP_STATUS_MAINMENU);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Key presses are consumed; only a key release advances the splash.
		return true;
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		this.nextWindow();
		return super.onKeyUp(keyCode, event);
	}
	
	public void onResume_HandleEvent()
	{
		// A resume after a suspend moves straight on, since the timer was cancelled and the loop
		// stopped at suspend.
		if(beSuspend)
		{
			beSuspend = false;
			nextWindow();
		}
	}
	
	public void onSuspend_HandleEvent()
	{
		beSuspend = true;
		this.stoploop(true);
		CancelTimerTask();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch(event.getAction())
		{
		case MotionEvent.ACTION_UP:
			this.nextWindow();
			break;
		}
		return true;
	}
	
	public void reCycle()
	{
		// The loop is stopped and the timer cancelled before the logo sprite is released, so
		// OnTimer and Paint do not run against a null sprite.
		super.Release();
		this.stoploop();
		CancelTimerTask();
		ReleaseLogoBmp();
		System.gc();
	}
	
	public void setTimerTask()
	{
		// Stops the draw loop, then posts the main menu's status after two seconds unless the app
		// is suspended; calling it again while a timer is pending replaces the reference without
		// cancelling the earlier timer.
		this.stoploop();
		mTimer = new Timer(true);
		mTimer.schedule(new TimerTask() 
		{
			@Override
			public void run() 
			{
				if(!isAppSuspend())
					m_MainAct.sendEmptyMessage(MainActivity.APP_STATUS_MAINMENU);
			}
		}, 2 * 1000);
	}
}
//--------------------------------------------------------------------------------------
//SplashWnd END
//--------------------------------------------------------------------------------------
