/*
 * On click, nudges the page surface forward and shows its new scroll offset as the tempo, so the
 * display follows each step.
 */
package com.welledor.songreader;

import android.view.View;

class TempoUpClickListener implements View.OnClickListener {
    final PlaySongActivity activity;

    TempoUpClickListener(PlaySongActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.pageSurface.nudgeForward();
        activity.showTempo(activity.pageSurface.getScrollOffset());
    }
}
