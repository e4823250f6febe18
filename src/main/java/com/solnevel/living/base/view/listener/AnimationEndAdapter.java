package com.solnevel.living.base.view.listener;

import android.view.animation.Animation;

/**
 * An AnimationListener with empty callbacks, for listeners that need only some of them.
 */
public class AnimationEndAdapter implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
