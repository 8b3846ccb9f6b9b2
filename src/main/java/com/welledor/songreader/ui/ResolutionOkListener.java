/*
 * Reads the checked row of the picker's list when OK is pressed and sends the matching resolution
 * string to the callback, with resolutionMode as the request code and 1 as the result code.
 */
package com.welledor.songreader.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.welledor.songreader.listeners.FileSelectedListener;

/**
 * Confirms the resolution choice. optionsXY is the XY list and optionsYX the YX list, chosen by
 * resolutionMode being 1 or not.
 */
class ResolutionOkListener implements android.content.DialogInterface.OnClickListener {

    private final int resolutionMode;
    private final CharSequence[] optionsXY;
    private final CharSequence[] optionsYX;
    private final FileSelectedListener callback;

    ResolutionOkListener(int resolutionMode, CharSequence[] optionsXY, CharSequence[] optionsYX, FileSelectedListener callback) {
        this.resolutionMode = resolutionMode;
        this.optionsXY = optionsXY;
        this.optionsYX = optionsYX;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The cast holds because DialogFactory sets this listener on an AlertDialog, whose list
        // view keeps the single-choice state.
        AlertDialog alertDialog = (AlertDialog) dialog;
        ListView lv = alertDialog.getListView();
        // The position indexes the list that was shown, which DialogFactory chose by the same
        // resolutionMode test, so row 2 in mode 1 gives optionsXY[2].
        int checkedItemPosition = lv.getCheckedItemPosition();

        // TODO: extract this to validatorObject
        String strValue = resolutionMode == 1 ? (String) optionsXY[checkedItemPosition] : (String) optionsYX[checkedItemPosition];
        // Result code 1 marks a confirmed choice, while the cancel listener sends 2 with null.
        callback.onSelected(resolutionMode, 1, strValue);
    }
}
