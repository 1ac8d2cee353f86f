/*
 * A sound on/off settings screen: the constructor loads the label, board and slider bitmaps,
 * builds screen-wide top and bottom bars, and places the slider knob Cur_x at the off or on end to
 * match isSoundOpen. Key and touch handlers move Cur_x, set the activity's sound flag and
 * invalidate, and onDraw rebuilds the slider from Cur_x each frame. Confirming with Enter, D-pad
 * center or a release on the bottom-left button calls nextWindows, which saves the flag and posts
 * APP_STATUS_SPLASH to the activity. reCycle frees every bitmap and reference.
 */
package com.alvobex.app.base;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.alvobex.app.MainActivity;
import com.alvobex.base.BitmapScaler;
import com.watcherr.game.pataponmod.R;

//--------------------------------------------------------------------------------------
//SoundNoteMenuWnd
//--------------------------------------------------------------------------------------
public class SoundNoteMenuWnd extends View
{
	/**
	 * InitBitmap overwrites both sizes with half of slip_board's width and its full height, so 81
	 * and 28 only hold during construction.
	 */
	public int SLIP_BT_WIDTH    			= 81;    // 自定义开关宽度
	public int SLIP_BT_HEIGHT   			= 28;   // 自定义开关高度
	MainActivity m_MainAct					= null;
	BitmapScaler m_pLoadScaleResImage  		= null;
	Paint m_paint                                           = null;
	Bitmap bt_text                                          = null;
	Bitmap slip_bt                                          = null;
	Bitmap bt_board                                         = null;
	Bitmap slip_board                                       = null;
	Bitmap Top_Title                                        = null;
	Bitmap Bottom_Bt                                        = null;
	Rect dst                                                = null;
	Rect src                                                = null;
	/**
	 * Top-left corner of the slider track on screen.
	 */
	int slipBt_x,slipBt_y;
	/**
	 * Screen x of the knob's center, which is also where the two slip_board pieces meet in onDraw.
	 */
	int Cur_x;
	
	public SoundNoteMenuWnd(MainActivity mainAct) 
	{
		super(mainAct);
		dst	= new Rect();
		src	= new Rect();
		m_MainAct = mainAct;
		// getScaleHeight and getScaleWidth pass sizes laid out for 480 by 320 to this scaler.
		m_pLoadScaleResImage = new BitmapScaler(mainAct, 480,320);
		// 实例化画笔
		m_paint = new Paint();
		// Must run before the two start-point calls, which read bt_board and slip_board.
		InitBitmap();
		slipBt_x = GetLeftDrawBmpStartPoint_x();
		slipBt_y = GetLeftDrawBmpStartPoint_y();
		// On puts the knob center at slipBt_x + SLIP_BT_WIDTH; off puts it half a knob width in
		// from the track start.
		if(m_MainAct.isSoundOpen())
			Cur_x = slipBt_x + slip_board.getWidth()/2;
	else
			Cur_x = slipBt_x + slip_bt.getWidth()/2;
	}
	
	/**
	 * Builds a bar as wide as the screen and getScaleHeight(49) tall: the background is stretched
	 * to fill it, then the OK button is scaled to 30/49 of the bar height, placed 11/480 of the
	 * width from the left and centered vertically; for a 98-pixel bar on a 960-pixel screen the
	 * button is 60 pixels tall and starts at x 22.
	 */
	private Bitmap CrazyTank_CreateBottomBTBmp()
	{
		Matrix matrix		= new	Matrix(); 
		Bitmap src			= m_MainAct.LoadResImage(R.drawable.bottom_bar_bk);
		Bitmap leftBt		= m_MainAct.LoadResImage(R.drawable.left_down_ok_bt);
		Bitmap dst			= Bitmap.createBitmap(MainActivity.m_ScrW, getScaleHeight(49), Bitmap.Config.ARGB_8888); 
		Canvas g			= new Canvas(dst);						
		g.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		
		float fWidthScale	= 0f;
		float fHeightScale	= 0f;
		int nBmpWidth		= dst.getWidth();
		int nBmpHeight		= dst.getHeight();		
	
		fWidthScale	 = (float)nBmpWidth/src.getWidth();
		fHeightScale = (float)nBmpHeight/src.getHeight();
		matrix.setScale(fWidthScale, fHeightScale);
		Bitmap scaledSrc	= Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
		g.drawBitmap(scaledSrc, 0, 0, null);
		fWidthScale  = 30f * dst.getHeight()/49f/leftBt.getHeight();
		fHeightScale = 30f * dst.getHeight()/49f/leftBt.getHeight();
		matrix.setScale(fWidthScale, fHeightScale);
		Bitmap scaledBt		= Bitmap.createBitmap(leftBt, 0, 0, leftBt.getWidth(), leftBt.getHeight(), matrix, true);
		int nBtStartPoint	= (int)(11f * nBmpWidth/480f);
		g.drawBitmap(scaledBt, nBtStartPoint, (nBmpHeight - scaledBt.getHeight())/2, null);
		// Only the sources are recycled here; the returned bitmap keeps the drawn pixels.
		src.recycle();		
		leftBt.recycle();					
		return dst;		
	}
	
