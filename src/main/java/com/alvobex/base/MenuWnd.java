package com.alvobex.base;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;

/** SKELETON: signatures only, so the tree compiles; the menus work fills it in. */
public abstract class MenuWnd extends View {
	public MenuWnd(BaseActivity activity) { super(activity); }
	public void PngMenuCtl_ReSetPNGMenu(Bitmap bk, Resources res, int x, int y, int normalId, int selectedId) { }
	public void PngMenuCtl_SetItemCont(int count) { }
	public void PngMenuCtl_SetSel(short sel) { }
	public void PngMenuCtl_SetBMPBKPos(int x, int y) { }
	public void PngMenuCtl_SetPosToScreenCenter() { }
	public void PngMenuCtl_SetActive(boolean active) { }
	public void PngMenuCtl_SetAutoRedraw(boolean autoRedraw) { }
	public void PngMenuCtl_Release() { }
	public abstract void OnCommandEvent(int item);
	public abstract void OnClrKeyEvent();
}
