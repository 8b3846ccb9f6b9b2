/*
 * Confirm handler for a single-choice dialog in EditSongActivity. It removes the checked region
 * from the line on the current page, saves the song, then redraws that page.
 */
package com.welledor.songreader;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.Toast;

import com.welledor.songreader.util.SongRepository;

class ClearOneFragmentListener implements DialogInterface.OnClickListener {
    final EditSongActivity activity;

    ClearOneFragmentListener(EditSongActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog must be an AlertDialog with a list, or this cast fails.
        ListView listView = ((AlertDialog) dialog).getListView();
        int position = listView.getCheckedItemPosition();
        // If nothing is checked, only a hint toast appears and the song is not changed.
        if (position == ListView.INVALID_POSITION) {
            Toast.makeText(activity, activity.getResources().getText(R.string.editsong_menu_clearonefragment_choose),
                    Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, activity.getResources().getText(R.string.editsong_menu_clearonefragment_done),
                    Toast.LENGTH_SHORT).show();
            // The checked position is used as the region index, so the list items must follow that
            // line's region order.
            activity.songDocument.getLine(activity.currentPage).removeRegion(position);
            SongRepository.saveSongXml(activity.songDocument);
            activity.showPage(activity.currentPage);
        }
    }
}
