/*
 * Full-screen start menu in which each of the five buttons gets its own click listener. After the
 * layout is set up, SongRepository.addNoMediaFiles is run once for the song directory.
 */
package com.welledor.songreader;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.welledor.songreader.util.Logger;
import com.welledor.songreader.util.SongRepository;

import java.io.IOException;

public class SongReaderMainActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, because the platform rejects a
        // later request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.main);
        // setup listeners
        ((Button) findViewById(R.id.cmdCreateSong)).setOnClickListener(new CreateSongClickListener(this));
        ((Button) findViewById(R.id.cmdPlaySong)).setOnClickListener(new PlaySongClickListener(this));
        ((Button) findViewById(R.id.cmdSettings)).setOnClickListener(new SettingsClickListener(this));
        ((Button) findViewById(R.id.cmdAbout)).setOnClickListener(new AboutClickListener(this, this));
        ((Button) findViewById(R.id.cmdExit)).setOnClickListener(new ExitClickListener(this));
        // A failure here is only logged, and the menu still opens.
        try {
            SongRepository.addNoMediaFiles(null);
        } catch (IOException e) {
            e.printStackTrace();
            Logger.logInfo("SongReaderMainActivity", "can't check songDirectory for nomedia files.");
        }
    }
}
