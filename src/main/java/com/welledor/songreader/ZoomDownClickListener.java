/*
 * Zooms the page surface out by one step on click, then shows the surface's new zoom percent on
 * the play screen.
 */
package com.welledor.songreader;

import android.view.View;

class ZoomDownClickListener implements View.OnClickListener {
    final PlaySongActivity activity;

    ZoomDownClickListener(PlaySongActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.pageSurface.zoomOut();
        activity.showZoom(activity.pageSurface.getZoomPercent());
    }
}
