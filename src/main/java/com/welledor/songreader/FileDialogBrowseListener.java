package com.welledor.songreader;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Forwards clicks to the file dialog activity.
 */
class FileDialogBrowseListener implements OnClickListener {
    final FileDialogActivity activity;

    FileDialogBrowseListener(FileDialogActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        FileDialogActivity.access$2300(activity, v);
    }
}
