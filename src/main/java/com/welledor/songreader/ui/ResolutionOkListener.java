package com.welledor.songreader.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.welledor.songreader.listeners.FileSelectedListener;

/**
 * Confirms the resolution choice. value2 is the XY list and value3 the YX list, chosen by
 * resolutionMode being 1 or not.
 */
class ResolutionOkListener implements android.content.DialogInterface.OnClickListener {

    private final int resolutionMode;
    private final CharSequence[] value2;
    private final CharSequence[] value3;
    private final FileSelectedListener callback;

    ResolutionOkListener(int resolutionMode, CharSequence[] value2, CharSequence[] value3, FileSelectedListener callback) {
        this.resolutionMode = resolutionMode;
        this.value2 = value2;
        this.value3 = value3;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AlertDialog alertDialog = (AlertDialog) dialog;
        ListView lv = alertDialog.getListView();
        // Read at OK time because item clicks are ignored. The position indexes the list chosen by
        // resolutionMode.
        int checkedItemPosition = lv.getCheckedItemPosition();

        // TODO: extract this to validatorObject
        String strValue = resolutionMode == 1 ? (String) value2[checkedItemPosition] : (String) value3[checkedItemPosition];
        // A second argument of 1 means confirmed. The cancel path passes 2 with a null value.
        callback.onSelected(resolutionMode, 1, strValue);
    }
}
