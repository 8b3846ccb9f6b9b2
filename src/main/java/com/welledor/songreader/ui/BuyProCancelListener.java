/*
 * Logs a debug line under DialogFactory's tag, then cancels the buy-pro dialog when its negative
 * button is clicked.
 */
package com.welledor.songreader.ui;

import android.content.DialogInterface;

import com.welledor.songreader.util.Logger;

class BuyProCancelListener implements DialogInterface.OnClickListener {

    public void onClick(DialogInterface dialog, int whichButton) {
        Logger.logDebug(DialogFactory.TAG, "choose resolution cancel:");
        dialog.cancel();
    }
}
