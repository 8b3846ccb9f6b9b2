/*
 * Handler that reads the string stored under "toast" in a message's data and shows it as a long
 * toast. ResizePagesRunnable builds messages of this kind.
 */
package com.welledor.songreader;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class ToastHandler extends Handler {

	final CreateSongActivity activity;
	ToastHandler(CreateSongActivity activity) {
		this.activity = activity;
	}
	@Override
	public void handleMessage(Message message) {
		String result = message.getData().getString("toast");
		activity.showToast(result, Toast.LENGTH_LONG);
	}
	
}
