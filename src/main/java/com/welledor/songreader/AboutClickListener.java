/*
 * Opens the about screen on click by starting AboutActivity from the main activity, with the given
 * context as the intent's package context.
 */
package com.welledor.songreader;

import android.content.Context;
import android.content.Intent;
import android.view.View;

class AboutClickListener implements View.OnClickListener {
    final SongReaderMainActivity activity;
    private final Context context;

    AboutClickListener(SongReaderMainActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(context, AboutActivity.class));
    }
}
