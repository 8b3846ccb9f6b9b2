/*
 * Dialog button handler that logs the cancel choice and cancels the dialog. The page fragments and
 * the page surface are left untouched.
 */
package com.welledor.songreader;

import android.content.DialogInterface;

import com.welledor.songreader.util.Logger;

class ClearFragmentsCancelListener implements DialogInterface.OnClickListener {

	final EditSongActivity activity;
	
	ClearFragmentsCancelListener(EditSongActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Logger.logDebug(EditSongActivity.logTag, "clear all fragments cancel:");
		dialog.cancel();
		return;
	}
	
}
