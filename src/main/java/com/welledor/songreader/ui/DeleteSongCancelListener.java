/*
 * Negative-button handler for the song delete confirmation built by SongListAdapter; clicking it
 * leaves the song and the list untouched.
 */
package com.welledor.songreader.ui;

import android.content.DialogInterface;

class DeleteSongCancelListener implements DialogInterface.OnClickListener {

    final SongListAdapter adapter;

    DeleteSongCancelListener(SongListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // no action
    }
}
