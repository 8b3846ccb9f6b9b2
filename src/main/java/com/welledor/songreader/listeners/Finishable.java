/*
 * Callback that is notified when a task has finished.
 */
package com.welledor.songreader.listeners;

public interface Finishable {
	   public void onTaskFinished();
}
