/*
 * Cancel button for the overwrite prompt shown during import. It logs the choice and cancels the
 * prompt, so no result is returned and the selector stays open.
 */
package com.welledor.songreader;

import android.content.DialogInterface;

import com.welledor.songreader.util.Logger;

class OverwriteCancelListener implements DialogInterface.OnClickListener {

	final DirDialogActivity activity;
	
	OverwriteCancelListener(DirDialogActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Logger.logDebug("DirDialogActivity", "dialog overwrite during import: cancel");
		dialog.cancel();
	}
	
}
