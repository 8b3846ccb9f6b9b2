/*
 * Dialog button handler for DirDialogActivity that does nothing on click.
 */
package com.welledor.songreader;

import android.content.DialogInterface;

class FileDialogNoopListener implements DialogInterface.OnClickListener {
    final DirDialogActivity activity;

    FileDialogNoopListener(DirDialogActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
    }
}
