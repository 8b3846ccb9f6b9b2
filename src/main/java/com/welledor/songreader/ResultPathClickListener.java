/*
 * Click handler that finishes the dialog with RESULT_OK. The result path joins the current
 * directory and the typed name.
 */
package com.welledor.songreader;

import android.app.Activity;
import android.view.View;

class ResultPathClickListener implements View.OnClickListener {

	final DirDialogActivity activity;

	ResultPathClickListener(DirDialogActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		// With an empty name the click does nothing and the dialog stays open.
		if (activity.fileNameEdit.getText().length() > 0) {
			activity.getIntent().putExtra("RESULT_PATH", activity.currentPath + "/" + activity.fileNameEdit.getText());
			activity.setResult(Activity.RESULT_OK, activity.getIntent());
			activity.finish();
		}
	}
	
}
