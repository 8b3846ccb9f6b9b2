/*
 * Runs findFragments for one page, then saves the song XML and then calls the finishable, all in
 * this order on the AsyncTask worker thread. The save therefore comes only after the search has
 * returned.
 */
package com.welledor.songreader.util;

import android.app.Activity;
import android.os.AsyncTask;

import com.welledor.songreader.listeners.Finishable;
import com.welledor.songreader.model.Song;

/**
 * Finds the staves of one page in the background, saves the song and reports through onTaskFinished.
 */
public class FindStavesTask extends AsyncTask<Void, Void, Void> {

    private Finishable finishable;
    private SongRepository repository;
    private Song song;
    private int pageIndex;
    private int startDividerSize;
    private int stripPercent;

    public FindStavesTask(Activity activity, Finishable finishable, SongRepository repository, Song song,
            int pageIndex, int startDividerSize, int stripPercent) {
        this.finishable = finishable;
        this.repository = repository;
        this.song = song;
        this.pageIndex = pageIndex;
        this.startDividerSize = startDividerSize;
        this.stripPercent = stripPercent;
    }

    @Override
    protected Void doInBackground(Void... params) {
        repository.findFragments(song, pageIndex, startDividerSize, stripPercent);
        SongRepository.saveSongXml(song);
        // This call happens on the worker thread as well, not in onPostExecute, so a listener that
        // touches views must switch to the UI thread itself.
        finishable.onTaskFinished();
        return null;
    }
}
