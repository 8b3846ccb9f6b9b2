/*
 * Starts ListSongActivity on click, with the intent built from the activity's base context, so the
 * play button leads to the song list first.
 */
package com.welledor.songreader;

import android.content.Intent;
import android.view.View;

class PlaySongClickListener implements View.OnClickListener {
    final SongReaderMainActivity activity;

    PlaySongClickListener(SongReaderMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity.getBaseContext(), ListSongActivity.class));
    }
}