	/**
	 * Same layout as the bottom bar at getScaleHeight(44), with the title scaled to 21/44 of the
	 * bar height and centered both ways.
	 */
	private Bitmap CrazyTank_CreateTopTitleBmp()
	{
		Matrix matrix		= new	Matrix(); 
		Bitmap src			= m_MainAct.LoadResImage(R.drawable.top_bar_bk);
		Bitmap resTitle		= m_MainAct.LoadResImage(R.drawable.sound_note_title);
		Bitmap dst			= Bitmap.createBitmap(MainActivity.m_ScrW, getScaleHeight(44), Bitmap.Config.ARGB_8888); 
		Canvas g			= new Canvas(dst);       			
		g.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		
		float fWidthScale	= 0f;
		float fHeightScale	= 0f;
		int nBmpWidth		= dst.getWidth();
		int nBmpHeight		= dst.getHeight();		
	
		fWidthScale	 = (float)nBmpWidth/src.getWidth();
		fHeightScale = (float)nBmpHeight/src.getHeight();
		matrix.setScale(fWidthScale, fHeightScale);
		Bitmap scaledSrc	= Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
		g.drawBitmap(scaledSrc, 0, 0, null);
		
		fWidthScale  = 21f * dst.getHeight()/44f/resTitle.getHeight();
		fHeightScale = 21f * dst.getHeight()/44f/resTitle.getHeight();
		matrix.setScale(fWidthScale, fHeightScale);
		Bitmap scaledTitle	= Bitmap.createBitmap(resTitle, 0, 0, resTitle.getWidth(), resTitle.getHeight(), matrix, true);
		g.drawBitmap(scaledTitle, (dst.getWidth() - scaledTitle.getWidth())/2, (dst.getHeight() - scaledTitle.getHeight())/2, null);			
		src.recycle();		
		resTitle.recycle();					
		return dst;		
	}
	
	int GetLeftDrawBmpStartPoint_x()
	{
		// The board is centered, and the track starts 290/456 of the board width into it; a
		// 456-wide board on an 800-wide screen gives 172 + 290 = 462.
		return (MainActivity.m_ScrW - bt_board.getWidth())/2 + bt_board.getWidth()*290/456;
	}

	int GetLeftDrawBmpStartPoint_y()
	{		
		return (MainActivity.m_ScrH - slip_board.getHeight())/2;
	}
	
        void InitBitmap() 
        {
	    this.bt_text = m_MainAct.LoadResImage(R.drawable.bt_text);
            this.slip_bt = m_MainAct.LoadResImage(R.drawable.slip_bt);
            this.bt_board = m_MainAct.LoadResImage(R.drawable.bt_board);
            this.slip_board = m_MainAct.LoadResImage(R.drawable.slip_board);
            this.Top_Title = CrazyTank_CreateTopTitleBmp();
            this.Bottom_Bt = CrazyTank_CreateBottomBTBmp();	    
            // onDraw treats slip_board as two halves, the left one showing to the left of the knob
            // and the right one to its right, so the visible track is half the image wide.
            this.SLIP_BT_WIDTH = this.slip_board.getWidth()/2;
            this.SLIP_BT_HEIGHT = this.slip_board.getHeight();
        }
	
