/*
 * Dialog button handler that asks the activity to run staff recognition, whichever button of the
 * prompt it is attached to.
 */
package com.welledor.songreader;

import android.content.DialogInterface;

class ClearFragmentsPromptListener implements DialogInterface.OnClickListener {

	final EditSongActivity activity;
	
	ClearFragmentsPromptListener(EditSongActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.recognizeStaves();
	}
	
}
