/*
 * Pairs a song file with a display name, which defaults to the file's own name, and an integer
 * state that callers set and read.
 */
package com.welledor.songreader.model;

import java.io.File;

public class SongFileEntry {

	private File file;
	private String name;
	private int state;

	public SongFileEntry (File file){
		this.file=file;
		this.name=file.getName();
	}
	public SongFileEntry (File file, String name){
		this.file=file;
		this.name=name;
	}
	public String getName() {
		return name;
	}
	public File getFile() {
		return file;
	}
	
	public int getState(){
		return state;
	}
	public void setState(int i){
		this.state=i;
	}
}
