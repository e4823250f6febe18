/*
 * Slides a message bar into place, keeps it there for three seconds and slides it back out,
 * tracked by a status that goes DISMISSED, SHOWING while animating in, SHOW, then DISMISSING while
 * animating out. Position is set with scrollTo, where 0 is the resting spot and minus the view
 * height is fully out of place. Callers set the text and type with showMessage or
 * showResourceMessage and then call show; the close button or the timer runs hideContent and
 * animateOut.
 */
package com.solnevel.android.view;

import android.animation.Animator;
import com.solnevel.imagegallery.util.DisplayUtil;
import android.animation.AnimatorListenerAdapter;
import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnevel.living.base.R;
import com.solnevel.living.base.utils.CommonUtils;

public class SolnevelToast extends RelativeLayout {

    public enum Type {
        WARNING, SUCCESS
    }

    RelativeLayout background;
    TextView messageView;
    ImageView cancelView;

    /**
     * Posted with a 3000 ms delay once the slide-in ends; hides text and button before sliding
     * out.
     */
    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            hideContent();
            animateOut();
        }
    };

    private enum Status {
        SHOWING, SHOW, DISMISSING, DISMISSED
    }

    private Status status = Status.DISMISSED;

    public SolnevelToast(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext())
                .inflate(R.layout.nb_solnevel_toast, this, true);
        background = (RelativeLayout) findViewById(R.id.nuc_toast_background);
        messageView = (TextView) findViewById(R.id.nuc_toast_content);
        cancelView = (ImageView) findViewById(R.id.nuc_toast_cancel);

        // Starts hidden and, after the first layout pass, is pushed a full screen height out of
        // place before becoming visible, so the bar does not appear at its resting spot before
        // show is called.
        setVisibility(GONE);

        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, -DisplayUtil.getScreenSize(getContext()).y);
                setVisibility(VISIBLE);
            }
        });

        cancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling the pending timer keeps it from running again after a manual close.
                SolnevelToast.this.removeCallbacks(dismissRunnable);
                hideContent();
                animateOut();
            }
        });
    }

    public SolnevelToast showResourceMessage(Type type, int resId) {
        applyType(type);
        messageView.setText(resId);
        return this;
    }

    public SolnevelToast showMessage(Type type, String message) {
        applyType(type);
        messageView.setText(message);
        return this;
    }

    public void show() {
        // Ignored unless fully dismissed; the posted call runs after layout, so getHeight in
        // animateIn is known.
        if (status != Status.DISMISSED) {
            return;
        }

        post(new Runnable() {
            @Override
            public void run() {
                animateIn();
            }
        });
    }

    public void dismissNow() {
        // Acts only in SHOW and does nothing during either animation; it jumps out of place
        // without animating.
        if (status == Status.SHOW) {
            removeCallbacks(dismissRunnable);
            hideContent();
            scrollTo(0, -getHeight());
            status = Status.DISMISSED;
        }
    }

    private void applyType(Type type) {
        // WARNING sets the selected state on text and background; any other value, including null,
        // clears it.
        if (Type.WARNING == type) {
            messageView.setSelected(true);
            background.setSelected(true);
        } else {
            messageView.setSelected(false);
            background.setSelected(false);
        }
    }

    private void animateIn() {
        if (status != Status.DISMISSED) {
            return;
        }

        status = Status.SHOWING;

        // The int bounds are boxed and FloatEvaluator returns a Float, so the update listener
        // reads a Number and truncates it to whole pixels.
        ValueAnimator animator = ValueAnimator
                .ofObject(new FloatEvaluator(), -getHeight(), 0);
        animator.setDuration(280);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int progress = ((Number) animator.getAnimatedValue()).intValue();
                scrollTo(0, progress);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Text and button appear only once the bar is at rest, and the auto-dismiss timer
                // starts at that point.
                status = Status.SHOW;
                showContent();
                postDelayed(dismissRunnable, 3000);
            }
        });
        animator.setInterpolator(new AccelerateInterpolator());
        animator.start();
    }

    private void animateOut() {
        // Only a fully shown bar can slide out; status returns to DISMISSED when the animation
        // ends, which lets show run again.
        if (status != Status.SHOW) {
            return;
        }

        status = Status.DISMISSING;

        ValueAnimator animator = ValueAnimator
                .ofObject(new FloatEvaluator(), 0, -getHeight());
        animator.setDuration(280);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int progress = ((Number) animator.getAnimatedValue()).intValue();
                scrollTo(0, progress);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                status = Status.DISMISSED;
            }
        });
        animator.setInterpolator(new AccelerateInterpolator());
        animator.start();
    }

    private void showContent() {
        messageView.setVisibility(VISIBLE);
        cancelView.setVisibility(VISIBLE);
    }

    private void hideContent() {
        messageView.setVisibility(INVISIBLE);
        cancelView.setVisibility(INVISIBLE);
    }
}
