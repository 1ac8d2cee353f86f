/*
 * Animated guide sprite whose animation index follows the guide step, 0 to 6, which is stored on
 * the activity's guide window rather than here. Steps change through nextGuideStep, which stops at
 * 6, or through endOfAnimation, which moves on and wraps from 6 back to 0. Both restart the loop
 * from the new animation. OnTimer plays sounds on chosen frames of chosen steps.
 */
package com.alvobex.battle;

import android.util.DisplayMetrics;
import com.zaldarel.Sprite;
import com.zaldarel.SpriteData;
import com.zaldarel.SpriteLoader;
import com.alvobex.app.MainActivity;
import com.watcherr.game.pataponmod.R;

public class GameGuideSprite extends Sprite{
	private SpriteData  guideImages  = null;   //智囊图集
	/**
	 * Set once the step 3 or step 4 sound has played, so it plays only once per run of that step
	 * even if OnTimer sees the frame again; cleared on every step change.
	 */
	private boolean		guideTriggered = false;//特殊效果音发声后标记
	public GameGuideSprite(){			
		loadResources();		
		InitSprite(guideImages);
		guideTriggered = false;
	}
	/*加载资源*/
	private boolean loadResources(){
		int[] resIds = {
			R.drawable.bt_gameguide,
			R.drawable.screen_bt,
			R.drawable.cmd_explain,
			R.drawable.guide_level_end_flag,
			R.drawable.suc_fail_text,
			R.drawable.text_bg,
			R.drawable.game_fail_flag,
			R.drawable.buy_mercenary_expln_bg1,
			R.drawable.buy_mercenary_expln,
			R.drawable.game_pause_bg,
			R.drawable.guide_mercenary_mart_bk,
			R.drawable.send_cmd_expln,
			R.drawable.guide_pon
		};
		// SpriteData gets one mirror flag per image, all false.
		boolean[] mirror = new boolean[resIds.length];
		for(int i = 0; i < mirror.length; i++){
			mirror[i] = false;
		}
		SpriteLoader.getInstance().setReferenceDpi(DisplayMetrics.DENSITY_HIGH);
		guideImages = new SpriteData("gameguide.bin", resIds, mirror);
		return true;
	}
	@Override
	public void OnInitSprite() {
		m_pSpritePlayer.setAnimation(0);
		m_pSpritePlayer.setLoopOffset(-1);		
	}
	@Override
	public void OnTimer() {
		super.OnTimer();
		// Steps 0 and 2 play sound 21 on each listed frame and have no once-only guard.
		if(getGuideState() == 0 && (getCurrentFrame() == 16
								 || getCurrentFrame() == 35)
		   ||(getGuideState() == 2 && (getCurrentFrame() == 13
			|| getCurrentFrame() == 20
			|| getCurrentFrame() == 27
			|| getCurrentFrame() == 34
			|| getCurrentFrame() == 68
			|| getCurrentFrame() == 75
			|| getCurrentFrame() == 82
			|| getCurrentFrame() == 89))
		){
			GameScene.getInstance().playSoundIfActive(21);
		}
		if(getGuideState() == 2 && getCurrentFrame() == 92){
			GameScene.getInstance().playSoundIfActive(1);
		}
		if(getGuideState() == 3
		   && getCurrentFrame() == 43
		   && !guideTriggered){
			guideTriggered = true;
			GameScene.getInstance().playSoundIfActive(7);
		}
		if(getGuideState() == 4
		   && getCurrentFrame() == 31
		   && !guideTriggered){
			guideTriggered = true;
			GameScene.getInstance().playSoundIfActive(4);
		}
	}
	@Override
	public void Release() {
		super.Release();
		if(guideImages!=null){
			 guideImages.release();
		 }
		guideImages = null;
		
	}

	public byte getGuideState() {
		// The step is read from the window so that the window's drawDots and input handling see
		// the same value as the sprite.
		return ((MainActivity)GETAPP()).m_GameGuideWnd.getGuideState();
	}
	public void setGuideState(byte newGuideState) {
		((MainActivity)GETAPP()).m_GameGuideWnd.setGuideState(newGuideState);
	}
	//进入下一步游戏指南
	public void nextGuideStep()
	{
		// At step 6 this does nothing, so the last step is left only by endOfAnimation or by the
		// window closing.
		if(getGuideState()+1 < 7)
		{
			guideTriggered = false;
			setGuideState((byte)(getGuideState()+1));
			m_pSpritePlayer.setAnimation(getGuideState());
			m_pSpritePlayer.setLoopOffset(-1);
		}
	}
	@Override
	public void endOfAnimation(){
		guideTriggered = false;
		if(getGuideState()+1 < 7)
		{
			setGuideState((byte)(getGuideState()+1));
			m_pSpritePlayer.setAnimation(getGuideState());
		}
		else{	
			setGuideState((byte)0);
			m_pSpritePlayer.setAnimation(getGuideState());
		}
		m_pSpritePlayer.setLoopOffset(-1);
	}	
}
