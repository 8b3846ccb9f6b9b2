/*
 * Calls previousPage on the activity's page surface when clicked, which steps the play view one
 * page back.
 */
package com.welledor.songreader;

import android.view.View;

class RewindClickListener implements View.OnClickListener {
    final PlaySongActivity activity;

    RewindClickListener(PlaySongActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.pageSurface.previousPage();
    }
}
