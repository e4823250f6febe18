/*
 * Runs an endless linear animation on a WaveView that moves its wave shift ratio from 1 to 0 every
 * 5000 ms, and turns the wave on when started. The animator set is built once in the constructor
 * and reused by each start and stop.
 */
package com.solnevel.android.usercenter.point.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class WaveAnimationController {

    private WaveView waveView;
    private AnimatorSet animatorSet;

    public WaveAnimationController(WaveView waveView) {
        this.waveView = waveView;
        initAnimator();
    }

    public void start() {
        waveView.setShowWave(true);
        if (animatorSet != null)
            animatorSet.start();
    }

    private void initAnimator() {
        List<Animator> animators = new ArrayList<>();

        // ObjectAnimator reaches this property through a setWaveShiftRatio setter on WaveView, so
        // renaming that setter breaks the animation.
        ObjectAnimator waveShiftAnim = ObjectAnimator.ofFloat(waveView, "waveShiftRatio", 1f, 0f);
        waveShiftAnim.setRepeatCount(ValueAnimator.INFINITE);
        waveShiftAnim.setDuration(5000);
        waveShiftAnim.setInterpolator(new LinearInterpolator());
        animators.add(waveShiftAnim);

        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);

    }

    public void stop() {
        // The animator is kept, so the next start() runs it again.
        if (animatorSet != null) animatorSet.cancel();
    }

}
