/*
 * Scales bitmaps from a design size nDesW×nDesH to the activity's size, with a separate factor for
 * each axis. The factors are set in the constructor and again by setScale, and scaled sizes are
 * rounded up.
 */
package com.alvobex.base;

import android.graphics.Bitmap;

public class BitmapScaler
{
	private float scaleX = 0;
	private float scaleY = 0;
	private BaseActivity activity = null;
	
	public BitmapScaler( BaseActivity a, int nDesW, int nDesH )
	{
		activity = a;
		// With an 800-pixel-wide activity and a design width of 480, scaleX is about 1.6667.
		scaleX = activity.getWidth()/(float)nDesW;
		scaleY = activity.getHeight()/(float)nDesH;
	}

	public Bitmap loadScaledBitmap( int resId )
	{
		Bitmap bmp = activity.LoadResImage(resId);
		Bitmap bmp2 = Bitmap
				.createScaledBitmap(bmp,
						scaleWidth(bmp.getWidth()) ,
						scaleHeight(bmp.getHeight()), false);
		// The source bitmap is recycled, so callers must not use it after scaling; at scale 1
		// createScaledBitmap hands back the source itself, which is kept.
		if( bmp2 != bmp )
			bmp.recycle();
		System.gc();
		return bmp2;
	}

	/**
	 * Works like loadScaledBitmap on a bitmap the caller holds. The argument is recycled unless it
	 * comes back unchanged.
	 */
	public Bitmap scaleBitmap( Bitmap bmp )
	{
		Bitmap bmp2 = Bitmap.createScaledBitmap(bmp, scaleWidth(bmp.getWidth()),
				scaleHeight(bmp.getHeight()), false);
		if( bmp2 != bmp )
			bmp.recycle();
		System.gc();
		return bmp2;
	}

	/**
	 * Rounds up: 1.6667×100 = 166.67 gives 167.
	 */
	public int scaleWidth(int x) {
		return (int) Math.ceil(scaleX * x);
	}

	public int scaleHeight(int y) {
		return (int) Math.ceil(scaleY * y);
	}
	
	public void setScale( int nDesW, int nDesH ) {
		scaleX = activity.getWidth()/(float)nDesW;
		scaleY = activity.getHeight()/(float)nDesH;
	}
}
