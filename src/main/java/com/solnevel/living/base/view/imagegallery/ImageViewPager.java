/*
 * A ViewPager that reports single taps as clicks and logs IllegalArgumentException from the base
 * touch handling instead of letting it propagate. Every dispatched event first passes through a
 * gesture detector, and a confirmed single tap calls performClick, which fires any click listener
 * set on the pager. It also keeps the ImageGalleryAdapter it is given, so getImages can return
 * that adapter's list.
 */
package com.solnevel.living.base.view.imagegallery;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.solnevel.android.restfulapi.common.model.SolnevelImage;

import java.util.ArrayList;

public class ImageViewPager extends ViewPager {

    // single taps on the pager are reported as clicks
    GestureDetectorCompat gestureDetector = new GestureDetectorCompat(getContext(),
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    performClick();
                    return true;
                }
            });

    protected ImageGalleryAdapter adapter;

    public ImageViewPager(Context context) {
        super(context);
        init(context);
    }

    public ImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event, and the pager's normal dispatch runs whenever the
        // detector does not report the event handled.
        return gestureDetector.onTouchEvent(ev) ||
                super.dispatchTouchEvent(ev);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // If the base class throws IllegalArgumentException, it is logged and the event is
        // reported as not handled.
        try {
            return super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * getImages reads from the adapter stored here, so the pager must be given its adapter through
     * this overload.
     */
    public void setAdapter(ImageGalleryAdapter adapter) {
        this.adapter = adapter;
        super.setAdapter(adapter);
    }

    public ArrayList<SolnevelImage> getImages() {
        return adapter.getImages();
    }

    private void init(Context context) {
    }


}
