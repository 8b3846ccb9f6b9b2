/*
 * Cancel handler for EditSongActivity's resolution choice: it logs, then cancels the dialog and
 * leaves the song unchanged.
 */
package com.welledor.songreader;

import android.content.DialogInterface;

import com.welledor.songreader.util.Logger;

class ChooseResolutionCancelListener implements DialogInterface.OnClickListener {
    final EditSongActivity activity;

    ChooseResolutionCancelListener(EditSongActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Logger.logDebug(EditSongActivity.logTag, "choose resolution cancel:");
        dialog.cancel();
    }
}
