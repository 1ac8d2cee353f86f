/*
 * Confirm button of the revive dialog. If slot 5 is already filled it shows ResultView's notice;
 * otherwise it buys prop 5. The dialog is dismissed in both cases.
 */
package com.alvobex.battle;

import android.app.Dialog;
import android.view.View;

class ReviveConfirmListener implements View.OnClickListener {

    final ResultView owner;

    ReviveConfirmListener(ResultView owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (GameScene.getInstance().getGameData().containsSlot((byte) 5)) {
            owner.showPropPurchaseNotice();
        } else {
            GameScene.getActivity().ISMSPROXY_BuyProp(5);
        }
        ((Dialog) v.getTag()).dismiss();
    }

}
