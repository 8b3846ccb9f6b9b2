package com.welledor.songreader;

import android.content.DialogInterface;

/**
 * Click handler that does nothing.
 */
class EditSongNoopListener2 implements DialogInterface.OnClickListener {
    final EditSongActivity activity;

    EditSongNoopListener2(EditSongActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
