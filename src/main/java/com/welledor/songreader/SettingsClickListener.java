/*
 * Opens the preference screen SongReaderConfigActivity on click, with the intent built from the
 * activity's base context.
 */
package com.welledor.songreader;

import android.content.Intent;
import android.view.View;

class SettingsClickListener implements View.OnClickListener {
    final SongReaderMainActivity activity;

    SettingsClickListener(SongReaderMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity.getBaseContext(), SongReaderConfigActivity.class));
    }
}
