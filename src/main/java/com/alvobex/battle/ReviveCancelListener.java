/*
 * Decline button of the revive dialog built in ResultView.onResultAction. It requests the stage
 * change first, then dismisses the Dialog held in the clicked view's tag.
 */
package com.alvobex.battle;

import android.app.Dialog;
import android.view.View;

import com.alvobex.app.MainActivity;

class ReviveCancelListener implements View.OnClickListener {

    final ResultView owner;

    ReviveCancelListener(ResultView owner) {
        super();
        this.owner = owner;
    }

    /**
     * Declining the revive moves the app to the main menu.
     */
    @Override
    public void onClick(View v) {
        GameScene.getActivity().setAppNextStage(MainActivity.APP_STATUS_MAINMENU);
        ((Dialog) v.getTag()).dismiss();
    }

}
