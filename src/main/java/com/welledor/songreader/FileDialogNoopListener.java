package com.welledor.songreader;

import android.content.DialogInterface;

class FileDialogNoopListener implements DialogInterface.OnClickListener {
    final FileDialogActivity activity;

    FileDialogNoopListener(FileDialogActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
    }
}
