/*
 * Closes the given dialog when the view it is attached to is clicked, as the help overlay's master
 * view is.
 */
package com.welledor.songreader.ui;

import android.app.Dialog;
import android.view.View;

class ViewDismissListener implements View.OnClickListener {

    private final Dialog dialog;

    ViewDismissListener(Dialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View v) {
        dialog.dismiss();
    }
}