	int getScaleHeight(int nHeight)
	{
		return m_pLoadScaleResImage.scaleHeight(nHeight);
	}
	
	int getScaleWidth(int nWidth)
	{
		return m_pLoadScaleResImage.scaleWidth(nWidth);
	}
	
	void nextWindows()
	{
		// Stores the flag the slider last set before posting the next status.
		m_MainAct.SetSoundConfig(m_MainAct.isSoundOpen());		
		m_MainAct.sendEmptyMessage(MainActivity.APP_STATUS_SPLASH);		
	}

        //------------------------------------------------------------------------
        @Override
        protected void onDraw(Canvas canvas) 
	{
	    canvas.drawColor(Color.WHITE);
	    // Both bars are created m_ScrW wide, so this x is always 0.
	    canvas.drawBitmap(Top_Title, (MainActivity.m_ScrW - Bottom_Bt.getWidth())/2, 0,null);
	    canvas.drawBitmap(bt_board,(MainActivity.m_ScrW - bt_board.getWidth())/2,(MainActivity.m_ScrH - bt_board.getHeight())/2, null);

	    int text_x     = (MainActivity.m_ScrW - bt_board.getWidth())/2 + bt_board.getWidth()*34/456;
	    // Centers a strip half as tall as bt_text on the screen's vertical middle.
	    int text_y     = (MainActivity.m_ScrH - bt_text.getHeight()/2)/2 ;

	    dst.set(text_x, text_y, text_x+bt_text.getWidth(), text_y + bt_text.getHeight()/2);	
	    // bt_text holds two labels stacked vertically: the lower half is drawn when sound is on,
	    // the upper half when off.
	    if(m_MainAct.isSoundOpen())
	    {
	        src.set(0, bt_text.getHeight()/2, bt_text.getWidth(), bt_text.getHeight());
                canvas.drawBitmap(bt_text, src, dst, null);
	    }
            else
                {
                src.set(0, 0, bt_text.getWidth(), bt_text.getHeight()/2);
                canvas.drawBitmap(bt_text, src, dst, null);
                }
            
            // Left piece runs from the track start to Cur_x and copies that many columns from the
            // start of slip_board.
            dst.set(slipBt_x, slipBt_y, Cur_x, slipBt_y + SLIP_BT_HEIGHT);
            src.set(0, 0, Cur_x-dst.left, SLIP_BT_HEIGHT);
            canvas.drawBitmap(slip_board, src, dst, null);
            
            dst.set(Cur_x, slipBt_y, slipBt_x + SLIP_BT_WIDTH + slip_bt.getWidth()/2, slipBt_y + SLIP_BT_HEIGHT);
            // Right piece runs from Cur_x to the track end, reading from the second half shifted
            // by how far the knob sits past its off position; with slipBt_x 100, a 20-wide knob
            // and Cur_x 130 the source starts 20 columns into that half.
            src.set(slip_board.getWidth()/2 + (Cur_x-(slipBt_x + slip_bt.getWidth()/2)), 0, slip_board.getWidth(), SLIP_BT_HEIGHT);
            canvas.drawBitmap(slip_board, src, dst, null);

	    // dst.top is still slipBt_y here, and the knob is drawn centered on Cur_x.
	    canvas.drawBitmap(slip_bt, Cur_x-slip_bt.getWidth()/2, dst.top, null);
		
	    canvas.drawBitmap(Bottom_Bt, (MainActivity.m_ScrW - Bottom_Bt.getWidth())/2, MainActivity.m_ScrH - Bottom_Bt.getHeight(),null);
                
	    super.onDraw(canvas);
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) 
        {
	    switch(keyCode)
	    {
	    // Left or down turns sound off and snaps the knob to the off end; up or right turns it on
	    // and snaps to the on end.
	    case KeyEvent.KEYCODE_DPAD_LEFT:
	    case KeyEvent.KEYCODE_DPAD_DOWN:
	        m_MainAct.setSoundOpen(false);
	        Cur_x = slipBt_x + slip_bt.getWidth()/2;
	        break;
	    case KeyEvent.KEYCODE_DPAD_UP:
	    case KeyEvent.KEYCODE_DPAD_RIGHT:
	        m_MainAct.setSoundOpen(true);
	        Cur_x = slipBt_x + slip_board.getWidth()/2;
	        break;		
	    case KeyEvent.KEYCODE_ENTER:
	    case KeyEvent.KEYCODE_DPAD_CENTER:
	        nextWindows();
	        break;
	    }
            // Redraws after every key, including ones with no case.
            invalidate();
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
	    switch(event.getAction())
	    {
	    // A press inside the track jumps the knob to the touch x, clamped so the whole knob stays
	    // on the track.
	    case MotionEvent.ACTION_DOWN:        
		int x = (int)event.getX();
		int y = (int)event.getY();
		if(x >=slipBt_x && x <=slipBt_x + SLIP_BT_WIDTH && y>= slipBt_y && y <= slipBt_y + SLIP_BT_HEIGHT)
		{
		    Cur_x = x;
		    if(Cur_x < slipBt_x + slip_bt.getWidth()/2)
			    Cur_x = slipBt_x + slip_bt.getWidth()/2;
		    if(Cur_x > slipBt_x + SLIP_BT_WIDTH - slip_bt.getWidth()/2)
			    Cur_x = slipBt_x + SLIP_BT_WIDTH - slip_bt.getWidth()/2;
		}		    			
                break;
            case MotionEvent.ACTION_MOVE:
        	 x = (int)event.getX();
        	 y = (int)event.getY();
        	// Movement outside the clamped range or off the track leaves Cur_x where it was rather
        	// than clamping it.
        	if(x >=slipBt_x + slip_bt.getWidth()/2 && x <=slipBt_x + SLIP_BT_WIDTH - slip_bt.getWidth()/2 && y>= slipBt_y && y <= slipBt_y + SLIP_BT_HEIGHT)
		    Cur_x = x;
                break;
            case MotionEvent.ACTION_UP:
        	 x = (int)event.getX();
        	 y = (int)event.getY();        	 
        	// A release in the bottom-left corner, where Bottom_Bt draws its OK button, confirms;
        	// any other release snaps the knob by the track midpoint, so with slipBt_x 100 and
        	// SLIP_BT_WIDTH 60, Cur_x 130 turns sound off and 131 turns it on.
        	if(x < getScaleWidth(80) && y > MainActivity.m_ScrH - getScaleHeight(50))
        	    nextWindows();
        	else
        	{
        	    if(Cur_x <= slipBt_x + SLIP_BT_WIDTH/2)
        	    {
        		m_MainAct.setSoundOpen(false);
        		Cur_x = slipBt_x + slip_bt.getWidth()/2;
        	    }
        	    else if(Cur_x >= slipBt_x + SLIP_BT_WIDTH/2)
        	    {
        		m_MainAct.setSoundOpen(true);
        		Cur_x = slipBt_x + slip_board.getWidth()/2;
        	    }
        	}
                break;
	    }
            invalidate();
            // Returning true keeps the move and release events of the same gesture coming to this
            // view.
            return true;
    }
        
