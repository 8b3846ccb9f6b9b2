package com.welledor.songreader;

import android.os.Handler;
import android.os.Message;

class ToastHandler extends Handler {

	final CreateSongActivity activity;
	ToastHandler(CreateSongActivity activity) {
		this.activity = activity;
	}
	@Override
	public void handleMessage(Message message) {
		String result = message.getData().getString("toast");
		activity.showToast(result, 1);
	}
	
}
