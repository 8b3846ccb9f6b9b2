/*
 * Timer task that, on each run, asks the shared ScrollState to press the scroll button for its
 * fixed line, and calls the listener only when that press returns true. perform() runs on the
 * Timer's thread.
 */
package com.welledor.songreader.util;

import java.util.TimerTask;

import com.welledor.songreader.listeners.ActionListener;
import com.welledor.songreader.model.ScrollState;

public class ScrollingTask extends TimerTask {

	private static String logTag = "ScrollingTask";
	
	private ActionListener listener;
	private ScrollState scroller;
	private int line;
	
	public ScrollingTask(ScrollState pScroller, int pLine, ActionListener pListener) {
		this.scroller = pScroller;
		this.line = pLine;
		this.listener = pListener;
		Logger.logDebug(logTag, "ScrollingTask created");
	}
	
	@Override
	public void run() {

		if(scroller.pressScrollButton(line)) {
			listener.perform();
		}
		
	}

}
