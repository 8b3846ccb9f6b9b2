/*
 * Starts the camera capture from the create song screen, behind two permission checks.
 */
package com.welledor.songreader;

import android.view.View;

/**
 * Asks for one permission at a time (camera, then storage on a later click) and takes the picture
 * once both are granted.
 */
class TakePictureClickListener implements View.OnClickListener {

	final CreateSongActivity activity;

	TakePictureClickListener(CreateSongActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		// The && stops at the camera check when that check fails, so the storage check and its
		// request wait for a later click; captureImage receives the clicked view.
		if (activity.checkCameraPermission() && activity.checkStoragePermission()) {
			activity.captureImage(v);
		}
	}

}
