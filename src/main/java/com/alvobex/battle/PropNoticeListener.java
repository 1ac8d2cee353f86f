/*
 * Click handler for ResultView's notice: it dismisses the Dialog held in the view's tag, then
 * switches the scene to state 1.
 */
package com.alvobex.battle;

import android.app.Dialog;
import android.view.View;

class PropNoticeListener implements View.OnClickListener {

    final ResultView owner;

    PropNoticeListener(ResultView owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        ((Dialog) v.getTag()).dismiss();
        GameScene.getInstance().switchState((byte) 1);
    }

}
