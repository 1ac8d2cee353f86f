/*
 * Click handler for the mart's notice dialog: it dismisses the Dialog kept in the view's tag, then
 * reopens MartScreen.
 */
package com.alvobex.battle;

import android.app.Dialog;
import android.view.View;

class MartNoticeListener implements View.OnClickListener {

    final MartScreen owner;

    MartNoticeListener(MartScreen owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        ((Dialog) v.getTag()).dismiss();
        owner.postRefresh();
    }

}
