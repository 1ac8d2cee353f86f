package com.alvobex.base;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

//--------------------------------------------------------------------------------------
//MenuWnd
//--------------------------------------------------------------------------------------
/**
 * A PNG menu drawn over a background bitmap. The items come from two strips of equal height
 * slices stacked vertically, one drawn normally and one for the selected item; item i is the
 * i-th slice of height strip height / item count. Item ids passed to OnCommandEvent are the
 * zero-based index plus one.
 */
public abstract class MenuWnd extends View
{
	Bitmap m_pBmpBK							= null;	// 背景
	Bitmap m_pBmpNormal						= null;	// 普通菜单项
	Bitmap m_pBmpSelected					= null;	// 选中菜单项
	int m_nItemCount						= 1;
	short m_nSel							= 0;
	int m_nBKx, m_nBKy;							// 背景显示位置
	int m_nMenuX, m_nMenuY;						// 菜单显示位置
	boolean m_bActive						= false;
	boolean m_bAutoRedraw					= false;
	int m_nKeyDown							= 0;	// 菜单自己收到按下的选择键或返回键
	Rect src								= null;
	Rect dst								= null;
	
	public MenuWnd(BaseActivity activity)
	{
		super(activity);
		src = new Rect();
		dst = new Rect();
	}
	
	/**
	 * Takes ownership of bk, which PngMenuCtl_Release recycles, so callers pass a copy of any
	 * bitmap they keep. Both strips are loaded from res; any bitmaps held before are released.
	 * The selection goes back to the first item.
	 */
	public void PngMenuCtl_ReSetPNGMenu(Bitmap bk, Resources res, int x, int y, int normalId, int selectedId)
	{
		// Any earlier background and strips are recycled before the new ones are set, so calling
		// this again does not leave the old bitmaps allocated.
		PngMenuCtl_Release();
		m_pBmpBK = bk;
		m_pBmpNormal = BitmapFactory.decodeResource(res, normalId);
		m_pBmpSelected = BitmapFactory.decodeResource(res, selectedId);
		m_nMenuX = x;
		m_nMenuY = y;
		m_nSel = 0;
		Redraw();
	}
	
	public void PngMenuCtl_SetItemCount(int count)
	{
		// The count must be at least 1, because getItemHeight and MoveSel divide by it.
		m_nItemCount = count;
		Redraw();
	}
	
	/**
	 * The selection is zero-based; an index outside the items is ignored and the selection stays
	 * where it was.
	 */
	public void PngMenuCtl_SetSel(short sel)
	{
		if(sel >= 0 && sel < m_nItemCount)
		{
			m_nSel = sel;
			Redraw();
		}
	}
	
	public void PngMenuCtl_SetBMPBKPos(int x, int y)
	{
		m_nBKx = x;
		m_nBKy = y;
		Redraw();
	}
	
	/**
	 * Centres the item column on the screen; the strips and the item count must be set first.
	 */
	public void PngMenuCtl_SetPosToScreenCenter()
	{
		// Example: on an 800x480 screen, a strip 300 wide with five items of 60 gives x = (800 -
		// 300)/2 = 250 and y = (480 - 300)/2 = 90.
		m_nMenuX = (BaseActivity.m_ScrW - getItemWidth())/2;
		m_nMenuY = (BaseActivity.m_ScrH - getItemHeight()*m_nItemCount)/2;
		Redraw();
	}
	
	/**
	 * While inactive the menu still draws but ignores keys and touches.
	 */
	public void PngMenuCtl_SetActive(boolean active)
	{
		m_bActive = active;
	}
	
	public void PngMenuCtl_SetAutoRedraw(boolean autoRedraw)
	{
		m_bAutoRedraw = autoRedraw;
	}
	
	public void PngMenuCtl_Release()
	{
		if(m_pBmpBK != null)
		{
			if(!m_pBmpBK.isRecycled())
				m_pBmpBK.recycle();
			m_pBmpBK = null;
		}
		if(m_pBmpNormal != null)
		{
			if(!m_pBmpNormal.isRecycled())
				m_pBmpNormal.recycle();
			m_pBmpNormal = null;
		}
		if(m_pBmpSelected != null)
		{
			if(!m_pBmpSelected.isRecycled())
				m_pBmpSelected.recycle();
			m_pBmpSelected = null;
		}
	}
	
	/**
	 * Called with the chosen item's id, its zero-based index plus one.
	 */
	public abstract void OnCommandEvent(int item);
	
