/*
 * Callback given the id, count and path of a selected file.
 */
package com.welledor.songreader.listeners;

public interface FileSelectedListener {
	  void onSelected(int id, int count, String path);  
}
