/*
 * Hands the countdown settings to WaitDialogActivity as extras: the count to start from, a format
 * string for each tick and the text shown at zero.
 */
package com.welledor.songreader;

import android.content.Intent;
import android.view.View;

/**
 * Hides the controls and shows the countdown dialog; PlaySongActivity.onActivityResult (request
 * code startRequestCode) then starts playback.
 */
class StartClickListener implements View.OnClickListener {
    final PlaySongActivity activity;
    private final int countDown;

    StartClickListener(PlaySongActivity activity, int countDown) {
        this.activity = activity;
        this.countDown = countDown;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, WaitDialogActivity.class);
        intent.putExtra("MESSAGE_COUNT", countDown);
        intent.putExtra("MESSAGE_ID", R.string.play_song_countdown);
        intent.putExtra("MESSAGE_START_ID", R.string.play_song_start);
        // The controls are hidden before the dialog opens, so they are already out of the way
        // while the countdown runs.
        activity.setControlsVisible(false);
        activity.startActivityForResult(intent, activity.startRequestCode);
    }
}
