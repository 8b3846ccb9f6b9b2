/*
 * Neutral OK handler for the folder-not-empty alert; it does nothing, and the platform then closes
 * the alert.
 */
package com.welledor.songreader.ui;

import android.content.DialogInterface;

class DirNotEmptyListener implements DialogInterface.OnClickListener {

    final SongListAdapter adapter;

    DirNotEmptyListener(SongListAdapter adapter) {
        this.adapter = adapter;
    }

    public void onClick(DialogInterface dialog, int whichButton) {

    }
}
