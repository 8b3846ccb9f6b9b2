/*
 * Runs the splash delay off the UI thread. Code that holds this thread object can notify it to end
 * the wait early, and either way the main menu opens once.
 */
package com.welledor.songreader;

import android.content.Context;
import android.content.Intent;

/**
 * Waits up to 3 seconds on its own monitor (a touch on the splash notifies it), then opens the
 * main menu and finishes the splash.
 */
class SplashThread extends Thread {
    final SplashScreen activity;
    private final Context context;

    SplashThread(SplashScreen activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            // wait needs this object's monitor, and a notify on the same thread object ends it
            // before 3000 ms.
            synchronized (this) {
                wait(3000);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        activity.startActivity(new Intent(context, SongReaderMainActivity.class));
        activity.finish();
    }
}
