/*
 * On click, pauses the page surface and then shows the control bar again, so the user can restart
 * or move while paused.
 */
package com.welledor.songreader;

import android.view.View;

class PauseClickListener implements View.OnClickListener {
    final PlaySongActivity activity;

    PauseClickListener(PlaySongActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.pageSurface.pausePlayback();
        activity.setControlsVisible(true);
    }
}
