/*
 * Positive-button handler for the about dialog; its empty onClick leaves only AlertDialog's
 * default dismissal.
 */
package com.alvobex.base;

import android.content.DialogInterface;

class HelpDialogListener implements DialogInterface.OnClickListener {
	final BaseActivity activity;
	
	HelpDialogListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}
}
