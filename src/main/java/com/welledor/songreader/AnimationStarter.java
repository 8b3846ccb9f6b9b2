/*
 * Starts the given frame animation when run, so that starting it can be handed to anything that
 * takes a Runnable instead of being called at once.
 */
package com.welledor.songreader;

import android.graphics.drawable.AnimationDrawable;

class AnimationStarter implements Runnable {
    final SplashScreen activity;
    private final AnimationDrawable frameAnimation;

    AnimationStarter(SplashScreen activity, AnimationDrawable frameAnimation) {
        this.activity = activity;
        this.frameAnimation = frameAnimation;
    }

    @Override
    public void run() {
        frameAnimation.start();
    }
}
