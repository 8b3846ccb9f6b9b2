/*
 * Calls jumpToEnd on the activity's page surface when clicked; the surface itself decides where
 * the end lies.
 */
package com.welledor.songreader;

import android.view.View;

class MoveEndClickListener implements View.OnClickListener {
    final PlaySongActivity activity;

    MoveEndClickListener(PlaySongActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.pageSurface.jumpToEnd();
    }
}
