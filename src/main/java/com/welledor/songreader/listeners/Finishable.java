package com.welledor.songreader.listeners;

public interface Finishable {
	   public void finish2();
}
