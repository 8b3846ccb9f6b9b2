package com.welledor.songreader;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Empties the file name field and gives it focus so a new name can be typed.
 */
class FileDialogClearListener implements OnClickListener {
    final FileDialogActivity activity;

    FileDialogClearListener(FileDialogActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        FileDialogActivity.access$2200(activity, v);
        activity.fileNameEdit.setText("");
        activity.fileNameEdit.requestFocus();
    }
}
