/*
 * Dialog button handler that does nothing on click; the standard dialog behaviour still closes the
 * dialog.
 */
package com.welledor.songreader;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {

	final DirDialogActivity activity;
	
	NoOpClickListener(DirDialogActivity activity) {
		this.activity = activity;
	}   
	@Override
	public void onClick(DialogInterface dialog, int which) {}
		
	
}