   public void reCycle()
    {
	// Every handler and onDraw read these fields, so this must only be called once the view is no
	// longer drawn or receiving input.
	m_MainAct = null;
	m_pLoadScaleResImage = null;
	m_paint = null;
	if(bt_text != null)
	{
	    if(!bt_text.isRecycled())
		bt_text.recycle();
	    bt_text = null;
	}
	if(slip_bt != null)
	{
	    if(!slip_bt.isRecycled())
		slip_bt.recycle();
	    slip_bt = null;
	}
	
	if(bt_board != null)
	{
	    if(!bt_board.isRecycled())
		bt_board.recycle();
	    bt_board = null;
	}
	
	if(slip_board != null)
	{
	    if(!slip_board.isRecycled())
		slip_board.recycle();
	    slip_board = null;
	}
	if(Top_Title != null)
	{
	    if(!Top_Title.isRecycled())
		Top_Title.recycle();
	    Top_Title = null;
	}
	if(Bottom_Bt != null)
	{
	    if(!Bottom_Bt.isRecycled())
		Bottom_Bt.recycle();
	    Bottom_Bt = null;
	}
	dst = null;
	src = null;
	System.gc(); 
    }
}
//--------------------------------------------------------------------------------------
//SoundNoteMenuWnd END
//--------------------------------------------------------------------------------------
