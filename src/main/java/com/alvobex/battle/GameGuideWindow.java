/*
 * Full-screen guide view that shows a prebuilt background, the guide sprite and a row of seven
 * step dots with the current step highlighted. init composes the background once, which also fixes
 * the sprite and dot positions; OnTimer and Paint then drive the sprite. Right-side input moves to
 * the next step, or closes the guide on step 6, while left-side input closes it. pauseGuide and
 * resumeGuide carry a close across app suspension through resumePending.
 */
package com.alvobex.battle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.alvobex.app.MainActivity;
import com.alvobex.base.BaseSurfaceView;
import com.alvobex.base.BitmapScaler;
import com.alvobex.base.HitRect;
import com.watcherr.game.pataponmod.R;

public class GameGuideWindow extends BaseSurfaceView {
	private MainActivity    activity = null;
	private boolean  	    resumePending = false; //停止操作标志
	private int 			spriteX = 0, spriteY = 0;	//引导精灵位置
	private int 			dotsStartX = 0, dotsY = 0;	//next标志位置
	private int 	 		dotSpacing = 20;  //next标志间距
	private GameGuideSprite guideSprite = null; //游戏指南导航精灵
	/**
	 * Current step, 0 to 6; GameGuideSprite reads and writes it through the activity.
	 */
	private byte			guideState;
	private BitmapScaler layoutHelper = null;
	public Bitmap           bgBitmap  = null; //界面背景
	public Bitmap     		dotNormal = null; //正常next标志
	public Bitmap    		dotSelected = null;  //当前步骤的next标志
	//构造函数
	public GameGuideWindow(MainActivity app) {
		super(app);
		setTickTime(160);
		this.activity = app;
		this.layoutHelper = new BitmapScaler(app, 800, 480);
		init();
	}
	@Override
	public void OnTimer() {
		guideSprite.OnTimer();
	}
	@Override
	public void Paint(Canvas canvas) {
		/*绘制背景图片**/
		canvas.drawBitmap(bgBitmap, 0, 0, null);			
		//绘制导航精灵
		guideSprite.Paint(canvas);
		//绘制next 标志
		drawDots(canvas);
	}
	/*绘制next标志*/
	public void drawDots(Canvas canvas){
		// Both bitmaps are placed by dotNormal's width, so with a 20 px dot and 20 px spacing dot
		// 3 sits at dotsStartX + 120.
		for(int i = 0; i < 7; i++)
		{			
			if(i!=getGuideState()){
				canvas.drawBitmap(dotNormal, 
						dotsStartX + (dotNormal.getWidth()+dotSpacing)*i,
						dotsY,
						null);
			}else{
				canvas.drawBitmap(dotSelected, 
						dotsStartX + (dotNormal.getWidth()+dotSpacing)*i,
						dotsY,
						null);
			}			
		}
	}
	public boolean init() {
		setGuideState((byte)0);
		// The sprite is created here but positioned only after buildBackground, which sets spriteX
		// and spriteY. The dots must load before that call too, since it sizes the dot row from
		// dotNormal.
		guideSprite =  new GameGuideSprite();
		//加载和初始化界面资源
		dotNormal = activity.LoadResImage(R.drawable.seekbar_progress_1);
		dotSelected = activity.LoadResImage(R.drawable.seekbar_progress_2);	
		/*构建背景图片**/
		bgBitmap = buildBackground();
		//设置精灵位置
		guideSprite.setSpritePosition(spriteX, spriteY);
		return true;
	}
	/**
	 * Draws everything static once into a bitmap the size of the scaled main background, then
	 * recycles the source images and keeps only that result.
	 */
	public Bitmap buildBackground(){
		//加载背景图片
		layoutHelper.setScale(960, 640);
		Bitmap bgImage = layoutHelper.loadScaledBitmap(R.drawable.mercenary_mart_bk);
		//加载上一步按钮
		layoutHelper.setScale(800, 480);
		Bitmap pageUpBtn = layoutHelper.loadScaledBitmap(R.drawable.back);
		//加载下一步按钮
		Bitmap pageDownBtn = layoutHelper.loadScaledBitmap(R.drawable.next);
		//加载游戏指南标题
		Bitmap guideTitleImage = layoutHelper.loadScaledBitmap(R.drawable.gameguidetitle);
		
		//加载提示信息位置移动背景
		Bitmap spriteBgImage = activity.LoadResImage(R.drawable.gameguide_move_bg);
		//加载游戏指南背景
		Bitmap bgBgImage = activity.LoadResImage(R.drawable.gameguide_bg);
		
		//背景缓存对象
		Bitmap finalBitmap = Bitmap.createBitmap(
				bgImage.getWidth(), 
				bgImage.getHeight(), 
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(finalBitmap);
		HitRect hitRectUp = new HitRect();
		HitRect hitRectDown = new HitRect();
		//绘制背景
		canvas.drawBitmap(bgImage, 0, 0, null);
		Bitmap transparent = activity.LoadResImage(R.drawable.transparent);
		// Tiling one more column and row than fit covers any remainder; 800 px wide with 64 px
		// tiles gives 12 + 1 = 13 columns.
		int widthNum = finalBitmap.getWidth()/transparent.getWidth();
		int heightNum = finalBitmap.getHeight()/transparent.getHeight();
		for(int i=0;i<(widthNum+1);i++){
			for(int j=0;j<(heightNum+1);j++){
				canvas.drawBitmap(transparent, transparent.getWidth()*i, transparent.getHeight()*j, null);
			}
		}				
		// The back and next buttons sit 10 scaled units in from the bottom-left and bottom-right
		// corners; these bounds serve only for drawing and for placing the panel above them.
		hitRectUp.setBounds(layoutHelper.scaleWidth(10), 
				finalBitmap.getHeight()-layoutHelper.scaleHeight(10)-pageUpBtn.getHeight(), 
				pageUpBtn.getWidth(), 
				pageUpBtn.getHeight());	
		hitRectDown.setBounds(finalBitmap.getWidth()-layoutHelper.scaleWidth(10)-pageDownBtn.getWidth(), 
				finalBitmap.getHeight()-layoutHelper.scaleHeight(10)-pageDownBtn.getHeight(), 
				pageDownBtn.getWidth(), 
				pageDownBtn.getHeight());
		//绘制上一步按钮
		canvas.drawBitmap(pageUpBtn, hitRectUp.left, hitRectUp.top, null);

		
		//绘制游戏指南标题
		canvas.drawBitmap(guideTitleImage, 
				(finalBitmap.getWidth()-guideTitleImage.getWidth())/2, 
				finalBitmap.getHeight()-layoutHelper.scaleHeight(10)-guideTitleImage.getHeight(), 
				null);
		//绘制下一步按钮
		canvas.drawBitmap(pageDownBtn, hitRectDown.left, hitRectDown.top, null);
		
		/*绘制背景图片**/
		int spriteBgWidth = (int)(activity.getDensityDpi()*731.0F/DisplayMetrics.DENSITY_HIGH);
		// The panel is 731 by 417 at high density, scaled to the device density; on a 320 dpi
		// screen, 731 * 320 / 240 gives 974 px wide after truncation.
		int spriteBgHeight =  (int)(activity.getDensityDpi()*417.0F/DisplayMetrics.DENSITY_HIGH);
		int bgX =  (finalBitmap.getWidth()-spriteBgWidth)/2;
		// Centres the panel vertically in the space above the higher of the two buttons.
		int bgY = (Math.min(hitRectUp.top, hitRectDown.top)-spriteBgHeight)/2;
		canvas.drawBitmap(spriteBgImage,
				bgX,
				bgY, 
				null);
		
		/*绘制游戏指南背景图片**/	
		canvas.drawBitmap(bgBgImage, 
				(spriteBgWidth - bgBgImage.getWidth())/2+bgX, 
				(spriteBgHeight - bgBgImage.getHeight())/2+bgY, 
				null);
		//计算导航精灵位置
		spriteX = (spriteBgWidth-bgBgImage.getWidth())/2+bgX+
				  bgBgImage.getWidth()/2;
		spriteY = (spriteBgHeight-bgBgImage.getHeight())/2+bgY+
				  bgBgImage.getHeight()/2;
		
		//计算next标志位置
		dotSpacing = layoutHelper.scaleWidth(20);
		// Centres seven dots and six gaps in the panel width; with 20 px dots and gaps in a 731 px
		// panel, (731 - 260) / 2 = 235 px past bgX. dotsY centres the row in the margin below the
		// inner background.
		dotsStartX = (spriteBgWidth-(7*dotNormal.getWidth()+6*dotSpacing))/2+bgX;
		dotsY = (spriteBgHeight-bgBgImage.getHeight())/2+bgY+bgBgImage.getHeight()+
				((spriteBgHeight-bgBgImage.getHeight())/2-dotNormal.getHeight())/2;
		
		guideTitleImage.recycle();
		transparent.recycle();		
		/*回收图片*/
		bgImage.recycle();
		pageUpBtn.recycle();
		pageDownBtn.recycle();
		spriteBgImage.recycle();
		bgBgImage.recycle();
		return finalBitmap;
	}
	public void releaseResources(){
				
		// After this call, OnTimer and the input handlers must not run, because guideSprite is
		// null.
		super.Release();
		stoploop();
		layoutHelper = null;
		if(guideSprite!=null)
		{
			guideSprite.Release();
			guideSprite = null;
		}			
		System.gc();
	}
	//进入下一步游戏指南
	public void advanceGuide(){
		guideSprite.nextGuideStep();		
	}
	//退出游戏指南
	public void closeGuide()
	{
		// When the app is suspended, the loop stops but the main menu is not asked for.
		// resumeGuide asks for it later through resumePending.
		stoploop(true);
		if(!isAppSuspend()){
			activity.sendEmptyMessage(MainActivity.APP_STATUS_MAINMENU);
		}
	}

	//暂停后恢复时关闭游戏指南
	public void resumeGuide(){
		// Runs only a close left pending by pauseGuide, and clears the flag first so a second
		// resume does nothing.
		if(resumePending)
		{
			resumePending = false;
			closeGuide();
		}
	}
	//暂停游戏指南
	public void pauseGuide(){
		resumePending = true;
		stoploop(true);
	}
	public byte getGuideState(){
		return guideState;
	}
	@Override
	public boolean isAppSuspend(){
		return activity.isAppSuspend();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key press is consumed; the actions happen on key release.
		return true;
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = true; 
		switch(keyCode) {
			case KeyEvent.KEYCODE_DPAD_LEFT:
				closeGuide();
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				// Step 6 is the last one, so moving forward there closes the guide instead.
				if(getGuideState()==6){
					closeGuide();
				}else{
					advanceGuide();
				}
				break;
			case KeyEvent.KEYCODE_BACK:
				closeGuide();
				break;
			default:
				handled = super.onKeyUp(keyCode, event);
				break;
		}
		
		return handled;
	}
	/**
	 * 触摸屏监听
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = 0;
		switch(event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			x = (int)event.getX();
			// Only the release position counts: a tap on the left half of the screen closes the
			// guide, and one on the right half acts like the right key.
			if(x < MainActivity.W()/2){
				closeGuide();
			}else{
				if(getGuideState()==6){
					closeGuide();
				}else{
					advanceGuide();
				}				
			}
			break;
		}
		return true;
	}
	public void setGuideState(byte state){
		guideState = state;
	}
}
