/*
 * Full-screen player for one song. onCreate loads the song from the directory in the
 * SONG_ROOT_PATH extra, drops blank fragments, attaches the song to the PlaySongPageSurface and
 * gives each transport, tempo and zoom button its own listener. The surface renders between
 * onResume and onPause. onPause writes the surface's scroll offset and zoom back into the song and
 * saves it. showStatus and setControlsVisible move their work onto the UI thread, so other threads
 * may call them.
 */
package com.welledor.songreader;

import android.app.Activity;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.welledor.songreader.model.InvalidSongException;
import com.welledor.songreader.model.Song;
import com.welledor.songreader.ui.PlaySongPageSurface;
import com.welledor.songreader.util.DialogUtil;
import com.welledor.songreader.util.Logger;
import com.welledor.songreader.util.PreferenceUtil;
import com.welledor.songreader.util.SongRepository;

public class PlaySongActivity extends Activity implements GestureOverlayView.OnGesturePerformedListener {
    PlaySongPageSurface pageSurface;
    private Song song;
    private SongRepository songManager;
    Handler handler;
    /**
     * The request code checked in onActivityResult; a result for this code starts playback.
     */
    int startRequestCode = 1;

    boolean playing = true;
    /**
     * A single reused toast, so a new message replaces the one on screen instead of queueing
     * behind it.
     */
    Toast toast;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_song);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Bundle extras = getIntent().getExtras();
        // Without extras, or when loading throws, song stays null; without extras songManager also
        // stays null. Both are still passed to the surface below.
        if (extras != null) {
            String songPath = extras.getString("SONG_ROOT_PATH");
            songManager = new SongRepository();
            try {
                Logger.reportError("PlaySongActivity", songPath);
                song = songManager.loadSongFromDirectory(songPath);
                // A non-empty returned text is shown in an error dialog, and the activity still
                // goes on with the loaded song.
                String outOfBitmapInfo = songManager.removeBlankFragments(song);
                if (outOfBitmapInfo.length() > 0) {
                    DialogUtil.showErrorDialog("PlaySongActivity", this, getString(R.string.alert_song_fragment_outofbitmap_title),
                                               getString(R.string.error_song_fragment_outofbitmap, outOfBitmapInfo));
                }
            } catch (InvalidSongException e) {
                Toast.makeText(this, getResources().getText(R.string.error_song), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
        pageSurface = (PlaySongPageSurface) findViewById(R.id.playDetail);
        pageSurface.attach(songManager, song, this);

        // The count-down preference is read once here and handed to the start button's listener.
        int playCountDown = PreferenceUtil.getPlayCountDown(getBaseContext());
        ((ImageButton) findViewById(R.id.cmdStart)).setOnClickListener(new StartClickListener(this, playCountDown));
        ((ImageButton) findViewById(R.id.cmdPause)).setOnClickListener(new PauseClickListener(this));
        ((ImageButton) findViewById(R.id.cmdStop)).setOnClickListener(new StopClickListener(this));
        ((ImageButton) findViewById(R.id.cmdMoveStart)).setOnClickListener(new MoveStartClickListener(this));
        ((ImageButton) findViewById(R.id.cmdForward)).setOnClickListener(new ForwardClickListener(this));
        ((ImageButton) findViewById(R.id.cmdRewind)).setOnClickListener(new RewindClickListener(this));
        ((ImageButton) findViewById(R.id.cmdMoveEnd)).setOnClickListener(new MoveEndClickListener(this));
        ((ImageButton) findViewById(R.id.cmdTempoDown)).setOnClickListener(new TempoDownClickListener(this));
        ((ImageButton) findViewById(R.id.cmdTempoUp)).setOnClickListener(new TempoUpClickListener(this));
        ((ImageButton) findViewById(R.id.cmdZoomUp)).setOnClickListener(new ZoomUpClickListener(this));
        ((ImageButton) findViewById(R.id.cmdZoomDown)).setOnClickListener(new ZoomDownClickListener(this));

        if (song != null) {
            // A stored tempo of 0 is replaced by a default of 2.5.
            if (song.getTempo() == 0) {
                song.setTempo(2.5f);
            }
            // The tempo is used directly as the surface's scroll offset, which is why onPause
            // stores the offset back as the tempo.
            pageSurface.setScrollOffset(song.getTempo());
            showTempo(song.getTempo());

            // A stored zoom of 0 falls back to 100 percent in the same way.
            if (song.getZoomPercent() == 0) {
                song.setZoomPercent(100.0f);
            }
            showZoom(song.getZoomPercent());
        }

        // Created last, after the views and the song are set up.
        handler = new PlaySongHandler(this);
    }

    void showTempo(float value) {
        TextView txtTempo = (TextView) findViewById(R.id.lblTempo);
        // The label shows 50 + tempo × 10 with no decimals; for example, 2.5 shows as 75 and 3.0
        // as 80.
        txtTempo.setText(new StringBuilder(getResources().getString(R.string.lbl_tempo)).append(" ").append(String.format("%.0f", (50 + (value * 10)))));
    }

    final void showZoom(float value) {
        // Every call, including the one from onCreate, also shows the zoom-change toast.
        showToastResource(R.string.play_song_zoom_change, Toast.LENGTH_LONG);
        TextView txtZoom = (TextView) findViewById(R.id.lblZoom);
        // For example, 100.0 is shown as "100%".
        txtZoom.setText(new StringBuilder(getResources().getString(R.string.lbl_zoom)).append(" ").append(String.format("%.0f%%", value)));
        pageSurface.setZoomPercent(value);
    }

    @Override
    protected void onResume() {
        super.onResume();
        pageSurface.startRendering();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pageSurface.stopRendering();
        if (song != null) {
            // Written back only when a song was loaded.
            song.setTempo(pageSurface.getScrollOffset());
            song.setZoomPercent(pageSurface.getZoomPercent());
            SongRepository.saveSongXml(song);
        }
    }

    @Override
    public void onGesturePerformed(GestureOverlayView gestureOverlayView, Gesture gesture) {
        Logger.logDebug("PlaySongActivity", "onGesturePerformed");
    }

    public void showStatus(final String message) {
        runOnUiThread(new ShowStatusRunnable(this, message));
    }

    private void showToastResource(int resourceId, int duration) {
        showToast(getResources().getString(resourceId), duration);
    }

    private void showToast(String text, int duration) {
        if (toast == null) {
            toast = Toast.makeText(this, text, duration);
        } else {
            toast.setText(text);
            toast.setDuration(duration);
        }
        toast.show();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode and data are ignored, so any result for the start request begins playback.
        if (requestCode == startRequestCode) {
            Logger.logDebug("PlaySongActivity", "start playing");
            pageSurface.startPlayback();
        }
    }

    public void setControlsVisible(final boolean visible) {
        runOnUiThread(new SetControlsVisibleRunnable(this, visible));
    }
}
