package com.welledor.songreader;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.widget.ListView;
import android.widget.Toast;

import com.welledor.songreader.util.PaintUtil;
import com.welledor.songreader.util.SongRepository;

/**
 * Resizes the current line to the chosen size and saves the song immediately.
 */
class ResizeToPrefListener implements DialogInterface.OnClickListener {
    final EditSongActivity activity;
    private final int resolutionMode;
    private final CharSequence[] optionsXY;
    private final CharSequence[] optionsYX;

    ResizeToPrefListener(EditSongActivity activity, int resolutionMode, CharSequence[] optionsXY, CharSequence[] optionsYX) {

        this.activity = activity;
        this.resolutionMode = resolutionMode;
        this.optionsXY = optionsXY;
        this.optionsYX = optionsYX;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Toast.makeText(activity, activity.getResources().getText(R.string.editsong_menu_resizetopref_done), Toast.LENGTH_LONG).show();
        ListView listView = ((AlertDialog) dialog).getListView();
        // The checked position indexes optionsXY or optionsYX directly. Both arrays must therefore
        // follow the dialog's item order.
        int position = listView.getCheckedItemPosition();
        String itemValue;
        // Mode 1 reads the XY list, any other mode reads the YX list. The result must be a
        // string that PaintUtil.parseSizeString accepts.
        if(resolutionMode == 1) {
            itemValue =(String) optionsXY[position];
        } else {
            itemValue =(String) optionsYX[position];
        }
        Point pt = PaintUtil.parseSizeString(itemValue);
        activity.songDocument.getLine(activity.currentPage).resizeImage(pt);
        SongRepository.saveSongXml(activity.songDocument);
        activity.showPage(activity.currentPage);
    }
}
