/*
 * Positive-button handler for ShowDialogText; its empty onClick leaves only the dialog's own
 * dismissal.
 */
package com.alvobex.base;

import android.content.DialogInterface;

class DefaultDialogListener implements DialogInterface.OnClickListener {
	final BaseActivity activity;
	
	DefaultDialogListener(BaseActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}
	
}
