/*
 * Cancel handler for EditSongActivity's one-fragment choice: it logs, then cancels the dialog and
 * leaves the song untouched.
 */
package com.welledor.songreader;

import android.content.DialogInterface;

import com.welledor.songreader.util.Logger;

class ClearOneFragmentCancelListener implements DialogInterface.OnClickListener {
    final EditSongActivity activity;

    ClearOneFragmentCancelListener(EditSongActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Logger.logDebug(EditSongActivity.logTag, "choose one fragment cancel:");
        dialog.cancel();
    }
}
