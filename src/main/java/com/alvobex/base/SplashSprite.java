/*
 * Loads logo.bin with the unmirrored logo drawable and plays animation 0 once. When it ends,
 * control passes to the main activity's splash window.
 */
package com.alvobex.base;

import android.util.DisplayMetrics;
import com.zaldarel.Sprite;
import com.zaldarel.SpriteData;
import com.zaldarel.SpriteLoader;
import com.alvobex.app.MainActivity;
import com.watcherr.game.pataponmod.R;

// 启动时的启动画面精灵
public class SplashSprite extends Sprite {
	SpriteData spriteData = null;

	public SplashSprite() {
		super();
		int[] resIds = { R.drawable.logo };
		boolean[] mirror = { false };
		// The reference density is set before the sprite data is built.
		SpriteLoader.getInstance().setReferenceDpi(DisplayMetrics.DENSITY_HIGH);
		spriteData = new SpriteData("logo.bin", resIds, mirror);
		InitSprite(spriteData);
	}

	@Override
	public void OnInitSprite() {
		m_pSpritePlayer.setAnimation(0);
		// A loop offset of -1 makes the sprite player play the logo animation once.
		m_pSpritePlayer.setLoopOffset(-1);
	}

	@Override
	public void Release() {
		super.Release();
		if (spriteData != null) {
			spriteData.release();
		}
		spriteData = null;
	}

	/**
	 * GETAPP's result is cast to MainActivity, whose splash window then sets its timer task.
	 */
	@Override
	public void endOfAnimation() {
		MainActivity main = (MainActivity) GETAPP();
		main.m_SplashWnd.setTimerTask();
	}

}
