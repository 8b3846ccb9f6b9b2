/*
 * Opens the song editor in create mode through an implicit intent named by its action, and marks
 * the request with DLG_TYPE set to DLG_CREATE for the receiving screen to read.
 */
package com.welledor.songreader;

import android.content.Intent;
import android.view.View;

class CreateSongClickListener implements View.OnClickListener {
    final SongReaderMainActivity activity;

    CreateSongClickListener(SongReaderMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent("com.welledor.songreader.CreateSongActivity");
        intent.putExtra("DLG_TYPE", "DLG_CREATE");
        activity.startActivity(intent);
    }
}
