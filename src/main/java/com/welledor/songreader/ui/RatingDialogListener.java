/*
 * Handles the rating prompt: choices 0 and 1 keep asking later, any other value stops asking; the
 * dialog is dismissed either way.
 */
package com.welledor.songreader.ui;

import android.content.DialogInterface;
import android.util.Log;

class RatingDialogListener implements DialogInterface.OnClickListener {
	final RateDialog dialog;
	
	RatingDialogListener(RateDialog dialog) {
		this.dialog=dialog;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int clicked) {
		Log.d("SongReaderRater", "user choosed:"+clicked);
		if (clicked==1 || clicked==0) {
			dialog.keepAsking();
		} else {
			dialog.stopAsking();
		}
		
		dialogInterface.dismiss();
	}
}
