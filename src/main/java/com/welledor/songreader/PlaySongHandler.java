/*
 * A Handler tied to the creating thread's looper; it overrides no message handling.
 */
package com.welledor.songreader;

import android.os.Handler;

class PlaySongHandler extends Handler {
    final PlaySongActivity activity;

    PlaySongHandler(PlaySongActivity activity) {
        this.activity = activity;
    }
}
