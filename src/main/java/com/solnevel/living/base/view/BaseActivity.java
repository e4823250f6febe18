/*
 * Base activity that ties RxJava subscriptions, delayed loading dialogs, an optional toast, action
 * mode and a soft-keyboard listener to the Android lifecycle. Subscriptions passed to
 * unSubscribeOnStop or unSubscribeOnDestroy are cleared in onStop or onDestroy, and every handler
 * callback is removed in onStop. showLoading and hideLoading share the handler and the
 * showRunnable/dismissRunnable pair: each call first cancels whatever the other scheduled, so the
 * most recent call decides the outcome. Keyboard callbacks fire only after a subclass calls
 * setupKeyboardListener with a layout that contains root_layout.
 */
package com.solnevel.living.base.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.ActionMode;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.solnevel.android.util.LocaleUtils;
import com.solnevel.android.view.SolnevelToast;
import com.solnevel.living.base.R;
import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.living.base.utils.CommonUtils;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class BaseActivity extends AppCompatActivity {
    /**
     * Holds subscriptions registered through unSubscribeOnStop; onStop clears it, which
     * unsubscribes them and leaves the composite usable for the next start.
     */
    protected final CompositeSubscription compositeSubscriptionForOnStop = new CompositeSubscription();
    /**
     * Holds subscriptions registered through unSubscribeOnDestroy, cleared once in onDestroy.
     */
    protected final CompositeSubscription compositeSubscriptionForOnDestroy = new CompositeSubscription();
    private LoadingDialog loadingDialog;
    private TransparentLoadingDialog transparentDialog, processingDialog;
    private FinishingLoadingDialog finishingDialog;
    private ActionMode actionMode;
    private SolnevelToast toast;
    protected Handler handler;

    /**
     * Pending loading callbacks posted on handler; they are kept so the next showLoading or
     * hideLoading can remove them, and they are set back to null once run or cancelled.
     */
    private Runnable showRunnable, dismissRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onStop and the loading methods use this handler, so they must not run before onCreate.
        handler = new Handler();
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // setContentView triggers this callback, and the toast is created only when the subclass
        // opts in through shouldShowToast; the null check stops a second setContentView from
        // creating another toast.
        if (shouldShowToast() && toast == null) {
            toast = CommonUtils.showSolnevelToast(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records the concrete subclass, so crash reports name the screen that was last resumed.
        AnalyticsTracker.setCrashClassName(getClass());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // actionMode is tracked through onActionModeStarted and onActionModeFinished, so any open
        // action mode is closed when the screen leaves the foreground.
        finishActionMode();
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        super.onActionModeStarted(mode);
        actionMode = mode;
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        super.onActionModeFinished(mode);
        actionMode = null;
    }

    private void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public void onStop() {
        compositeSubscriptionForOnStop.clear();
        // Passing null drops every pending callback, including a delayed showLoading, so no dialog
        // appears after stop; a pending hideLoading dismissal is dropped too, and its runnable is
        // not called.
        handler.removeCallbacksAndMessages(null);
        if (toast != null) {
            toast.dismissNow();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        compositeSubscriptionForOnDestroy.clear();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            // cancel rather than dismiss, so the OnCancelListener given to showLoading still fires
            // when the activity is destroyed.
            loadingDialog.cancel();
        }
        if (transparentDialog != null && transparentDialog.isShowing()) {
            transparentDialog.dismiss();
        }
        if (finishingDialog != null && finishingDialog.isShowing()) {
            finishingDialog.dismiss();
        }
        // The flag records whether setupKeyboardListener registered the listener, so removal
        // happens only then.
        if (rootLayoutAttached) {
            rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
        }
        // After this, the showToast overloads do nothing.
        toast = null;
    }

    /**
     * Does nothing unless shouldShowToast returned true when the content was set.
     */
    public void showToast(SolnevelToast.Type type, int resId) {
        if (toast != null) {
            toast.showResourceMessage(type, resId).show();
        }
    }

    public void showToast(SolnevelToast.Type type, String message) {
        if (toast != null) {
            toast.showMessage(type, message).show();
        }
    }

    /**
     * Shows the loading dialog after delayMillis, unless hideLoading cancels it first. Example:
     * showLoading(500, …) at t=0 followed by hideLoading at t=200 removes the pending runnable, so
     * a short task never flashes a dialog. If the dialog is already showing, nothing new is
     * scheduled, but a pending dismissal is still cancelled, so the dialog stays up.
     */
    public void showLoading(final long delayMillis, final boolean cancelable, final DialogInterface.OnCancelListener onCancelListener) {
        handler.removeCallbacks(showRunnable);
        handler.removeCallbacks(dismissRunnable);
        showRunnable = null;
        dismissRunnable = null;

        if (loadingDialog == null || !loadingDialog.isShowing()) {
            showRunnable = new Runnable() {
                @Override
                public void run() {
                    // Checked again at run time, because the activity may have started finishing,
                    // or a dialog may have appeared, during the delay.
                    if (!isFinishing()) {
                        if (loadingDialog == null || !loadingDialog.isShowing()) {
                            loadingDialog = new LoadingDialog(BaseActivity.this, cancelable, onCancelListener);
                            loadingDialog.show();
                        }
                    }
                    showRunnable = null;
                }
            };

            if (delayMillis > 0) {
                handler.postDelayed(showRunnable, delayMillis);
            } else {
                // A delay of zero or less shows the dialog at once, on the calling thread.
                showRunnable.run();
            }
        }
    }

    public void showLoading(boolean cancelable, DialogInterface.OnCancelListener onCancelListener) {
        showLoading(500, cancelable, onCancelListener);
    }

    /**
     * Keeps a visible dialog on screen for at least delayMillis since it was shown, then runs
     * runnable. Example: delayMillis 1000 with the dialog shown 300 ms ago gives remainMillis 700,
     * so the dismissal is posted 700 ms later; shown 1500 ms ago gives -500, so it is dismissed
     * immediately.
     */
    public void hideLoading(long delayMillis, final Runnable runnable) {
        handler.removeCallbacks(showRunnable);
        handler.removeCallbacks(dismissRunnable);
        showRunnable = null;
        dismissRunnable = null;

        if (loadingDialog == null || !loadingDialog.isShowing()) {
            // No dialog is visible, so the stale reference is dropped and runnable runs at once.
            loadingDialog = null;
            if (runnable != null) {
                runnable.run();
            }
        } else {
            dismissRunnable = new Runnable() {
                @Override
                public void run() {
                    // While finishing, the dialog is left for onDestroy to cancel, but runnable
                    // still runs.
                    if (!isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    showRunnable = null;
                    if (runnable != null) {
                        runnable.run();
                    }
                }
            };
            long showDuration = System.currentTimeMillis() - loadingDialog.getShowTime();
            long remainMillis = delayMillis - showDuration;
            if (remainMillis > 0) {
                handler.postDelayed(dismissRunnable, remainMillis);
            } else {
                dismissRunnable.run();
            }
        }
    }

    public void hideLoading(Runnable runnable) {
        // Guarantees the dialog a minimum display time of one second.
        hideLoading(1000, runnable);
    }

    //******************************** Deprecated methods

    @Deprecated //use showLoading(wantCancelAble, cancelCallBack)
    public void showLoading() {
        // No delay, cancelable, with no cancel listener.
        showLoading(0, true, null);
    }

    @Deprecated //use hideLoading(runnable)
    public void hideLoading() {
        // delayMillis 0 makes remainMillis zero or negative, so a visible dialog is dismissed at
        // once.
        hideLoading(0, null);
    }


    /**
     * Creates a new titled transparent dialog only when none of the other dialogs is showing, so
     * repeated calls do not stack windows.
     */
    public void showTransparentLoading() {
        if (!isFinishing() &&
                (processingDialog == null || !processingDialog.isShowing()) &&
                (finishingDialog == null || !finishingDialog.isShowing()) &&
                (transparentDialog == null || !transparentDialog.isShowing())) {
            transparentDialog = new TransparentLoadingDialog(BaseActivity.this, true);
            transparentDialog.show();
        }
    }


    /**
     * Leaves loadingDialog alone; while finishing, references are kept so that onDestroy can still
     * dismiss the dialogs.
     */
    public void dismissLoadings() {
        if (!isFinishing() && transparentDialog != null && transparentDialog.isShowing()) {
            transparentDialog.dismiss();
            transparentDialog = null;
        }
        if (!isFinishing() && finishingDialog != null && finishingDialog.isShowing()) {
            finishingDialog.dismiss();
            finishingDialog = null;
        }
    }

    public void unSubscribeOnDestroy(Subscription subscription) {
        compositeSubscriptionForOnDestroy.add(subscription);
    }

    public void unSubscribeOnStop(Subscription subscription) {
        compositeSubscriptionForOnStop.add(subscription);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home or up button behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Hook called from globalLayoutListener with the computed keyboard height in pixels; empty by
     * default.
     */
    protected void onKeyboardShown(int keyboardHeight) {

    }

    protected void onKeyboardHidden() {

    }

    /**
     * Default false, so no toast is created and showToast does nothing.
     */
    protected boolean shouldShowToast() {
        return false;
    }

    /**
     * Detect if the soft keyboard is shown/opened or not, as well
     * as the keyboard's height.
     */
    private ViewGroup rootLayout;
    /**
     * Guards against registering the listener twice, and tells onDestroy whether there is one to
     * remove.
     */
    private boolean rootLayoutAttached = false;
    /**
     * Runs on every layout pass, so onKeyboardShown or onKeyboardHidden can be called repeatedly
     * for the same state.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            int navigationBarHeight = 0;
            if (ViewConfiguration.get(BaseActivity.this).hasPermanentMenuKey() ||
                    KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)) {
                // Nav bar on screen is not available
                navigationBarHeight = CommonUtils.getNavigationBarSize(BaseActivity.this).y;
            } else {
                // Nav bar on screen is available. Get its height
                int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
                // getIdentifier returns 0 when the resource is absent, leaving the height at 0.
                if (resourceId > 0) {
                    navigationBarHeight = getResources().getDimensionPixelSize(resourceId);
                }
            }
            int statusBarHeight = 0;
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }

            // Example: root view 1920, status bar 72, navigation bar 144 and root layout 1704 give
            // diff 0, so the keyboard is hidden; if the layout shrinks to 900, diff is 804 and
            // onKeyboardShown(804) is called.
            int diff = rootLayout.getRootView().getHeight() - (statusBarHeight + navigationBarHeight + rootLayout.getHeight());
            if (diff <= 0) {
                onKeyboardHidden();
            } else {
                onKeyboardShown(diff);
            }
        }
    };

    /**
     * Call after setContentView. If root_layout is not found, nothing is registered, and a later
     * call can try again.
     */
    protected void setupKeyboardListener() {
        if (rootLayoutAttached) {
            return;
        }

        // The keyboard state is derived from the height difference
        // between the root view and the root layout
        rootLayout = (ViewGroup) findViewById(R.id.root_layout);

        if (rootLayout != null) {
            rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
            rootLayoutAttached = true;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every resource lookup in this activity goes through the context returned by
        // LocaleUtils.wrapLocale.
        super.attachBaseContext(LocaleUtils.wrapLocale(newBase));
    }
}
