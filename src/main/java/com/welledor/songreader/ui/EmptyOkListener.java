/*
 * Button handler that does nothing, leaving the platform to close the dialog.
 */
package com.welledor.songreader.ui;

import android.content.DialogInterface;

class EmptyOkListener implements DialogInterface.OnClickListener {

    public void onClick(DialogInterface dialog, int which) {
        // do nothing.
    }
}
