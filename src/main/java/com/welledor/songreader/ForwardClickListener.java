/*
 * Moves the play view one page ahead on click by calling nextPage on the activity's page surface.
 */
package com.welledor.songreader;

import android.view.View;

class ForwardClickListener implements View.OnClickListener {
    final PlaySongActivity activity;

    ForwardClickListener(PlaySongActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.pageSurface.nextPage();
    }
}
