/*
 * Splash activity that plays a frame animation and starts a SplashThread. A touch wakes any thread
 * waiting on that thread's monitor.
 */
package com.welledor.songreader;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;

public class SplashScreen extends Activity {
    private Thread splashThread;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.splash_screen);
        ImageView view = (ImageView) findViewById(R.id.SplashImageView);
        view.setBackgroundResource(R.drawable.splash_anim);
        AnimationDrawable frameAnimation = (AnimationDrawable) view.getBackground();
        // Posted to the view because a frame animation cannot start before the window is attached.
        view.post(new AnimationStarter(this, frameAnimation));
        splashThread = new SplashThread(this, this);
        splashThread.start();
    }

    public boolean onTouchEvent(MotionEvent evt) {
        if (evt.getAction() == MotionEvent.ACTION_DOWN) {
            synchronized (splashThread) {
                splashThread.notifyAll();
            }
        }
        // Every touch event is consumed.
        return true;
    }
}
