/*
 * Writes a message into the play screen's status label when run; as a Runnable it can carry text
 * from a worker thread to the UI thread.
 */
package com.welledor.songreader;

import android.widget.TextView;

class ShowStatusRunnable implements Runnable {
    final PlaySongActivity activity;
    private final String message;

    ShowStatusRunnable(PlaySongActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        ((TextView) activity.findViewById(R.id.lblStatus)).setText(message);
    }
}
