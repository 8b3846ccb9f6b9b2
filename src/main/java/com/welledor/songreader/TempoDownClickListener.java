/*
 * On click, nudges the page surface backward and shows its new scroll offset as the tempo, so the
 * display follows each step.
 */
package com.welledor.songreader;

import android.view.View;

class TempoDownClickListener implements View.OnClickListener {
    final PlaySongActivity activity;

    TempoDownClickListener(PlaySongActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.pageSurface.nudgeBackward();
        activity.showTempo(activity.pageSurface.getScrollOffset());
    }
}
