/*
 * Handles the keyboard Done action in the file-name field. It returns the dialog to its select
 * layout, makes a directory of the typed name under the current path, lists that path again, and
 * shows a toast only when a directory was really made.
 */
package com.welledor.songreader;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

class CreateDirEditorListener implements TextView.OnEditorActionListener{

	final CreateDirClickListener clickListener;
	private final View anchorView;
	
	CreateDirEditorListener(CreateDirClickListener clickListener, View anchorView ) {
		this.clickListener = clickListener;
		this.anchorView = anchorView;
	}
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		if (actionId == EditorInfo.IME_ACTION_DONE) {
			clickListener.activity.showSelectLayout(anchorView);
			String dirPath = clickListener.activity.currentPath+ File.separator+ clickListener.activity.fileNameEdit.getText();
			File newdir = new File(dirPath);
			// mkdir makes only the last path level and returns false if that directory already
			// exists or cannot be made, so no toast is shown then.
			boolean created = newdir.mkdir();
			clickListener.activity.listDirectory(clickListener.activity.currentPath);

			if (created)
				Toast.makeText(clickListener.activity, clickListener.activity.getString(R.string.dir_dialog_directory_created), Toast.LENGTH_SHORT).show();
			
			// Returning false leaves the Done action unconsumed, so the editor's default handling
			// still runs after ours.
			return false;
		}
		return true;

	}
		
	
}
