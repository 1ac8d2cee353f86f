package com.alvobex.battle;

import android.app.Dialog;
import android.view.View;

class ReviveCancelListener implements View.OnClickListener {

    final ResultView owner;

    ReviveCancelListener(ResultView owner) {
        super();
        this.owner = owner;
    }

    /**
     * Declining the revive moves the app to stage 3.
     */
    @Override
    public void onClick(View v) {
        GameScene.getActivity().setAppNextStage(3);
        ((Dialog) v.getTag()).dismiss();
    }

}
