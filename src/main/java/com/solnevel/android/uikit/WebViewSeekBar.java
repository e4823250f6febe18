/*
 * A view that draws one filled rectangle whose width is progress times the view width, with
 * progress driven by a ValueAnimator. startProgress shows the bar and animates it from 0 to 0.9
 * over three seconds. finishProgress animates from the current value to 1 in 200 ms and then hides
 * the view. Each new animation first cancels the previous one through release, so only one runs at
 * a time.
 */
package com.solnevel.android.uikit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

/**
 * A thin bar over a web page: it creeps towards 90% while the page loads, fills on finish, then
 * hides.
 */
public class WebViewSeekBar extends View {

    private final Paint paint = new Paint();
    /**
     * The fraction of the width to fill, from 0 to 1; the animator writes it and onDraw reads it.
     */
    private float progress;
    private ValueAnimator animator;

    public WebViewSeekBar(Context context) {
        this(context, null);
    }

    public WebViewSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(ContextCompat.getColor(context, R.color.nr_blue_primary));
        setVisibility(GONE);
    }

    public void startProgress() {
        setVisibility(VISIBLE);
        // It stops at 0.9 so that the bar waits short of full until finishProgress.
        animateTo(0f, 0.9f, 3000, false);
    }

    public void finishProgress() {
        // It starts from the current progress, so the bar does not jump back; at 0.6 it runs from
        // 0.6 to 1.
        animateTo(progress, 1f, 200, true);
    }

    public void release() {
        if (animator != null) {
            // cancel also calls onAnimationEnd on the listeners, so cancelling a finishing
            // animation still hides the bar.
            animator.cancel();
            animator = null;
        }
    }

    private void animateTo(float from, float to, long duration, final boolean hideAtEnd) {
        release();
        animator = ValueAnimator.ofFloat(from, to).setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        if (hideAtEnd) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    setVisibility(GONE);
                }
            });
        }
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // At progress 0.5 on a 400 px wide view, the rectangle spans 0 to 200 px.
        canvas.drawRect(0, 0, getWidth() * progress, getHeight(), paint);
    }
}
