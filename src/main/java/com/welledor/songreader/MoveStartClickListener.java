/*
 * Calls resetToStart on the activity's page surface when clicked, which sends the play view back
 * to its first position.
 */
package com.welledor.songreader;

import android.view.View;

class MoveStartClickListener implements View.OnClickListener {
    final PlaySongActivity activity;

    MoveStartClickListener(PlaySongActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.pageSurface.resetToStart();
    }
}
