/*
 * Closes the bookmark-name dialog when its cancel button is clicked, without calling the dialog's
 * callback.
 */
package com.welledor.songreader.ui;

import android.view.View;

class BookmarkCancelListener implements View.OnClickListener {
    final BookmarkNameDialog dialog;

    BookmarkCancelListener(BookmarkNameDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View v) {
        dialog.dismiss();
    }
}
