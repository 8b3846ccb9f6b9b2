/*
 * Handles the cancel button of the folder delete confirmation; it does nothing, so the folder and
 * the list stay as they are.
 */
package com.welledor.songreader.ui;

import android.content.DialogInterface;

class DeleteDirCancelListener implements DialogInterface.OnClickListener {
    final SongListAdapter adapter;

    DeleteDirCancelListener(SongListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

    }
}
