/*
 * The whole screen comes from R.xml.preferences; PreferenceActivity saves each changed value to
 * the app's default shared preferences by itself.
 */
package com.welledor.songreader;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen: screen resolution and play countdown.
 */
public class SongReaderConfigActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
