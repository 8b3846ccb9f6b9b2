/*
 * Keeps the song's title in step with the name field: after every edit it copies the field's whole
 * text into the activity's song and then reruns isSongNameValid.
 */
package com.welledor.songreader;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

class SongDirectoryFilter implements TextWatcher {

	final CreateSongActivity activity;
	private final EditText txtName;

	SongDirectoryFilter(CreateSongActivity activity, EditText txtName) {
		this.activity = activity;
		this.txtName = txtName;
	}
	@Override
	public void afterTextChanged(Editable s) {
		// The title is updated before the validity check runs, so a check that reads the song sees
		// this edit.
		activity.song.setTitle(txtName.getText().toString());
		activity.isSongNameValid();
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

}
