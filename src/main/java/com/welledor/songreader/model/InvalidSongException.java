/*
 * Checked exception whose message names the song file that failed as a descriptor.
 */
package com.welledor.songreader.model;

import java.io.File;

public class InvalidSongException extends Exception {
	public InvalidSongException(File song){
		super("Not a valid song descriptor. File probably doesnt exist:"+song);
	}
}
