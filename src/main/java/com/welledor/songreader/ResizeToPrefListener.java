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
    private final int resourceIndex;
    private final CharSequence[] labels;
    private final CharSequence[] values;

    ResizeToPrefListener(EditSongActivity activity, int resourceIndex, CharSequence[] labels, CharSequence[] values) {

        this.activity = activity;
        this.resourceIndex = resourceIndex;
        this.labels = labels;
        this.values = values;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Toast.makeText(activity, activity.getResources().getText(R.string.editsong_menu_resizetopref_done), Toast.LENGTH_LONG).show();
        ListView mediaListView = ((AlertDialog) dialog).getListView();
        // The checked position indexes labels or values directly. Both arrays must therefore
        // follow the dialog's item order.
        int position = mediaListView.getCheckedItemPosition();
        String itemValue;
        // Index 1 reads the label text, any other index reads the value. The result must be a
        // string that PaintUtil.parseSizeString accepts.
        if(resourceIndex == 1) {
            itemValue =(String) labels[position];
        } else {
            itemValue =(String) values[position];
        }
        Point pt = PaintUtil.parseSizeString(itemValue);
        activity.songDocument.getLine(activity.currentPage).resizeImage(pt);
        SongRepository.saveSongXml(activity.songDocument);
        activity.showPage(activity.currentPage);
    }
}
