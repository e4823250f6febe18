/*
 * Ties a pending refresh callback to the lifecycle events it observes. Resume posts the callback
 * with a 5-second delay, and pause or destroy removes it from the view's message queue.
 */
package com.solnevel.android.ad;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.widget.FrameLayout;

import app.log.Logger;

public class SolnevelAdSlideshowView extends FrameLayout implements LifecycleObserver {
    private Runnable refreshRunnable;
    private boolean visibleBeforeAdLoaded;

    public void setVisibleBeforeAdLoaded(boolean visibleBeforeAdLoaded) {
        this.visibleBeforeAdLoaded = visibleBeforeAdLoaded;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    void onPause() {
        Logger.log("NesitaAdSlideshowView pause");
        // Removing the callback on pause stops a refresh while the screen is not resumed.
        removeCallbacks(refreshRunnable);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void onResume() {
        Logger.log("NesitaAdSlideshowView resume");
        // Delay of 5000 ms after each resume.
        postDelayed(refreshRunnable, 5000);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestroy() {
        Logger.log("NesitaAdSlideshowView destroy");
        removeCallbacks(refreshRunnable);
    }

    protected SolnevelAdSlideshowView() {
        super(null);
    }
}
