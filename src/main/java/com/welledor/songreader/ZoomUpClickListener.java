/*
 * Zooms the page surface in by one step on click, then shows the surface's new zoom percent on the
 * play screen.
 */
package com.welledor.songreader;

import android.view.View;

class ZoomUpClickListener implements View.OnClickListener {
    final PlaySongActivity activity;

    ZoomUpClickListener(PlaySongActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.pageSurface.zoomIn();
        activity.showZoom(activity.pageSurface.getZoomPercent());
    }
}
