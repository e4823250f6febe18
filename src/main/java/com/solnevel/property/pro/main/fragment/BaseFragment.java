/*
 * Serves as the base for the app's fragments, matching BaseActivity. It records the class for
 * crash reports when created and again each time the fragment becomes visible. Loading calls are
 * passed to the host activity only when the fragment is added and the host is a BaseActivity;
 * otherwise they do nothing. It also offers finish helpers that act on the host, and clears
 * collected Rx subscriptions in onDestroy.
 */
package com.solnevel.property.pro.main.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.living.base.view.ActivityFragment;
import com.solnevel.property.pro.main.activity.BaseActivity;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public abstract class BaseFragment extends Fragment {
    protected CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AnalyticsTracker.setCrashClassName(getClass());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Only on becoming visible, so among fragments swapped by show and hide, the one on screen
        // is recorded.
        if (!hidden) {
            AnalyticsTracker.setCrashClassName(getClass());
        }
    }

    public void showLoading(long delay, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        // When the fragment is not added the call is ignored, and no dialog appears.
        if (!isAdded()) {
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof BaseActivity) {
            ((BaseActivity) activity).showLoading(delay, cancelable, cancelListener);
        }
    }

    public void showLoading(boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        showLoading(500, cancelable, cancelListener);
    }

    /**
     * When the fragment is detached or the host is not a BaseActivity, the runnable is never run,
     * so callers cannot rely on it firing.
     */
    public void hideLoading(long delay, final Runnable runnable) {
        if (!isAdded()) {
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof BaseActivity) {
            ((BaseActivity) activity).hideLoading(delay, runnable);
        }
    }

    public void hideLoading(final Runnable runnable) {
        hideLoading(1000, runnable);
    }

    /**
     * Valid only before onDestroy, which sets the collection to null.
     */
    protected void unSubscribeOnDestroy(Subscription subscription) {
        mCompositeSubscription.add(subscription);
    }

    public void finish() {
        if (!isAdded()) {
            return;
        }

        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Only hosts of type ActivityFragment are finished with a result; any other host is left
     * running.
     */
    public void finishWithBundle(int resultCode, Intent intent) {
        if (!isAdded()) {
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof ActivityFragment) {
            ((ActivityFragment) activity).finishWithResult(resultCode, intent);
        }
    }

    @Override
    public void onDestroy() {
        // Cleared before super.onDestroy, so subscriptions stop before the framework tears the
        // fragment down.
        if (mCompositeSubscription != null) {
            mCompositeSubscription.clear();
            mCompositeSubscription = null;
        }

        super.onDestroy();
    }
}
