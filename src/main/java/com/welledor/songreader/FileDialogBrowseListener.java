/*
 * Button handler in the file dialog that switches DirDialogActivity to its select layout, passing
 * the clicked view on.
 */
package com.welledor.songreader;

import android.view.View;
import android.view.View.OnClickListener;

class FileDialogBrowseListener implements OnClickListener {
    final DirDialogActivity activity;

    FileDialogBrowseListener(DirDialogActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.showSelectLayout(v);
    }
}
