/*
 * Dialog click handler that does nothing; it holds the EditSongActivity reference but never reads
 * it.
 */
package com.welledor.songreader;

import android.content.DialogInterface;

class EditSongNoopListener implements DialogInterface.OnClickListener {
    final EditSongActivity activity;

    EditSongNoopListener(EditSongActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
