/*
 * Passes a long click to the edit surface's long-press setup and reports it as handled only when
 * the surface then marks a long press active; returning false lets the ordinary click follow on
 * release.
 */
package com.welledor.songreader.ui;

import android.view.View;

import com.welledor.songreader.util.Logger;

class EditSongLongClickListener implements View.OnLongClickListener {

    final EditSongPageSurface surface;

    EditSongLongClickListener(EditSongPageSurface surface) {
        super();
        this.surface = surface;
    }

    @Override
    public boolean onLongClick(View v) {
        Logger.logDebug(EditSongPageSurface.logTag, "LONG CLICK!" + surface.hitType);
        surface.initLongPress();
        return surface.longPressActive;
    }
}
