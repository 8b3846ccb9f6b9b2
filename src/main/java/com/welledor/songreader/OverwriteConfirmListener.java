/*
 * Confirm button for the overwrite prompt. It records the clashing file and finishes the selector
 * with that file's directory as its result.
 */
package com.welledor.songreader;

import android.content.DialogInterface;

import com.welledor.songreader.util.Logger;

import java.io.File;

class OverwriteConfirmListener implements DialogInterface.OnClickListener {

	final DirDialogActivity activity;
	private final File file;
	
	OverwriteConfirmListener(DirDialogActivity activity, File file) {
		this.activity = activity;
		this.file = file;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Logger.logDebug("DirDialogActivity", "dialog overwrite during import:OK" + file);
		// The full path travels in its own extra because the returned result holds only the parent
		// directory.
		activity.getIntent().putExtra("RESULT_OVERWRITE", file.getPath());
		activity.returnResult(file.getParent());
		return;
	}
	
}
