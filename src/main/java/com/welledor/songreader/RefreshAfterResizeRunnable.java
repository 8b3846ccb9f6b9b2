/*
 * Posted to the UI thread once page resizing has finished, it reloads the activity's list view
 * data.
 */
package com.welledor.songreader;

class RefreshAfterResizeRunnable implements Runnable {

	final ResizePagesRunnable resizeRunnable;
	
	RefreshAfterResizeRunnable(ResizePagesRunnable resizeRunnable) {
		this.resizeRunnable = resizeRunnable;
	}
	@Override
	public void run() {
		resizeRunnable.activity.updateListviewData();
	}

}
