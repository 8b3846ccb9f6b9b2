/*
 * Reads the typed name from the dialog's text field, passes it to the dialog's callback with
 * bookmarkRequestCode and -1, then closes the dialog.
 */
package com.welledor.songreader.ui;

import android.view.View;
import android.widget.TextView;

import com.welledor.songreader.R;

class BookmarkOkListener implements View.OnClickListener {
    final BookmarkNameDialog dialog;

    BookmarkOkListener(BookmarkNameDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View v) {
        TextView txtBookmarkName = (TextView) (dialog.findViewById(R.id.txtBookmarkName));
        // The text is read before dismiss, and an empty field is passed on as an empty string.
        dialog.callback.onSelected(BookmarkNameDialog.bookmarkRequestCode, -1, txtBookmarkName.getText().toString());
        dialog.dismiss();
    }
}
