package com.alvobex.app.base;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.alvobex.app.MainActivity;
import com.watcherr.game.pataponmod.R;

import java.util.Timer;
import java.util.TimerTask;

//--------------------------------------------------------------------------------------
//EGameSplash
//--------------------------------------------------------------------------------------
public class EGameSplash extends View
{
	private Timer mTimer					= null;	
	boolean beSuspend						= false;
	Bitmap m_pEGameSplashImg				= null;
	MainActivity m_MainAct					= null;
	
	/**
	 * Splash view showing a centred logo on white; it moves on after three seconds or on the first
	 * key release or touch release, whichever comes first.
	 */
	public EGameSplash(MainActivity mAct)
	{
		super(mAct);
		m_MainAct = mAct;
		m_pEGameSplashImg = m_MainAct.LoadResImage(R.drawable.egamelogo);
		setTimerTask();
	}
	
	private void setTimerTask()
	{
		// The guard keeps a second call from scheduling another timer while one is pending.
		if(mTimer == null)
		{
			// A daemon timer thread, so a pending splash timer does not keep the process alive.
			mTimer = new Timer(true);
			mTimer.schedule(new TimerTask() 
			{
				@Override
				public void run() 
				{
					// Runs on the timer thread, so it only posts the sound prompt's status to the
					// activity instead of touching the view; the status check skips the post once
					// the app has left the splash.
					if(m_MainAct.getAppStatus() == MainActivity.APP_STATUS_EGAME)
					{
						// Dropping any queued message first means the splash posts at most one
						// pending message.
						m_MainAct.removeMessages(MainActivity.APP_STATUS_SOUND_NOTE);
						m_MainAct.sendEmptyMessage(MainActivity.APP_STATUS_SOUND_NOTE);						
					}
				}
			}, 3 * 1000);
		}
	}
	
	protected void CancelTimerTask() 
	{
		if(mTimer != null)
			mTimer.cancel();
		mTimer = null;
	}
	
	public void nextWindow()
	{
		// Cancelling first stops the timer from posting the message again after a key or touch
		// already did.
		CancelTimerTask();
		if(m_MainAct.getAppStatus() == MainActivity.APP_STATUS_EGAME)
		{
			setFocusable(false);
			m_MainAct.removeMessages(MainActivity.APP_STATUS_SOUND_NOTE);
			m_MainAct.sendEmptyMessage(MainActivity.APP_STATUS_SOUND_NOTE);
		}
	}
	@Override
	protected void onDraw(Canvas canvas)
	{
		if(m_MainAct.getAppStatus() == MainActivity.APP_STATUS_EGAME)
		{		
			canvas.drawRGB(255, 255, 255);
			canvas.drawBitmap(m_pEGameSplashImg, (getWidth() - m_pEGameSplashImg.getWidth()) / 2, (getHeight() - m_pEGameSplashImg.getHeight()) / 2, null);
			// Focus is taken only while the splash is drawn, so key events reach onKeyUp;
			// nextWindow clears it again.
			setFocusable(true);
			super.onDraw(canvas);			
		}
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		nextWindow();		
		return super.onKeyUp(keyCode, event);
	}
	
	public void onResume_HandleEvent()
	{
		// Only a resume that follows a suspend skips the splash, because the timer was cancelled
		// at suspend and would never fire.
		if(beSuspend)
		{
			beSuspend = false;
			nextWindow();
		}
	}
	
	public void onSuspend_HandleEvent()
	{
		beSuspend = true;
		m_MainAct.removeMessages(MainActivity.APP_STATUS_SOUND_NOTE);
		CancelTimerTask();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch(event.getAction())
		{
		case MotionEvent.ACTION_UP:
			nextWindow();
			break;
		}
		return true;
	}
	
	public void reCycle()
	{
		CancelTimerTask();
		// Guarded so a second reCycle call does not recycle an already released bitmap.
		if(m_pEGameSplashImg != null && !m_pEGameSplashImg.isRecycled())
		{
			m_pEGameSplashImg.recycle();
			m_pEGameSplashImg = null;
		}
		System.gc();
	}	
}
//--------------------------------------------------------------------------------------
//EGameSplash END
//--------------------------------------------------------------------------------------
