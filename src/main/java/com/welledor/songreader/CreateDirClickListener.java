/*
 * Click handler for the create-directory button. It switches the dialog to its name-entry layout
 * and prepares the file-name field so that the keyboard's Done action creates the directory.
 */
package com.welledor.songreader;

import android.view.View;
import android.view.inputmethod.EditorInfo;

class CreateDirClickListener implements View.OnClickListener {

	final DirDialogActivity activity;
	
	CreateDirClickListener(DirDialogActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		// on click on create dirbutton we show keyboard and create listener for enter-key
		activity.showCreateLayout(v);
		// Cleared so that a name typed earlier does not carry over into the new directory name.
		activity.fileNameEdit.setText("");
		activity.fileNameEdit.requestFocus();
		activity.fileNameEdit.setSingleLine(true);
		activity.fileNameEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		activity.fileNameEdit.setOnEditorActionListener(new CreateDirEditorListener(this,v)	 );
	
	}
	
}
