/*
 * Click handler that switches the dialog back to its select layout, leaving the name-entry layout.
 */
package com.welledor.songreader;

import android.view.View;

class HideKeyboardClickListener implements View.OnClickListener {

	final DirDialogActivity activity;
	
	HideKeyboardClickListener(DirDialogActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		  activity.showSelectLayout(v);
		
	}

	
}
