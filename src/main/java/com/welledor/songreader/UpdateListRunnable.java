/*
 * Task that logs its run and reloads the activity's list view data, for posting to the UI thread.
 */
package com.welledor.songreader;

import com.welledor.songreader.util.Logger;

class UpdateListRunnable implements Runnable {

	final CreateSongActivity activity;
	
	UpdateListRunnable(CreateSongActivity activity) {
		this.activity = activity;
	}
	@Override
	public void run() {
		Logger.logDebug(CreateSongActivity.TAG, "Running updateListviewData :");
		activity.updateListviewData();
	}
	
}
