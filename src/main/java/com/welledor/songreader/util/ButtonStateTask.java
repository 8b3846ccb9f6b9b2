/*
 * A TimerTask that redraws a list adapter only on the UI thread.
 */
package com.welledor.songreader.util;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.TimerTask;

/**
 * Refreshes the page list after a row button was clicked. The Timer runs it on its own thread,
 * so it posts itself to the UI thread, where it redraws the list.
 */
public class ButtonStateTask extends TimerTask {

    private Activity activity;
    private BaseAdapter adapter;

    public ButtonStateTask(Activity activity, View view, BaseAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public void run() {
        // When called from the Timer thread, it reposts itself to the UI thread, so the second
        // run, now on the main looper, takes the other branch.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            activity.runOnUiThread(this);
        } else {
            adapter.notifyDataSetChanged();
        }
    }
}
