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
		DirDialogActivity.showKeyboard(activity, v);
		activity.newFolderInput.setText("");
		activity.newFolderInput.requestFocus();
		activity.newFolderInput.setSingleLine(true);
		activity.newFolderInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		activity.newFolderInput.setOnEditorActionListener(new CreateDirEditorListener(this,v)	 );
	
	}
	
}
