/*
 * Action bar navigation handler for ListSongActivity that maps the chosen position to an action: 1
 * starts song creation, 2 opens the settings, 3 shows the about dialog, 4 opens the rating dialog
 * and 5 opens the pro purchase screen. Position 0 and any other value start nothing. A fragment
 * transaction is begun and committed on every call, though no fragment operations are added to it.
 */
package com.welledor.songreader;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.welledor.songreader.ui.RateDialog;
import com.welledor.songreader.util.Logger;

class NavigationListener implements ActionBar.OnNavigationListener {
    final ListSongActivity activity;
    private final Activity hostActivity;

    NavigationListener(ListSongActivity activity, Activity hostActivity) {
        this.activity = activity;
        this.hostActivity = hostActivity;
    }

    @Override
    public boolean onNavigationItemSelected(int position, long itemId) {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        switch (position) {
            case 1:
                // Started through an action string rather than a class, with DLG_TYPE set to
                // DLG_CREATE.
                Intent intent = new Intent("com.welledor.songreader.CreateSongActivity");
                intent.putExtra("DLG_TYPE", "DLG_CREATE");
                activity.startActivity(intent);
                break;
            case 2:
                intent = new Intent(activity.getBaseContext(), SongReaderConfigActivity.class);
                activity.startActivity(intent);
                break;
            case 3:
                Logger.logDebug(ListSongActivity.TAG, "start about dialog");
                // The list activity is passed in as the FileSelectedListener, so it is called when
                // the dialog stops.
                AboutDialog aboutDialog = new AboutDialog(activity, activity);
                aboutDialog.setTitle(activity.getResources().getString(R.string.about_dialog_label));
                aboutDialog.show();
                break;
            case 4:
                Logger.logDebug(ListSongActivity.TAG, "rate");
                // The rating dialog is built on hostActivity, which may be a different object from
                // activity.
                RateDialog rateDialog = new RateDialog(hostActivity);
                rateDialog.open();
                break;
            case 5:
                Logger.logDebug(ListSongActivity.TAG, "buy pro");
                intent = new Intent(activity.getBaseContext(), BuyProActivity.class);
                activity.startActivity(intent);
                break;
        }
        // commitAllowingStateLoss does not throw when the call comes after the activity's state
        // was saved.
        ft.commitAllowingStateLoss();
        return true;
    }
}
