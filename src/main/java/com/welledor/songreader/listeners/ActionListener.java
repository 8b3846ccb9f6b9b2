/*
 * Callback with no arguments that runs some action on request.
 */
package com.welledor.songreader.listeners;

public interface ActionListener {
	void perform();
}
