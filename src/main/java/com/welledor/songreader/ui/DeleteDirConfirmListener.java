package com.welledor.songreader.ui;

import android.content.DialogInterface;

import com.welledor.songreader.model.SongFileEntry;
import com.welledor.songreader.util.Logger;

import java.io.IOException;

class DeleteDirConfirmListener implements DialogInterface.OnClickListener {

    final SongListAdapter adapter;
    private final SongFileEntry dir;
    private final TitleRowHolder holder;

    DeleteDirConfirmListener(SongListAdapter adapter, SongFileEntry dir, TitleRowHolder holder) {
        this.adapter = adapter;
        this.dir = dir;
        this.holder = holder;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // Only the positive button deletes.
        if (whichButton == DialogInterface.BUTTON_POSITIVE) {
            try {
                adapter.songFiles.deleteSongDirectory(dir.getFile());
                // rowIndex is read at click time. Since directories come first, it is also the
                // index into directories. The row goes only when the deletion did not throw.
                adapter.directories.remove(holder.rowIndex);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            Logger.logDebug("SongListViewAdapter", "notifyDataSetChanged:");
            adapter.notifyDataSetChanged();
        }
    }
}
