/*
 * Feeds a list view with rows for song folders followed by songs, both loaded from a
 * SongRepository either for one folder or for a search. Positions below directories.size() are
 * folder rows and the rest map to songs at position minus that size, a rule that getItem, getView,
 * onClick and the delete listeners all share. The adapter handles every button click itself: each
 * row's views carry their row holder as tag, and the holder's rowIndex, refreshed on each bind,
 * tells onClick which item was hit. Folder clicks navigate by replacing both lists, while song
 * buttons start delete, edit, play or share.
 */
package com.welledor.songreader.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welledor.songreader.ListSongActivity;
import com.welledor.songreader.R;
import com.welledor.songreader.model.Song;
import com.welledor.songreader.model.SongFileEntry;
import com.welledor.songreader.util.Logger;
import com.welledor.songreader.util.SongRepository;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SongListAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Package-visible so the delete listeners can reach the repository and the two lists.
     */
    SongRepository songFiles;
    /**
     * Raw lists whose elements are cast on read; navigation replaces them whole, while the delete
     * listeners remove single entries.
     */
    List songs;    // List<Song>
    List directories; // List<SongFileEntry>

    private LayoutInflater inflater;
    private ListSongActivity activity;
    private Resources resources;

    /**
     * Search mode: only matching songs, with an empty folder list so every position is a song row.
     */
    public SongListAdapter(ListSongActivity activity, SongRepository songFiles, String searchText) {
        this.songFiles = songFiles;
        this.songs = songFiles.searchSongs(searchText);
        this.directories = new ArrayList(); // no directories when showing searh results.

        this.activity = activity;
        this.resources = activity.getResources();
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Folder mode: the subfolders of dir followed by its songs.
     */
    public SongListAdapter(ListSongActivity activity, SongRepository songFiles, File dir) {
        this.songFiles = songFiles;
        this.songs = songFiles.listSongs(dir);
        this.directories = songFiles.listSongFolders(dir);

        this.activity = activity;
        this.resources = activity.getResources();
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Two row layouts, so the list view recycles folder views only into folder rows and song views
     * only into song rows; getView relies on this when it casts a reused view's tag.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        if (isDirectory(position)) {
            viewType = 0;
        } else {
            viewType = 1;
        }
        return viewType;
    }

    @Override
    public int getCount() {
        // With 2 folders and 3 songs the count is 5, and positions 0 and 1 are the folders.
        return directories.size() + songs.size();
    }

    public Object getItem(int position) {
        Object result;
        if (position < directories.size()) {
            result = directories.get(position);
        } else {
            result = getSong(position);
        }
        return result;
    }

    /**
     * The position serves as the id, so an id names a row slot, not a song or folder, once the
     * lists change.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return isDirectory(position) ? getDirView(position, convertView) : getSongView(position, convertView);
    }

    /**
     * A new view gets a DetailRowHolder as tag on the row and on each of its four buttons, so
     * onClick can find the row from whichever button was pressed.
     */
    private View getSongView(int position, View convertView) {
        DetailRowHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_song_row_view, null);

            viewHolder = new DetailRowHolder();
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.txtSongName);
            viewHolder.detailView = (TextView) convertView.findViewById(R.id.txtSongDetail);

            ImageButton deleteBtn = (ImageButton) convertView.findViewById(R.id.cmdDeleteSong);
            deleteBtn.setOnClickListener(this);
            ImageButton editBtn = (ImageButton) convertView.findViewById(R.id.cmdEditSong);
            editBtn.setOnClickListener(this);
            ImageButton playBtn = (ImageButton) convertView.findViewById(R.id.cmdPlaySong);
            playBtn.setOnClickListener(this);

            ImageButton shareBtn = (ImageButton) convertView.findViewById(R.id.cmdShare);
            shareBtn.setOnClickListener(this);

            deleteBtn.setTag(viewHolder);
            editBtn.setTag(viewHolder);
            playBtn.setTag(viewHolder);
            shareBtn.setTag(viewHolder);
            convertView.setTag(viewHolder);
        } else viewHolder = (DetailRowHolder) convertView.getTag();

        // Filled on every call, since a recycled view still shows the song it last held.
        Song song = getSong(position);
        viewHolder.titleView.setText(song.getTitle());
        // The detail line shows getLineCount under the PageCount label.
        viewHolder.detailView.setText("PageCount:" + song.getLineCount());

        // Set on every bind because recycled views move to new positions; onClick reads it at
        // click time.
        viewHolder.rowIndex = position;
        return convertView;
    }

    /**
     * Uses the same holder scheme as song rows with a TitleRowHolder; the name, detail, folder
     * button and delete button all send their clicks to onClick.
     */
    private View getDirView(int position, View convertView) {

        SongFileEntry dir = (SongFileEntry) directories.get(position);

        TitleRowHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_song_dir_view, null);

            viewHolder = new TitleRowHolder();

            TextView dirNamePanel = (TextView) convertView.findViewById(R.id.txtDirName);
            dirNamePanel.setTag(viewHolder);
            viewHolder.titleView = dirNamePanel;
            viewHolder.titleView.setOnClickListener(this);

            TextView dirDetailPanel = (TextView) convertView.findViewById(R.id.txtDirDetail);
            dirDetailPanel.setTag(viewHolder);
            viewHolder.detailView = dirDetailPanel;
            viewHolder.detailView.setOnClickListener(this);

            ImageButton folderBtn = (ImageButton) convertView.findViewById(R.id.cmdFolder);
            folderBtn.setOnClickListener(this);
            folderBtn.setTag(viewHolder);

            ImageButton deleteBtn = (ImageButton) convertView.findViewById(R.id.cmdDeleteDir);
            deleteBtn.setOnClickListener(this);
            deleteBtn.setTag(viewHolder);

            // The '..' entry leads to the parent folder and gets no delete button; INVISIBLE keeps
            // its space so the row layout does not shift.
            if ("..".equals(dir.getName())) {
                deleteBtn.setVisibility(View.INVISIBLE);
            } else {
                deleteBtn.setVisibility(View.VISIBLE);
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TitleRowHolder) convertView.getTag();
            // Visibility is set again on reuse because a recycled view may last have shown '..' or
            // a normal folder.
            ImageButton deleteBtn = (ImageButton) convertView.findViewById(R.id.cmdDeleteDir);

            if ("..".equals(dir.getName())) {
                deleteBtn.setVisibility(View.INVISIBLE);
            } else {
                deleteBtn.setVisibility(View.VISIBLE);
            }
        }
        viewHolder.titleView.setText(dir.getName());

        // The '..' entry shows an empty detail; other folders show their state labelled SongCount.
        if (!"..".equals(dir.getName())) {
            viewHolder.detailView.setText("SongCount:" + dir.getState());
        } else {
            viewHolder.detailView.setText("");
        }

        // Refreshed on every bind for the same reason as in getSongView.
        viewHolder.rowIndex = position;
        return convertView;
    }

    @Override
    // user item click - handles both click on song(directory) and song icons (assume not both can exist
    // for the same view
    public void onClick(View v) {
        // Every view given this listener carries a RowHolderBase tag, so the position comes from
        // the holder, not the view.
        int id = v.getId();
        RowHolderBase viewHolder = (RowHolderBase) v.getTag();
        int position = viewHolder.rowIndex;

        // Folder rows hold a TitleRowHolder and song rows a DetailRowHolder, so this branch
        // decides which cast is valid.
        if (isDirectory(position)) {
            final TitleRowHolder titleHolder = (TitleRowHolder) v.getTag();

            final SongFileEntry dir = (SongFileEntry) directories.get(position);
            if (id == R.id.cmdDeleteDir) {

                // Only folders for which hasNoSubdirectories holds get the delete confirmation,
                // and the others get an info alert; on OK, DeleteDirConfirmListener removes the
                // entry at the holder's rowIndex.
                if (songFiles.hasNoSubdirectories(dir.getFile())) {
                    DeleteDirConfirmListener deleteDirConfirmListener = new DeleteDirConfirmListener(this, dir, titleHolder);
                    DeleteDirCancelListener deleteDirCancelListener = new DeleteDirCancelListener(this);
                    
                    AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
                    alertDialog.setIcon(R.drawable.ic_question);
                    alertDialog.setTitle(resources.getText(R.string.list_song_delete_dir_title));
                    alertDialog.setMessage(resources.getString(R.string.list_song_delete_dir_text));
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, resources.getText(R.string.cmd_ok), deleteDirConfirmListener);
                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, resources.getText(R.string.cmd_cancel), deleteDirCancelListener);
                    // Back or a tap outside closes the confirmation without calling either button
                    // listener.
                    alertDialog.setCancelable(true);
                    alertDialog.show();
                } else {
                    DirNotEmptyListener dirNotEmptyListener = new DirNotEmptyListener(this);
                    // display alert - directory not empty
                    AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
                    alertDialog.setIcon(R.drawable.ic_exclamation);
                    alertDialog.setTitle(resources.getText(R.string.list_song_delete_dir_title));
                    alertDialog.setMessage(resources.getText(R.string.list_song_delete_dir_notempty));
                    alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, resources.getText(R.string.cmd_ok), dirNotEmptyListener);
                    alertDialog.show();
                }
            } else {
                activity.updateListView();
                // '..' moves to the parent of the entry's file and any other folder moves into it;
                // both reload folders and songs and tell the activity which folder is now
                // selected.
                if ("..".equals(dir.getName())) {
                    Logger.logDebug("SongListViewAdapter", "move up");

                    // TODO: extract this to song storage object
                    File directory = dir.getFile().getParentFile();
                    directories = songFiles.listSongFolders(directory);
                    songs = songFiles.listSongs(directory);
                    activity.setSelectedDirectory(directory);
                } else {
                    directories = songFiles.listSongFolders(dir.getFile());
                    songs = songFiles.listSongs(dir.getFile());
                    activity.setSelectedDirectory(dir.getFile());
                }
            }
            // Runs after every folder click, including the delete cases, where only an alert has
            // been shown and the lists have not changed yet.
            notifyDataSetChanged();
        } else {
            // TODO: refactor this.
            final DetailRowHolder songHolder = (DetailRowHolder) v.getTag();

            // A clicked view whose id matches none of the four buttons does nothing.
            if (id == R.id.cmdDeleteSong) {
                confirmDeleteSong(position);
            } else if (id == R.id.cmdEditSong) {
                editSong(position);
            } else if (id == R.id.cmdPlaySong) {
                playSong(position);
            } else if (id == R.id.cmdShare) {
                shareSong(position);
            }
        }
    }

    /**
     * Shows a cancelable confirmation; only OK deletes, through DeleteSongConfirmListener, which
     * keeps this position.
     */
    public void confirmDeleteSong(int position) {
        DeleteSongConfirmListener deleteSongConfirmListener = new DeleteSongConfirmListener(this, position);
        DeleteSongCancelListener deleteSongCancelListener = new DeleteSongCancelListener(this);

        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setIcon(R.drawable.ic_question);
        alertDialog.setTitle(resources.getText(R.string.list_song_delete_title));
        alertDialog.setMessage(resources.getString(R.string.list_song_delete_text));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, resources.getText(R.string.cmd_ok), deleteSongConfirmListener);
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, resources.getText(R.string.cmd_cancel), deleteSongCancelListener);
        alertDialog.setCancelable(true);
        alertDialog.show();
    }

    public void editSong(int position) {
        Song song = getSong(position);
        // Starts the edit screen by action string with the song's folder path; request code 2 lets
        // the activity match the result when it returns.
        Intent createIntent = new Intent("com.welledor.songreader.CreateSongActivity");
        createIntent.putExtra("DLG_TYPE", "DLG_EDIT");
        createIntent.putExtra("SONG_ROOT_PATH", song.getFolderPath());
        activity.startActivityForResult(createIntent, 2);
    }

    public void playSong(int position) {
        Song song = getSong(position);
        // Only songs with at least one element are played; a song with none gets an alert instead.
        if (song.getElementCount() > 0) {
            Intent intent = new Intent("com.welledor.songreader.PlaySongActivity");
            intent.putExtra("SONG_ROOT_PATH", song.getFolderPath());
            activity.startActivity(intent);
        } else {
            NoFragmentsListener noFragmentsListener = new NoFragmentsListener(this);

            AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
            alertDialog.setIcon(R.drawable.ic_exclamation);
            alertDialog.setTitle(resources.getText(R.string.list_song_no_fragments_title));
            alertDialog.setMessage(resources.getText(R.string.list_song_no_fragments_text));
            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, resources.getText(R.string.cmd_ok), noFragmentsListener);
            alertDialog.show();
        }
    }

    private void shareSong(int position) {
        Song song=getSong(position);
        activity.shareSong(song);
    }

    /**
     * Folder rows come first, so with 2 folders positions 0 and 1 are folders and 2 onward are
     * songs.
     */
    private boolean isDirectory(int position) {
        boolean result;
        if (position < directories.size()) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Callers must pass a song position; with 2 folders, position 4 reads songs index 2, while a
     * folder position gives a negative index that List.get rejects with IndexOutOfBoundsException.
     */
    final Song getSong(int position) {
        return (Song) (songs.get(position - directories.size()));
    }
}
