/*
 * Tells the callback that the resolution choice was cancelled, then cancels the dialog.
 */
package com.welledor.songreader.ui;

import android.content.DialogInterface;

import com.welledor.songreader.listeners.FileSelectedListener;
import com.welledor.songreader.util.Logger;

class ResolutionCancelListener implements DialogInterface.OnClickListener {

    private final FileSelectedListener callback;
    private final int resolutionMode;

    ResolutionCancelListener(FileSelectedListener callback, int resolutionMode) {
        this.callback = callback;
        this.resolutionMode = resolutionMode;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        Logger.logDebug(DialogFactory.TAG, "choose resolution cancel:");
        // Result code 2 with a null value marks cancel, against 1 and the chosen string from
        // ResolutionOkListener, so receivers must handle the null.
        callback.onSelected(resolutionMode, 2, null);
        // Unlike dismiss, cancel also fires any cancel listener set on the dialog.
        dialog.cancel();
    }
}
