/*
 * Serves as the base for the app's activities. It records the running class for crash reports on
 * create and resume, and manages a single loading dialog through a main-thread Handler. Showing
 * can be delayed and hiding waits out a minimum display time, and each of showLoading and
 * hideLoading cancels the other's pending task, so the latest call wins. Rx subscriptions handed
 * to unSubscribeOnDestroy are collected and cleared in onDestroy, which also drops a pending show
 * and cancels a visible dialog.
 */
package com.solnevel.property.pro.main.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.living.base.view.LoadingDialog;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public abstract class BaseActivity extends AppCompatActivity {

    protected Handler handler;

    private Runnable showTask;
    private Runnable hideTask;
    private LoadingDialog loadingDialog;

    protected CompositeSubscription compositeSubscription = new CompositeSubscription();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Set before super.onCreate, so the subclass name is already recorded while the
        // framework's own creation steps run.
        AnalyticsTracker.setCrashClassName(getClass());

        super.onCreate(savedInstanceState);

        // Bound to the thread running onCreate, the main thread, so show and hide tasks touch the
        // dialog there; both loading methods need this to have run first.
        handler = new Handler();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.setCrashClassName(getClass());
    }

    public void showLoading(long delay, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        // Any earlier queued show or hide is dropped, so only this request can change the dialog.
        handler.removeCallbacks(showTask);
        handler.removeCallbacks(hideTask);

        showTask = null;
        hideTask = null;

        // A dialog already on screen is kept as is; the call neither restarts its timer nor
        // replaces it.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }

        showTask = new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    // Rechecked because with a delay the dialog state may have changed between
                    // posting and running.
                    if (loadingDialog == null || !loadingDialog.isShowing()) {
                        loadingDialog = new LoadingDialog(BaseActivity.this, cancelable, cancelListener);
                        loadingDialog.show();
                    }
                }

                showTask = null;
            }
        };

        // With the default 500 ms, a hideLoading that arrives within 500 ms removes this task, so
        // the dialog never flashes for quick work.
        if (delay > 0) {
            handler.postDelayed(showTask, delay);
        } else {
            showTask.run();
        }
    }

    public void showLoading(boolean cancelable, final DialogInterface.OnCancelListener cancelListener) {
        showLoading(500, cancelable, cancelListener);
    }

    public void hideLoading(long delay, final Runnable onCompletion) {
        handler.removeCallbacks(showTask);
        handler.removeCallbacks(hideTask);
        showTask = null;
        hideTask = null;

        // Nothing visible, including a show that was still pending and just cancelled: the
        // completion runs at once, synchronously.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = null;
            if (onCompletion != null) {
                onCompletion.run();
            }
            return;
        }

        hideTask = new Runnable() {
            @Override
            public void run() {
                // If the activity is finishing the dialog is left alone, but onCompletion still
                // runs.
                if (!isFinishing()) {
                    if (loadingDialog != null) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                    }
                }

                showTask = null;

                if (onCompletion != null) {
                    onCompletion.run();
                }
            }
        };

        // keep the dialog visible for at least the given delay since it was shown
        delay = delay - (System.currentTimeMillis() - loadingDialog.getShowTime());
        // Example: delay 1000 and dialog shown 300 ms ago gives 700 ms of waiting; shown 1500 ms
        // ago gives -500, so it hides now.
        if (delay > 0) {
            handler.postDelayed(hideTask, delay);
        } else {
            hideTask.run();
        }
    }

    public void hideLoading(final Runnable runnable) {
        hideLoading(1000, runnable);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    /**
     * Must be called before onDestroy, because the collection is set to null there.
     */
    protected void unSubscribeOnDestroy(Subscription subscription) {
        compositeSubscription.add(subscription);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        handler.removeCallbacks(showTask);
        showTask = null;

        if (compositeSubscription != null) {
            compositeSubscription.clear();
            compositeSubscription = null;
        }

        // A dialog still showing is cancelled, so none stays attached to the destroyed activity.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }
}
