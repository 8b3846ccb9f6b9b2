/*
 * Neutral OK handler for the alert shown when a song has no elements to play; clicking it does
 * nothing beyond closing the alert.
 */
package com.welledor.songreader.ui;

import android.content.DialogInterface;

class NoFragmentsListener implements DialogInterface.OnClickListener {
    final SongListAdapter adapter;

    NoFragmentsListener(SongListAdapter adapter) {
        this.adapter = adapter;
    }

    public void onClick(DialogInterface dialog, int whichButton) {

    }
}
