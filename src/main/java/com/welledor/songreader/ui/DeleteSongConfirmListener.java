/*
 * On the positive button, deletes the song's folder through the adapter's repository, removes the
 * song from the adapter's song list and refreshes the list view.
 */
package com.welledor.songreader.ui;

import android.content.DialogInterface;

import com.welledor.songreader.model.Song;

import java.io.IOException;

class DeleteSongConfirmListener implements DialogInterface.OnClickListener {

    final SongListAdapter adapter;
    /**
     * Adapter position taken when the dialog was built, counting folder rows first.
     */
    private final int position;

    DeleteSongConfirmListener(SongListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        if (whichButton == DialogInterface.BUTTON_POSITIVE) {
            Song song = adapter.getSong(position);
            try {
                adapter.songFiles.deleteSongDirectory(song.getFolder());
                // Songs follow folders in the adapter, so position 5 with 2 folders is index 3 in
                // songs.
                int index = position - adapter.directories.size();
                adapter.songs.remove(index);
            } catch (IOException ex) {
            }
            // Runs whether or not the deletion threw; on failure the song stays in the list.
            adapter.notifyDataSetChanged();
        }
    }

}
