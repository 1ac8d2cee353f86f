/*
 * Base for a game screen layer that owns one GameView render loop, built in the constructor with
 * this layer passed in, and a SoundManager assigned from outside. The update, suspend, resume, key
 * and touch methods are simple defaults that subclasses can override. Stopping, restarting and
 * releasing go through the loop and sound fields.
 */
package com.alvobex.base;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.alvobex.app.MainActivity;
import com.alvobex.battle.GameView;

public class BaseLayer
{
	public BaseActivity activity = null;
	/**
	 * Never assigned in this class. playMusic, stopMusic, isSoundOn, setSoundOpen and
	 * playSoundIfActive use it without a null check, so it must be set before any of them is
	 * called.
	 */
	public SoundManager sound = null;
	private GameView gameLoop = null;
	
	// for optimization
	private Rect srcRect = null;
	/**
	 * drawBitmapPart overwrites both rectangles on each call. release nulls them, so no drawing
	 * may happen after release.
	 */
	private Rect dstRect = null;
	
	/**
	 * The activity is stored before createGameLoop so that the GameView is built with it.
	 */
	public BaseLayer( BaseActivity base )
	{
		activity = base;
		srcRect = new Rect();
		dstRect = new Rect();
		createGameLoop();
	}
	
	public void update()
	{
	}
	
	public void suspend()
	{
	}
	
	public void resume()
	{
	}
	
	public Bitmap loadImage(int resId)
	{
		return activity.LoadResImage(resId);
	}
	
	public void playMusic( int resId, boolean bRepeat )
	{
		sound.playMusic(resId, bRepeat);
	}
	
	public void stopMusic()
	{
		sound.stopMusic();
	}
	
	public void stopAllSounds()
	{
		if( sound != null ) {
			sound.stopAll();
		}
	}
	
	/**
	 * The activity's debug memory call runs first, then the screenshot comes from the loop with
	 * bFlag passed through. Returns null when there is no loop.
	 */
	public Bitmap getScreenBitmap( boolean bFlag )
	{
		activity.DBGAppMemoryInfo(0);
		return gameLoop!=null?gameLoop.getSurfaceViewScreen(bFlag):null;
	}
	
	public boolean isSoundOn() {
		return sound.isSoundOpen();
	}
	
	public void checkSoundEnabled() {
		if(!isSoundOn())
		{
		}
	}
	
	/**
	 * Copies the w×h region at (xLoc,yLoc) of the bitmap to (x,y) on the canvas, shortened at the
	 * bitmap's right and bottom edges.
	 */
	public void drawBitmapPart(Canvas c, int x, int y, int w, int h,  Bitmap bitmap, int xLoc, int yLoc) {
		// The destination is clipped like the source: with xLoc=80 and w=40 both are 20 wide.
		dstRect.set( x, y,
				(xLoc + w<=bitmap.getWidth()?x+w:bitmap.getWidth()-xLoc+x),
				(yLoc + h<=bitmap.getHeight()?y+h:bitmap.getHeight()-yLoc+y));
 		// With a bitmap height of 50, yLoc=30 and h=40, the source bottom is 50 and the
 		// destination bottom is y+20.
 		srcRect.set(xLoc, yLoc,  
				(xLoc + w<=bitmap.getWidth()?xLoc + w:bitmap.getWidth()),
 				(yLoc + h<=bitmap.getHeight()?yLoc + h:bitmap.getHeight()));
		c.drawBitmap(bitmap,srcRect, dstRect, null);
	}
	
	/**
	 * Back, the D-pad keys, W, A, S, D and Enter count as game keys, and handleKeyDown reports
	 * them as consumed.
	 */
	public boolean isGameKey( int keyCode, KeyEvent event )
	{
		switch( keyCode )
		{
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_DPAD_UP :
			case KeyEvent.KEYCODE_DPAD_DOWN :
			case KeyEvent.KEYCODE_DPAD_LEFT :
			case KeyEvent.KEYCODE_DPAD_RIGHT :
			case KeyEvent.KEYCODE_DPAD_CENTER :
			case KeyEvent.KEYCODE_A:
			case KeyEvent.KEYCODE_D:
			case KeyEvent.KEYCODE_S:
			case KeyEvent.KEYCODE_W:
			case KeyEvent.KEYCODE_ENTER:
				return true;
		}
		return false;
	}

	/**
	 * Accepts the same keys as isGameKey and serves handleKeyUp.
	 */
	boolean isHandledKey( int keyCode, KeyEvent event ) {
		switch( keyCode )
		{
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_DPAD_UP :
		case KeyEvent.KEYCODE_DPAD_DOWN :
		case KeyEvent.KEYCODE_DPAD_LEFT :
		case KeyEvent.KEYCODE_DPAD_RIGHT :
		case KeyEvent.KEYCODE_DPAD_CENTER :
		case KeyEvent.KEYCODE_A:
		case KeyEvent.KEYCODE_D:
		case KeyEvent.KEYCODE_S:
		case KeyEvent.KEYCODE_W:
		case KeyEvent.KEYCODE_ENTER:
			return true;
		}
		return false;
	}

	public boolean handleKeyDown( int keyCode, KeyEvent event )
	{
		return this.isGameKey(keyCode, event);
	}
	
	public boolean handleKeyUp( int keyCode, KeyEvent event )
	{
		return this.isHandledKey(keyCode, event);
	}
	
	/**
	 * Consumes every touch by default.
	 */
	public boolean onTouchEvent( MotionEvent event )
	{
		return true;
	}
	
	public GameView getGameLoop() {
		return gameLoop;
	}

	/**
	 * Only the first call creates a loop; later calls keep the existing GameView.
	 */
	public void createGameLoop() {
		if( gameLoop == null )
		{ 
			gameLoop = new GameView(activity, this);
		}
	}
	
	/**
	 * With no loop the action is dropped.
	 */
	public void setPendingAction( int action ) {
		if( gameLoop != null )
		{
			gameLoop.setPendingAction(action);
		}
	}
	
	/**
	 * Sounds are stopped even when there is no loop.
	 */
	public void stopGame( boolean bWait )
	{
		if( gameLoop != null )
		{
			gameLoop.stoploop(bWait);
		}
		stopAllSounds();
	}
	
	/**
	 * Waits 100 ms before starting. An interruption is printed and the start still goes ahead.
	 */
	public void restartLoop()
	{
		checkSoundEnabled();
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if( gameLoop != null )
		{
			gameLoop.startloop();
		}
	}

	public boolean isRunning()
	{ 
		return gameLoop == null ? false : gameLoop.isRunning();
	}
	
	/**
	 * Each field is nulled after it is released, so a second call skips it. The layer is unusable
	 * afterwards because activity and the rectangles are null.
	 */
	public void release()
	{
		srcRect = null;
		dstRect = null;
		if( sound != null ) {
			sound.release();
			sound = null;
		}
		if( gameLoop != null ) {
			gameLoop.Release();
			gameLoop = null;
		}
		activity = null;
		System.gc();
	}
	
	public void setSoundOpen(boolean open)
	{
		sound.setSoundOpen(open);
	}
	
	public void exitWithCode( int nCode )
	{
		setPendingAction(nCode);
		// The play status is handled by the activity; the pending loop action is set first so
		// that handler can see it.
		activity.sendEmptyMessage(MainActivity.APP_STATUS_GAME_PLAY);
	}

	/**
	 * index is the position in the resource array the sound manager loaded.
	 */
	public void playSoundIfActive( int index)
	{
		if( !activity.isAppSuspend() )
			sound.playEffect(index);
	}
	
}
