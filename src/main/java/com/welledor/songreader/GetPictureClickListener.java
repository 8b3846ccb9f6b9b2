/*
 * Opens the activity's file dialog on click, but only when checkStoragePermission returns true;
 * otherwise the click does nothing here.
 */
package com.welledor.songreader;

import android.view.View;

class GetPictureClickListener implements View.OnClickListener {

	final CreateSongActivity activity;

	GetPictureClickListener(CreateSongActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		if (activity.checkStoragePermission()) {
			activity.openFileDialog();
		}
	}

}
