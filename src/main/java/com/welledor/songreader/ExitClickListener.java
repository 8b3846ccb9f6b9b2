/*
 * Finishes the main menu activity on click, so the exit button leaves the menu screen.
 */
package com.welledor.songreader;

import android.view.View;

class ExitClickListener implements View.OnClickListener {
    final SongReaderMainActivity activity;

    ExitClickListener(SongReaderMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
