/*
 * Shows the directory name suggestions on click by opening the auto-complete field's drop-down,
 * even before anything has been typed.
 */
package com.welledor.songreader;

import android.view.View;
import android.widget.AutoCompleteTextView;

class DirNameClickListener implements View.OnClickListener {

	final CreateSongActivity activity;
	private final AutoCompleteTextView dirName;

	DirNameClickListener(CreateSongActivity activity, AutoCompleteTextView dirName) {
		this.activity = activity;
		this.dirName = dirName;
	}
	@Override
	public void onClick(View v) {
		dirName.showDropDown();
	}

}
