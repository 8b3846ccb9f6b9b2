/*
 * Switches the file dialog to its create layout, then empties the file name field and focuses it
 * so a new name can be typed at once.
 */
package com.welledor.songreader;

import android.view.View;
import android.view.View.OnClickListener;

class FileDialogClearListener implements OnClickListener {
    final DirDialogActivity activity;

    FileDialogClearListener(DirDialogActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.showCreateLayout(v);
        activity.fileNameEdit.setText("");
        activity.fileNameEdit.requestFocus();
    }
}
