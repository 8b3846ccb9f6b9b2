/*
 * Calls stopPlayback on the activity's page surface when clicked; unlike pause, it does not show
 * the controls again here.
 */
package com.welledor.songreader;

import android.view.View;

class StopClickListener implements View.OnClickListener {
    final PlaySongActivity activity;

    StopClickListener(PlaySongActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.pageSurface.stopPlayback();
    }
}
