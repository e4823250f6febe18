/*
 * Extends ThrottledSwitch to turn one repost schedule on or off on the server; the schedule is
 * identified by a scheduleId set from outside. Switching on calls checkRepost, which asks the
 * server for a preview status. Depending on that status it confirms the credit cost, offers to buy
 * credits, or shows a message and reverts the switch; confirmation leads to activateRepost.
 * Switching off calls deactivateRepost directly. Each request shows and then hides the host
 * AutoRepostActivity's loading indicator and reports success through RepostScheduleStatusListener.
 * On failure it shows a network-error toast and inverts the switch back, and all requests share
 * one CompositeSubscription that is cleared when the view is detached.
 */
package com.solnevel.property.pro.profile.view;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;

import com.solnevel.android.uikit.DialogHelper;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.home.activity.BuyPostTopActivity;
import com.solnevel.property.pro.main.helper.CommonUtils;
import com.solnevel.property.pro.profile.activity.AutoRepostActivity;
import com.solnevel.property.pro.profile.api.ProfileApi;
import com.solnevel.property.pro.profile.model.RepostPreviewResult;

import retrofit2.Response;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class RepostScheduleSwitch extends ThrottledSwitch {
    /**
     * Collects every request made by this switch so onDetachedFromWindow can cancel them together.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Sent with every check, activate and deactivate request. It stays 0 until setScheduleId is
     * called, so it must be set before the switch is toggled.
     */
    private int scheduleId;
    /**
     * Optional; when it is null, successful activations and deactivations are simply not reported.
     */
    private RepostScheduleStatusListener statusListener;

    public RepostScheduleSwitch(Context context) {
        super(context);

        initSwitch();
    }

    public RepostScheduleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);

        initSwitch();
    }

    public RepostScheduleSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initSwitch();
    }

    /**
     * Init the switch
     */
    private void initSwitch() {
        // The listener returns true in both directions. The network outcome is handled later and
        // undoes the toggle with setCheckedFirsthand when needed.
        setOnSwitchCheckedListener(new OnSwitchCheckedListener() {
            @Override
            public boolean onSwitchChecked(boolean isChecked) {
                // Turning on needs a server check first; turning off sends the deactivation at
                // once without a confirmation.
                if (isChecked) {
                    checkRepost();
                } else {
                    deactivateRepost();
                }

                return true;
            }
        });
    }

    public void setRepostScheduleStatusListener(RepostScheduleStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    public void setScheduleId(int scheduleId) {
        this.scheduleId = scheduleId;
    }

    /**
     * Check to ensure the user can activate the schedule
     */
    private void checkRepost() {
        // Show loading
        showLoading();

        // Init subscription
        Subscription subscription = ApiClient.create(ProfileApi.class).checkRepost(scheduleId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RepostPreviewResult>() {
                    @Override
                    public void call(RepostPreviewResult result) {
                        // Hide loading
                        hideLoading();

                        // Process response
                        if (result == null || result.getStatus() == null) {
                            // A null result or status is thrown. RxJava 1 delivers that to the
                            // error action below, which hides the loading again, shows the
                            // network-error toast and reverts the switch.
                            throw new RuntimeException("The data is invalid !");
                        }

                        // Statuses 1 and 3 show a confirm dialog whose positive button activates
                        // the schedule, while 2, 4 and 5 only inform the user and revert the
                        // switch. Any other status matches no case, so the switch stays as the
                        // user left it and no request follows.
                        switch (result.getStatus()) {
                            // Confirm the credits to use
                            case 1:
                                // The message is filled with the credits this activation would
                                // use; only the confirm button sends the activation request.
                                DialogHelper.showConfirm(getContext(), false, null,
                                        getContext().getString(R.string.msg_auto_repost_confirm, result.getUseCredits()),
                                        getContext().getString(R.string.label_confirm),
                                        getContext().getString(R.string.label_cancel),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Activation is a second request, and it shows its
                                                // own loading indicator while it runs.
                                                activateRepost();
                                            }
                                        },
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Cancelling inverts the current checked state,
                                                // returning the switch to off after the user turned
                                                // it on.
                                                setCheckedFirsthand(!isChecked());
                                            }
                                        }
                                );

                                break;

                            // Time repeat
                            case 2:
                                // Show message only
                                com.solnevel.living.base.utils.CommonUtils.showSnackbar(getContext(), getRootView(), R.drawable.nb_warning_toast,
                                        getContext().getString(R.string.msg_auto_repost_time_repeat), 2);
                                // Make the switch NOT CHECKED
                                setCheckedFirsthand(!isChecked());

                                break;

                            // Lack of point
                            case 3:
                                // The message is filled with the credits required and the credits
                                // the user has. The buy button opens BuyPostTopActivity and sends
                                // the activation request in the same tap.
                                DialogHelper.showConfirm(getContext(), false, null,
                                        getContext().getString(R.string.msg_auto_repost_lack_integral, result.getUseCredits(), result.getHavingCredits()),
                                        getContext().getString(R.string.label_buy_now),
                                        getContext().getString(R.string.label_cancel),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Show buy point
                                                BuyPostTopActivity.start(getContext());
                                                // Activate the schedule
                                                activateRepost();
                                            }
                                        },
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Same revert as the other cancel buttons: the
                                                // current checked state is inverted back to off.
                                                setCheckedFirsthand(!isChecked());
                                            }
                                        }
                                );
                                break;

                            // Property doesn't use auto repost
                            case 4:
                                // Show message only
                                com.solnevel.living.base.utils.CommonUtils.showSnackbar(getContext(), getRootView(), R.drawable.nb_warning_toast,
                                        getContext().getString(R.string.msg_auto_repost_no_use_property), 2);
                                // Make the switch NOT CHECKED
                                setCheckedFirsthand(!isChecked());
                                break;

                            // The schedule is already activated by maximum properties
                            case 5:
                                // Get the max active item
                                int maxActive = 20;
                                // When the server omits the limit, the message shows 20 instead.
                                // For example, a null maxActive gives 20 and a value of 30 gives
                                // 30.
                                if (result.getMaxActive() != null) {
                                    maxActive = result.getMaxActive();
                                }
                                // Show message only
                                DialogHelper.showConfirm(getContext(), false, null,
                                        getContext().getString(R.string.msg_auto_repost_exceed_the_limit, maxActive),
                                        getContext().getString(R.string.nr_label_ok),
                                        null,
                                        null,
                                        null
                                        );
                                // Make the switch NOT CHECKED
                                setCheckedFirsthand(!isChecked());
                                break;
                        }
                    }
                }, new Action1<Throwable>() {
                    // Handles request failures as well as the exception thrown above for invalid
                    // data.
                    @Override
                    public void call(Throwable throwable) {
                        // Hide loading
                        hideLoading();

                        // Show error
                        CommonUtils.showToast(getContext(), getContext().getString(R.string.msg_network_error));

                        // Back the switch to old status
                        setCheckedFirsthand(!isChecked());
                    }
                });

        // Tracked so the check is cancelled on detach and its callbacks do not open dialogs for a
        // view that has left the window.
        subscriptions.add(subscription);
    }

    /**
     * Activate the schedule function
     */
    private void activateRepost() {
        // Show loading
        showLoading();

        // Create subscription
        Subscription subscription = ApiClient.create(ProfileApi.class).activeRepost(scheduleId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Response<RepostPreviewResult>>() {
                    // Activation is judged by the HTTP status. An unsuccessful code is handled
                    // like a network error, and only a successful one calls onActivated.
                    @Override
                    public void call(Response<RepostPreviewResult> response) {
                        // Hide loading
                        hideLoading();

                        // Process the response
                        if (!response.isSuccessful()) {
                            // Show network error
                            CommonUtils.showToast(getContext(), getContext().getString(R.string.msg_network_error));

                            // Back the switch to old status
                            setCheckedFirsthand(!isChecked());
                        } else {
                            // Refresh
                            if (statusListener != null) {
                                // Sent only after the server accepted the activation, so a
                                // listener can refresh from server state.
                                statusListener.onActivated();
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Hide loading
                        hideLoading();

                        // Show network error
                        CommonUtils.showToast(getContext(), getContext().getString(R.string.msg_network_error));

                        // Back the switch to old status
                        setCheckedFirsthand(!isChecked());
                    }
                });

        // Tracked so a pending activation is cancelled on detach and its callbacks do not touch
        // the switch afterwards.
        subscriptions.add(subscription);
    }

    /**
     * Deactivate the repost
     */
    private void deactivateRepost() {
        // Show loading
        showLoading();

        // Create subscription
        Subscription subscription = ApiClient.create(ProfileApi.class).inactiveRepost(scheduleId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                    // Only the success action notifies the listener; this request returns no data
                    // to inspect.
                    @Override
                    public void call(Void result) {
                        // Hide loading
                        hideLoading();

                        // Inform refresh status
                        if (statusListener != null) {
                            statusListener.onDeactivated();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Hide loading
                        hideLoading();

                        // Show network error
                        CommonUtils.showToast(getContext(), getContext().getString(R.string.msg_network_error));

                        // Back the switch to old status
                        setCheckedFirsthand(!isChecked());
                    }
                });

        // Cancelled with the other requests in onDetachedFromWindow.
        subscriptions.add(subscription);
    }

    /**
     * Show loading
     */
    private void showLoading() {
        Context context = getContext();
        // The loading indicator belongs to AutoRepostActivity, so this does nothing when the
        // view's context is any other Context. It also skips an activity that is finishing.
        if (context != null && context instanceof AutoRepostActivity) {
            AutoRepostActivity activity = (AutoRepostActivity) context;
            if (!activity.isFinishing()) {
                activity.showLoading(true, null);
            }
        }
    }

    /**
     * Hide loading
     */
    private void hideLoading() {
        Context context = getContext();
        // Mirrors showLoading, so a show and its hide always use the same context check.
        if (context != null && context instanceof AutoRepostActivity) {
            AutoRepostActivity activity = (AutoRepostActivity) context;
            if (!activity.isFinishing()) {
                activity.hideLoading(null);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Cancels pending check, activate and deactivate requests, so none of their callbacks show
        // dialogs or flip the switch after the view has left the window. Because clear() leaves
        // the composite usable, requests made after reattachment are still tracked.
        if (subscriptions != null) {
            subscriptions.clear();
        }
    }

    /**
     * Inform the status of the schedule
     */
    public interface RepostScheduleStatusListener {
        /**
         * Notify that schedule has been activated
         */
        void onActivated();

        /**
         * Notify that schedule has been deactivated
         */
        void onDeactivated();
    }
}
