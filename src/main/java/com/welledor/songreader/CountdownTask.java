/*
 * Drives the countdown of WaitDialogActivity from a Timer. The timer thread calls run, which hands
 * each tick to the UI thread, and the tick reads and lowers the count that the dialog activity
 * keeps.
 */
package com.welledor.songreader;

import android.app.Activity;
import android.widget.TextView;

import java.util.TimerTask;

/**
 * Each tick runs on the UI thread: it shows the remaining count and decrements it; at 0 it shows
 * the start message, sets RESULT_OK and closes the dialog.
 */
class CountdownTask extends TimerTask {
    final WaitDialogActivity activity;
    private final Activity uiActivity;
    private final int textViewId;

    CountdownTask(WaitDialogActivity activity, Activity uiActivity, int textViewId) {
        this.activity = activity;
        this.uiActivity = uiActivity;
        this.textViewId = textViewId;
    }

    @Override
    public void run() {
        // Timer threads must not touch views, so the view update is posted to the UI thread.
        uiActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tick();
            }
        });
    }

    private void tick() {
        TextView text = (TextView) uiActivity.findViewById(textViewId);
        // With a count of 3, the ticks show 3, 2 and 1, and the fourth tick shows the start
        // message and closes the dialog.
        if (activity.getRemainingCount() > 0) {
            text.setText(uiActivity.getString(activity.getMessageId(), activity.getRemainingCount()));
            activity.decrementCount();
        } else {
            text.setText(activity.getStartId());
            activity.setResult(Activity.RESULT_OK);
            activity.closeDialog();
        }
    }
}
