/*
 * Rotates a list of strings through the two children of a ViewSwitcher, sliding each new one up
 * into view. setData writes the first string into the visible child, and each showNext writes the
 * next string, picked by a running index modulo the list size, into the hidden child before
 * switching to it. startAutoScroll posts a runnable that calls showNext and reposts itself every
 * 4000 ms until stopAutoScroll removes it.
 */
package com.solnevel.android.usercenter.point.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.solnevel.android.usercenter.R;

import java.util.List;

public class GiftExchangeNewsView extends ViewSwitcher {

    List<String> texts;
    /**
     * Counts switches since setData, and the shown string is index modulo the list size, so with
     * three strings the fourth switch (index 4) shows texts[1].
     */
    int index;

    public GiftExchangeNewsView(Context context) {
        super(context);
        initAnimations();
    }

    public GiftExchangeNewsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimations();
    }

    private void initAnimations() {
        Animation in = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_up);
        Animation out = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_down);
        setInAnimation(in);
        setOutAnimation(out);
    }

    public void setData(List<String> texts) {
        // A null or empty list is ignored, and the previous texts and index stay in place.
        if (texts == null || texts.isEmpty()) return;
        this.texts = texts;
        index = 0;
        // init first view
        View firstView = getCurrentView();
        if (firstView instanceof LinearLayout) {
            View text = ((LinearLayout) firstView).getChildAt(0);
            if (text instanceof TextView) {
                ((TextView) text).setText(texts.get(index%texts.size()));
            }
        }
    }

    Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            showNext();
            postDelayed(this, 4000);
        }
    };

    public void startAutoScroll() {
        removeCallbacks(autoScrollRunnable);
        postDelayed(autoScrollRunnable, 4000);
    }

    public void stopAutoScroll() {
        removeCallbacks(autoScrollRunnable);
    }

    @Override
    public void showNext() {
        if (texts != null && texts.size() > 0) {
            index++;
            View nextView = getNextView();
            // Only a LinearLayout whose first child is a TextView gets the text; any other child
            // is switched in unchanged.
            if (nextView instanceof LinearLayout) {
                View text = ((LinearLayout) nextView).getChildAt(0);
                if (text instanceof TextView) {
                    ((TextView) text).setText(texts.get(index % texts.size()));
                }
            }

        }
        super.showNext();
    }

}
