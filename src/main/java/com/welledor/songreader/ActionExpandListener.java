/*
 * Reacts to a menu item's action view opening and closing for ListSongActivity: closing reloads
 * the song list, while opening only logs.
 */
package com.welledor.songreader;

import com.actionbarsherlock.view.MenuItem;

import com.welledor.songreader.util.Logger;

class ActionExpandListener implements MenuItem.OnActionExpandListener {
    final ListSongActivity activity;

    ActionExpandListener(ListSongActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        Logger.logDebug(ListSongActivity.TAG, "onMenuItemActionCollapse " + item.getItemId());
        activity.refreshSongList();
        // Returning true lets the collapse go ahead.
        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        Logger.logDebug(ListSongActivity.TAG, "onMenuItemActionExpand");
        return true;
    }
}
