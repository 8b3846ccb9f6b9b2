/*
 * Save button of the file dialog: it returns the current directory joined with the typed name as
 * RESULT_PATH, then finishes.
 */
package com.welledor.songreader;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;

class FileDialogSaveNameListener implements OnClickListener {
    final DirDialogActivity activity;

    FileDialogSaveNameListener(DirDialogActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        // An empty name is ignored. The parts are joined with a plain slash, so "/songs" and "a"
        // give "/songs/a".
        if (activity.fileNameEdit.getText().length() > 0) {
            activity.getIntent().putExtra("RESULT_PATH", activity.currentPath + "/" + activity.fileNameEdit.getText());
            activity.setResult(Activity.RESULT_OK, activity.getIntent());
            activity.finish();
        }
    }
}
