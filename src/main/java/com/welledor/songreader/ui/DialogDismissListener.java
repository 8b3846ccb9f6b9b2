/*
 * Closes the dialog whose button was clicked, whichever button it was.
 */
package com.welledor.songreader.ui;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {
    final RateDialog host;

    DialogDismissListener(RateDialog host) {
        super();
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
    }
}
