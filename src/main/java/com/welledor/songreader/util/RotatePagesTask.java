/*
 * Calls saveFile on every page of a song, or only on the page at pageIndex, off the main thread,
 * then writes the song's XML once and calls the Finishable. A page that throws IOException is
 * logged and skipped, so the other pages, the XML save and the callback still run. The callback
 * comes from doInBackground itself, so it runs on whatever thread executes the task, after
 * saveSongXml returns.
 */
package com.welledor.songreader.util;

import android.app.Activity;
import android.os.AsyncTask;

import com.welledor.songreader.listeners.Finishable;
import com.welledor.songreader.model.Song;

import java.io.IOException;

/**
 * Turns every page of a song, or one page, by 90 degrees in the background, saves the song and
 * reports through onTaskFinished.
 */
public class RotatePagesTask extends AsyncTask<Void, Void, Void> {

    private static String TAG = "RotatePagesTask";

    private Finishable finishable;
    private Song song;
    private int pageIndex;

    public RotatePagesTask(Activity activity, Finishable finishable, Song song) {
        // A pageIndex of -1 selects every page.
        this(activity, finishable, song, -1);
    }

    public RotatePagesTask(Activity activity, Finishable finishable, Song song, int pageIndex) {
        this.finishable = finishable;
        this.song = song;
        this.pageIndex = pageIndex;
    }

    @Override
    protected Void doInBackground(Void... params) {
        for (int i = 0; i < song.getLineCount(); i++) {
            // -1 matches every i; any other value matches at most one page, and an index outside
            // the song matches none but still saves the XML and reports finished.
            if (pageIndex == -1 || pageIndex == i) {
                try {
                    song.getLine(i).saveFile();
                } catch (IOException e) {
                    Logger.logException(TAG, "Can't rotate page " + i, e);
                }
            }
        }
        SongRepository.saveSongXml(song);
        finishable.onTaskFinished();
        return null;
    }
}
