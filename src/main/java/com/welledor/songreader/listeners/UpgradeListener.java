/*
 * Callback that is notified after the pro upgrade has been applied.
 */
package com.welledor.songreader.listeners;

public interface UpgradeListener {
	void onUpgraded();
}
