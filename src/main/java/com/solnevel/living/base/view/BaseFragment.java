/*
 * Base fragment with the same lifecycle cleanup as BaseActivity: subscriptions in two composites
 * are cleared at onStop and onDestroy, handler callbacks are removed at onStop, and the class name
 * is reported for crashes when resumed or shown again. The loading-dialog and finish methods do
 * nothing on their own: they forward to the hosting activity, and nothing happens when the
 * fragment is not added or the host is not the required type. The keyboard and back methods are
 * overridable hooks.
 */
package com.solnevel.living.base.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.solnevel.living.base.analytics.AnalyticsTracker;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class BaseFragment extends Fragment {
    protected final CompositeSubscription compositeSubscriptionForOnStop = new CompositeSubscription();
    protected final CompositeSubscription compositeSubscriptionForOnDestroy = new CompositeSubscription();
    protected Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here because onStop calls removeCallbacksAndMessages on it.
        handler = new Handler();
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.setCrashClassName(getClass());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) { // also report when a hidden fragment becomes visible again
            AnalyticsTracker.setCrashClassName(getClass());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        compositeSubscriptionForOnStop.clear();
        // Clears only this fragment's handler; loading runnables posted on the activity's handler
        // are not affected.
        handler.removeCallbacksAndMessages(null);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Subscriptions are released before the superclass tears the fragment down.
        compositeSubscriptionForOnDestroy.clear();
        super.onDestroy();
    }

    protected void unSubscribeOnStop(Subscription subscription) {
        compositeSubscriptionForOnStop.add(subscription);
    }

    protected void unSubscribeOnDestroy(Subscription subscription) {
        compositeSubscriptionForOnDestroy.add(subscription);
    }

    public void onShowKeyboard(int keyboardHeight) {

    }

    public void onHideKeyboard() {

    }

    /**
     * By default it finishes the host activity and reports the back press as handled; subclasses
     * override it to intercept back.
     */
    public boolean onBackPressed() {
        getActivity().finish();
        return true;
    }

    public void showLoading(long delayMillis, boolean cancelable, DialogInterface.OnCancelListener onCancelListener) {
        // A fragment that is not added has no activity to forward to.
        if (!isAdded()) {
            return;
        }

        FragmentActivity activity = getActivity();

        if (activity != null) {
            // A host that is not a BaseActivity shows no dialog.
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).showLoading(delayMillis, cancelable, onCancelListener);
            }
        }
    }

    public void showLoading(boolean cancelable, DialogInterface.OnCancelListener onCancelListener) {
        // The same 500 ms default delay as BaseActivity.showLoading.
        showLoading(500, cancelable, onCancelListener);
    }

    public void hideLoading(long delayMillis, final Runnable runnable) {
        if (!isAdded()) {
            return;
        }

        FragmentActivity activity = getActivity();

        if (activity != null) {
            // If the host is not a BaseActivity, runnable is never run.
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).hideLoading(delayMillis, runnable);
            }
        }
    }

    public void hideLoading(Runnable runnable) {
        // The same one-second minimum display time as BaseActivity.hideLoading.
        hideLoading(1000, runnable);
    }

    @Deprecated //use showLoading(wantCancelAble, cancelCallBack)
    public void showLoading() {
        showLoading(0, true, null);
    }

    @Deprecated //use hideLoading(runnable)
    public void hideLoading() {
        hideLoading(0, null);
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

    public void finishWithBundle(int status, Intent result) {
        if (!isAdded()) {
            return;
        }

        FragmentActivity activity = getActivity();
        // Only an ActivityFragment host receives the status and result; otherwise the call does
        // nothing.
        if (activity != null && activity instanceof ActivityFragment) {
            ((ActivityFragment) activity).finishWithResult(status, result);
        }
    }
}
