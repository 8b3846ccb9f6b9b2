/*
 * Item handler for the resolution list; a click only moves the check mark.
 */
package com.welledor.songreader.ui;

import android.content.DialogInterface;

class NoOpClickListener implements android.content.DialogInterface.OnClickListener {
    public void onClick(DialogInterface dialog, int which) {
        // do nothing
    }
}
