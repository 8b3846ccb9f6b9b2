/*
 * UI-thread task that logs its run and loads the activity's current page into the page surface.
 */
package com.welledor.songreader;

import com.welledor.songreader.util.Logger;

class SetSongPageRunnable implements Runnable {

	final EditSongActivity activity;
	
	SetSongPageRunnable(EditSongActivity activity) {
		this.activity = activity;
	}
	@Override
	public void run() {
		Logger.logDebug(EditSongActivity.logTag, "Running setSongPageAndShow :");
		activity.pageSurface.loadPage(activity.currentPage);
	}
	
}
