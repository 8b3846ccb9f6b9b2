/*
 * Rechecks the song name whenever the directory name field changes by calling isSongNameValid
 * after each edit; the before-change and on-change callbacks do nothing.
 */
package com.welledor.songreader;

import android.text.Editable;
import android.text.TextWatcher;

class DirNameTextWatcher implements TextWatcher {

	final CreateSongActivity activity;

	DirNameTextWatcher(CreateSongActivity activity) {
		this.activity = activity;
	}
	@Override
	public void afterTextChanged(Editable s) {
		activity.isSongNameValid();
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

}
