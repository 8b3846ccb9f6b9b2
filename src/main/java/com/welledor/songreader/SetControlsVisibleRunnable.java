/*
 * Shows or hides the play controls layout when run. As a Runnable it can be posted to the UI
 * thread, and INVISIBLE keeps the layout's space.
 */
package com.welledor.songreader;

import android.view.View;

class SetControlsVisibleRunnable implements Runnable {
    final PlaySongActivity activity;
    private final boolean visible;

    SetControlsVisibleRunnable(PlaySongActivity activity, boolean visible) {
        this.activity = activity;
        this.visible = visible;
    }

    @Override
    public void run() {
        activity.findViewById(R.id.layoutControls).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}
