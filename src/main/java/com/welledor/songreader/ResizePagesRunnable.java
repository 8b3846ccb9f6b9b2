/*
 * Resizes the image of every line in the activity's song to a chosen page size, one line at a
 * time. Before each line it posts a progress toast through the activity's handler. Afterwards it
 * saves the song XML and refreshes the list through runOnUiThread, because the list may only be
 * touched on the UI thread. Pages that already match the size, in either orientation, are left as
 * they are.
 */
package com.welledor.songreader;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;

import com.welledor.songreader.util.PaintUtil;
import com.welledor.songreader.util.SongRepository;

class ResizePagesRunnable implements Runnable {

	final CreateSongActivity activity;
	private final String sizeName;
	
	ResizePagesRunnable(CreateSongActivity activity, String sizeName) {
		this.activity = activity;
		this.sizeName = sizeName;
	}
	@Override
	public void run() {
		
		for(int i =0;i<activity.song.getLineCount();i++){
				// send message to toast
				Message hndMsg = new Message();
				Bundle bundle = new Bundle();
				// The count shown is i + 1, so the first line is announced as 1.
				bundle.putString("toast", activity.getResources().getString(R.string.createsong_menu_resizepages_toast, i + 1));
				hndMsg.setData(bundle);
				activity.handler.sendMessage(hndMsg);
				
		
			 // resize song pages to selected
			Point r = PaintUtil.parseSizeString(sizeName);
			int currX=activity.song.getLine(i).getWidth();
			int currY=activity.song.getLine(i).getHeight();
			// check id page dimensions match the preference size (may be rotated)
			if(   ((currX ==r.x ) && ( currY ==  r.y )) ||  ((currX == r.y) &&  (currY == r.x))  ){
				// dont do anything
				
			} else {
				activity.song.getLine(i).resizeImage(r);
			}
		}
		
		// Saved once after the loop, so all resized lines are written together.
		SongRepository.saveSongXml(activity.song);
		
		// make sure we refresh on UI thread
		activity.runOnUiThread(new RefreshAfterResizeRunnable(this));
		
	}
	
}
