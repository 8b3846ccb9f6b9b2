/*
 * Gives a ListView a layout animation in which each row fades in over 300 ms while sliding into
 * place over 200 ms. Rows start one after another, each delayed by 0.3 of the animation's length
 * after the row before; the set's true flag makes both parts share one interpolator.
 */
package com.welledor.songreader.ui;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;

public class ListAnimator {

    public static void applyLayoutAnimation(ListView listView) {
        AnimationSet animationSet = new AnimationSet(true);

        Animation fade = new AlphaAnimation(0.0f, 1.0f);
        fade.setDuration(300);
        animationSet.addAnimation(fade);

        // Moves on y only, from minus one own height to zero, so each row drops down into its
        // slot.
        Animation slide = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        slide.setDuration(200);
        animationSet.addAnimation(slide);

        // Set animation delays
        LayoutAnimationController lac = new LayoutAnimationController(animationSet, 0.3f);

        listView.setLayoutAnimation(lac);
    }
}
