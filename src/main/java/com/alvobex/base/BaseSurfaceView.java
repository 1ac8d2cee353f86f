/*
 * A SurfaceView that runs a fixed-rate draw loop on its own thread. surfaceCreated starts the loop
 * when canCreateNewLoop allows. run then repeatedly locks the canvas, calls OnTimer and Paint,
 * posts the frame and sleeps out the rest of the tick, and surfaceDestroyed clears the busy flag
 * so run exits. The busy flag and the thread count live in the theApp singleton, so every view
 * built on this class shares them.
 */
package com.alvobex.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.watcherr.game.pataponmod.R;

public class BaseSurfaceView extends SurfaceView 
implements SurfaceHolder.Callback, Runnable
{
	private Thread m_Th = null;
	public SurfaceHolder m_sfh = null;	
	
	/**
	 * Tick length in milliseconds; 80 gives about 12.5 frames per second.
	 */
	private int GAME_TICK_TIME = 80;
	
	public BaseSurfaceView( Context context )
	{
		super(context);
		setTickTime(80);
		BaseSurfaceViewInit();
	}
	
	public BaseSurfaceView( Context context, int tickTime )
	{
		super(context);
		setTickTime(tickTime);
		BaseSurfaceViewInit();
	}
	
 	/**
 	 * Dropping m_Th does not stop the thread; stopping relies on the shared busy flag.
 	 */
 	private void ReleaseSurface() {
		if( m_sfh != null )
		{
			m_sfh.removeCallback(this);
			m_sfh = null;
		}
		m_Th = null;
	}
	
	public boolean BaseSurfaceViewInit() {
 		setCallback();
		setKeepScreenOn(true);
		return true;
	}
	
	public void OnTimer()
	{
	}
	
	public void Paint( Canvas c )
	{
	}
	
	/**
	 * Waits up to about 2.5 s for the running loop to stop, then detaches from the holder.
	 */
	public void Release()
	{
		TryStopCurRunningThread();
		ReleaseSurface();
	}
	
	public void TryStopCurRunningThread() {
		theApp.getInstance().waitUntilStopped();
	}
	
	public String getClassName() {
		return "BaseSurfaceView";
	}
	
	public boolean isBusy() {
		return theApp.getInstance().isBusy();
	}
	
	public int  getThreadCount() {
		return theApp.getInstance().getThreadCount();
	}
	
	/**
	 * Renders the current frame off screen at the activity's screen size. With bFlag, the
	 * transparent drawable is tiled over the frame.
	 */
	public Bitmap getSurfaceViewScreen( boolean bFlag )
	{
		Bitmap bmp = Bitmap.createBitmap(BaseActivity.m_ScrW, BaseActivity.m_ScrH, Bitmap.Config.ARGB_4444 ); 
		if( bmp != null )
		{
			Canvas c = new Canvas(bmp);
			if( bmp != null && c != null )
			{
				Paint(c);
				if( bFlag )
				{
					Bitmap transparent = BitmapFactory.decodeResource(this.getResources(),
							R.drawable.transparent);
					int nCountW = bmp.getWidth()/transparent.getWidth();
					int nCountH = bmp.getHeight()/transparent.getHeight();
					// One extra column and row cover the partial tile at the edge: a width of 480
					// with 100-wide tiles gives 4+1=5 columns, reaching 500.
					for( int i=0;i< nCountW+1;i++ )
					{
						for( int j=0;j< nCountH+1;j++ )
						{
							c.drawBitmap(transparent, i*transparent.getWidth(), j*transparent.getHeight(), null);					
						}
					}
					transparent = null;
				}
				return bmp;
			}
		}
		return bmp;
	}

	
	public int getTickTime() {
		return GAME_TICK_TIME;
	}

	/**
	 * Always false in this class, so the suspend check in canCreateNewLoop matters only when a
	 * subclass overrides it.
	 */
	public boolean isAppSuspend() {
		return false;
	}

	/**
	 * Refuses while the shared dialog is showing or the app is suspended. Otherwise it first waits
	 * for any old loop to stop and allows a new one only if nothing is still busy or counted.
	 */
	public boolean canCreateNewLoop() {
		if( theApp.getInstance().getDialog() != null
   				&& theApp.getInstance().getDialog().isShowing() )
		{
			return false;
		}
		
   		if ( isAppSuspend() ) {
   			return false;
   		}

		TryStopCurRunningThread();

		if ( isRunning() ) {
			return false;
		}
		return true;
	}

	public boolean isRunning() {
		return isBusy() || getThreadCount() > 0;
	}
	
	/**
	 * lockCanvas can return null when the surface is not ready, and that frame is skipped.
	 * Exceptions from OnTimer or Paint are swallowed, and finally still posts the locked canvas.
	 */
	public void loopFun(SurfaceHolder sfh)
	{
		Canvas c = null;

		try
		{
			c = sfh.lockCanvas();
			if( c != null )
			{
				OnTimer();
				Paint(c);
			}
			
		}
		catch (Exception e)
		{
		}
		finally
		{
			if(c != null)
			{
				sfh.unlockCanvasAndPost(c);
			}
		}
	}
	
	public void loopFunForTest( SurfaceHolder sfh, int type )
	{
		loopFun( sfh );
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return super.onTouchEvent(event);
	}
	
	
	@Override
	public void run() {
		SurfaceHolder sfh = this.m_sfh;
		// Runs until any caller clears the shared busy flag. A 30 ms frame at an 80 ms tick sleeps
		// 50 ms; frames of 80 ms or more run back to back.
		while (isBusy())
		{
			long start = System.currentTimeMillis();
			loopFun(sfh);
			long end = System.currentTimeMillis();
			try
			{
				if (end - start < GAME_TICK_TIME)
				{
					Thread.sleep(GAME_TICK_TIME-(end-start));
				}
			}
			
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		// The decrement lets waitUntilIdle and waitUntilStopped see that this thread has finished.
		setThreadCount(getThreadCount()-1);
		System.gc();
	}

	public void setCallback() {
		m_sfh = this.getHolder();
		m_sfh.addCallback(this);
	}

	public void setBusy( boolean value ) {
		theApp.getInstance().setBusy(value);
	}

	public void setThreadCount( int n ) {
		theApp.getInstance().setThreadCount(n);
	}

	public void setTickTime( int tickTime ) {
		GAME_TICK_TIME = tickTime;
	}

	/**
	 * Waits without limit for any previous loop to finish. busy is set before the thread starts so
	 * that run's loop condition holds.
	 */
	public void startloop() {
		theApp.getInstance().waitUntilIdle();
		m_Th = null;
		setBusy(true);
		m_Th = new Thread(this);
		m_Th.start();
		setThreadCount(getThreadCount()+1);
	}


	public void stoploop() {
		setBusy(false);
	}

	/**
	 * With bWait it blocks until busy is false and no thread is counted.
	 */
	public void stoploop(boolean bWait) {
		setBusy(false);
		if( bWait )
		{
			theApp.getInstance().waitUntilIdle();
		}
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format,
			int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if ( canCreateNewLoop() ) {
			startloop();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stoploop();
	}


}
