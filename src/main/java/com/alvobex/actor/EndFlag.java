/*
 * Level-end flag bitmap placed at a world position and anchored at its bottom center: the
 * constructor sets the offsets to half the width and the full height, so flagX and flagY mark the
 * base of the pole. draw converts the position to screen coordinates with the battle origin.
 * release recycles the bitmap, after which draw cannot be used.
 */
package com.alvobex.actor;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.alvobex.base.BaseActivity;
import com.alvobex.battle.GameScene;
import com.watcherr.game.pataponmod.R;

public class EndFlag {
    public int flagX;
    public int flagY;
    public int offsetX = -15;
    public  int offsetY = -80;

    public Bitmap flagImage = null;

    public EndFlag(){
        flagImage = GameScene.getActivity().LoadResImage(R.drawable.level_end_flag);
        offsetX = flagImage.getWidth() / 2;
        offsetY = flagImage.getHeight();
        flagX = 0;
        flagY = 0;
    }

    public int getFlagX(){
        return flagX;
    }

    public void setFlagX(int val){
        flagX = val;
    }

    public void setFlagPosition(int x, int y){

        flagX = x;
        flagY = y;
    }

    public void draw(Canvas canvas){
        // Skipped only when the flag lies beyond the right edge of the view.
        if(flagX-GameScene.getBattleScene().getOriginX() <= BaseActivity.W())
            GameScene.getInstance().drawBitmapPart(canvas,
                        flagX - GameScene.getBattleScene().getOriginX() - offsetX,
                        flagY - GameScene.getBattleScene().getOriginY() - offsetY,
                        flagImage.getWidth(), flagImage.getHeight(),
                        flagImage, 0, 0);
    }

    public void release(){
        if (flagImage != null) {
            if (!flagImage.isRecycled()) {
                flagImage.recycle();
            }
            flagImage = null;
        }
    }
}
