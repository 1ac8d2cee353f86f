/*
 * End-of-battle overlay. It paints the scene's captured screen, a centred text strip and one row
 * of the result image picked by the battle scene's mode, and turns a confirm input into that
 * mode's follow-up. Mode 1 starts the next level, mode 2 opens a revive dialog handled by
 * ReviveConfirmListener and ReviveCancelListener, and mode 3 goes to the main menu. The result
 * image is loaded in the constructor, and release recycles it, so paint must not run after
 * release.
 */
package com.alvobex.battle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.alvobex.app.MainActivity;
import com.alvobex.base.BaseActivity;
import com.alvobex.base.InputState;
import com.watcherr.game.pataponmod.R;

public class ResultView implements Renderable {

    public ResultView() {
        resultText = null;
        loadResultImage();
    }

    /**
     * Called by ReviveConfirmListener when slot 5 is already filled. Its listener moves the scene
     * to state 1 instead of buying again.
     */
    final void showPropPurchaseNotice() {
        GameScene.getActivity().ShowiPhoneMessageDialog("\u4f60\u5df2\u7ecf\u8d2d\u4e70\u4e86 \u4e00\u4e2a"
                + GameScene.getActivity().ISMSPROXY_GetPropName(5)
                + "\u5e76\u4e14\u672a\u4f7f\u7528\uff0c\n\u8bf7\u5148\u8fd4\u56de\u6e38\u620f\u4f7f\u7528\u540e\u518d\u8d2d\u4e70\uff01",
                new PropNoticeListener(this));
    }

    @Override
    public void onActivate() {
    }

    @Override
    public void update() {
    }

    /**
     * Always returns true.
     */
    public boolean loadResultImage() {
        resultText = GameScene.getActivity().LoadResImage(
                R.drawable.game_result_text);
        return true;
    }

    /**
     * Actions 2 and 3 are consumed with no effect. 0x100 triggers the result action directly, and
     * 0x300 triggers it only on a touch ACTION_UP. Any other action returns false, so the caller
     * can handle it.
     */
    public boolean handleEvent(final InputState input) {
        switch (input.getAction()) {
        case 2:
        case 3:
            break;
        case 0x100:
            onResultAction();
            break;
        case 0x300:
            if (input.getMotionEvent().getAction() != MotionEvent.ACTION_UP)
                break;
            onResultAction();
            break;
        default:
            return false;
        }
        return true;
    }

    public void onResultAction() {
        // The screen cache is released before any mode change, since paint draws the captured
        // screen.
        GameScene.getInstance().releaseScreenCache();
        switch (GameScene.getBattleScene().getMode()) {
        case 1:
            // The byte cast wraps after 127, so level 127 would become −128.
            GameScene.getInstance().startLevel(
                    (byte) (GameScene.getBattleScene().getLevel() + 1));
            break;
        case 2:
            // Mode 2 offers a paid revive; only the dialog's buttons close it.
            GameScene.getActivity().ShowiPhoneDialog("\u6e38\u620f\u5931\u8d25\uff01\u662f\u5426\u8d2d\u4e70\u539f\u5730\u590d\u6d3b\u7ee7\u7eed\u6e38\u620f\uff1f",
                    new ReviveConfirmListener(this),
                    new ReviveCancelListener(this), false);
            break;
        case 3:
            // Mode 3 marks the scene as exiting before moving the app to the main menu.
            GameScene.getInstance().setExiting(true);
            GameScene.getActivity().setAppNextStage(MainActivity.APP_STATUS_MAINMENU);
            break;
        }
    }

    @Override
    public void paint(Canvas g) {
        // The captured screen, the text background and the result row are drawn in that order,
        // each over the one before.
        g.drawBitmap(GameScene.getInstance().captureScreen(), 0, 0, null);
        g.drawBitmap(GameScene.getInstance().textBackground, 0,
                (BaseActivity.H() - GameScene.getInstance().textBackground
                        .getHeight()) / 2, null);
        // the result image holds four rows, one per battle mode
        GameScene.getInstance().drawBitmapPart(
                g,
                (BaseActivity.W() - resultText.getWidth()) / 2,
                (BaseActivity.H() - resultText.getHeight() / 4) / 2,
                resultText.getWidth(), resultText.getHeight() / 4, resultText,
                0, (GameScene.getBattleScene().getMode() - 1)
                        * (resultText.getHeight() / 4));
    }

    /**
     * Both bitmaps are recycled when present and set to null, so calling release again does
     * nothing.
     */
    @Override
    public void release() {
        if (buffer != null) {
            if (!buffer.isRecycled()) {
                buffer.recycle();
            }
            buffer = null;
        }
        if (resultText != null) {
            if (!resultText.isRecycled()) {
                resultText.recycle();
            }
            resultText = null;
        }
    }

    public Bitmap buffer;
    public Bitmap resultText = null;

}