	/**
	 * Called on the back key.
	 */
	public abstract void OnClrKeyEvent();
	
	int getItemWidth()
	{
		return m_pBmpNormal != null ? m_pBmpNormal.getWidth() : 0;
	}
	
	int getItemHeight()
	{
		// Integer division drops the remainder: a 301-pixel strip with 5 items gives 60-pixel
		// items, and the last pixel row is never drawn.
		return m_pBmpNormal != null ? m_pBmpNormal.getHeight()/m_nItemCount : 0;
	}
	
	/**
	 * Returns the index of the item at (x, y), or -1 outside the item column.
	 */
	int getItemAt(int x, int y)
	{
		int h = getItemHeight();
		// The column is half-open on the right, and a point below the last item is caught by the
		// index check that follows.
		if(h <= 0 || x < m_nMenuX || x >= m_nMenuX + getItemWidth() || y < m_nMenuY)
			return -1;
		int index = (y - m_nMenuY)/h;
		return index < m_nItemCount ? index : -1;
	}
	
	void Redraw()
	{
		if(m_bAutoRedraw)
			invalidate();
	}
	
	/**
	 * Moves the selection by step, wrapping round at either end.
	 */
	void MoveSel(int step)
	{
		// Adding the item count keeps the sum non-negative for step -1, so from item 0 with five
		// items the selection goes to (0 - 1 + 5) % 5 = 4.
		m_nSel = (short)((m_nSel + step + m_nItemCount) % m_nItemCount);
		Redraw();
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		if(m_pBmpBK != null)
			canvas.drawBitmap(m_pBmpBK, m_nBKx, m_nBKy, null);	//画背景
		if(m_pBmpNormal != null && m_pBmpSelected != null)
		{
			int w = getItemWidth();
			int h = getItemHeight();
			for(int i = 0; i < m_nItemCount; i++)
			{
				// Both strips are cut at the same slice, so the selected strip only replaces the
				// selected item's picture.
				src.set(0, i*h, w, (i+1)*h);
				dst.set(m_nMenuX, m_nMenuY + i*h, m_nMenuX + w, m_nMenuY + (i+1)*h);
				canvas.drawBitmap(i == m_nSel ? m_pBmpSelected : m_pBmpNormal, src, dst, null);
			}
		}
		super.onDraw(canvas);
	}
	
	/**
	 * DPAD up and down move the selection on key down; ENTER, DPAD_CENTER and BACK choose and go
	 * back on key up, and only for a key whose down the menu took itself, so the key up of a key
	 * pressed on the screen before (the BACK that paused the battle) does nothing here. The keys it
	 * handles are taken whether or not it is active, so the activity never acts on them underneath
	 * the menu.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(!isMenuKey(keyCode))
			return super.onKeyDown(keyCode, event);
		if(m_bActive)
		{
			switch(keyCode)
			{
			case KeyEvent.KEYCODE_DPAD_UP:
				MoveSel(-1);
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				MoveSel(1);
				break;
			default:
				// The pressed key is remembered so that onKeyUp acts only on the matching release.
				m_nKeyDown = keyCode;
				break;
			}
		}
		return true;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if(!isMenuKey(keyCode))
			return super.onKeyUp(keyCode, event);
		if(m_bActive && keyCode == m_nKeyDown)
		{
			// This is cleared before the callback, so a second key up without a new key down does
			// nothing.
			m_nKeyDown = 0;
			if(keyCode == KeyEvent.KEYCODE_BACK)
				OnClrKeyEvent();
			else
				OnCommandEvent(m_nSel + 1);
		}
		return true;
	}
	
	boolean isMenuKey(int keyCode)
	{
		switch(keyCode)
		{
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_BACK:
			return true;
		}
		return false;
	}
	
	/**
	 * A press on an item selects it; the release chooses the item under it, if any.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// An inactive menu still returns true, so touches go no further while a dialog or a
		// transition is pending.
		if(m_bActive)
		{
			int index = getItemAt((int)event.getX(), (int)event.getY());
			switch(event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				if(index >= 0)
				{
					m_nSel = (short)index;
					Redraw();
				}
				break;
			case MotionEvent.ACTION_UP:
				if(index >= 0)
				{
					m_nSel = (short)index;
					Redraw();
					// The callback receives the one-based id.
					OnCommandEvent(index + 1);
				}
				break;
			}
		}
		return true;
	}
}
//--------------------------------------------------------------------------------------
//MenuWnd END
//--------------------------------------------------------------------------------------
