/*
 * Shows a titled switch for daily listing sync and keeps it in step with the server through
 * ProfileApi. On construction it builds the row in code and fetches the current state. When the
 * user flips the switch, it checks the member role, tracks an analytics click and sends the new
 * state. The switch keeps its new position until a rejection or network failure flips it back.
 * Server-driven changes use setCheckedFirsthand so they never reach the listener. All requests
 * live in one CompositeSubscription that is cleared on detach.
 */
package com.solnevel.property.pro.profile.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnevel.imagegallery.util.DisplayUtil;
import com.solnevel.android.inbox.util.JsonUtils;
import com.solnevel.android.util.TypefaceProvider;
import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.main.helper.CommonUtils;
import com.solnevel.property.pro.main.helper.MemberInfoManager;
import com.solnevel.property.pro.profile.api.ProfileApi;
import com.solnevel.property.pro.profile.model.SyncSwitchErrorStatus;
import com.solnevel.property.pro.profile.model.SyncSwitchStatus;

import java.io.IOException;

import retrofit2.Response;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class SyncListingDailySwitchView extends LinearLayout {


    /**
     * Role checked on each user flip; it stays 0 unless setMemberType is called before the first
     * tap.
     */
    private int memberType;
    private ThrottledSwitch switchView;
    /**
     * Holds the fetch and every update request so they can be dropped together when the view
     * leaves the window.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    public SyncListingDailySwitchView(Context context) {
        this(context, null);
    }

    public SyncListingDailySwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SyncListingDailySwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context);
    }

    private void initLayout(final Context context) {
        setPadding(DisplayUtil.dpToPx(context, 16.0F), 0, DisplayUtil.dpToPx(context, 16.0F), 0);

        setGravity(Gravity.CENTER_VERTICAL);

        setOrientation(LinearLayout.HORIZONTAL);

        TextView titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        Typeface typeface = TypefaceProvider.getLightTypeface(context);
        if (typeface != null) {
            titleView.setTypeface(typeface);
        }
        titleView.setText(R.string.label_daily_sync_listing);
        titleView.setTextColor(ContextCompat.getColor(context, R.color.nr_text_primary));
        LayoutParams param1 = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        param1.weight = 1.0f;
        titleView.setLayoutParams(param1);

        LayoutParams param2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        switchView = new ThrottledSwitch(context);
        switchView.setLayoutParams(param2);

        // Set before the listener exists and before the fetch completes, so the switch shows off
        // until the server answers.
        switchView.setCheckedFirsthand(false);

        switchView.setOnSwitchCheckedListener(new ThrottledSwitch.OnSwitchCheckedListener() {
            @Override
            public boolean onSwitchChecked(boolean checked) {
                // Returning false makes ThrottledSwitch put the switch back, so a disallowed role
                // sees a toast and no change. Returning true keeps the new state while the request
                // runs.
                if (MemberInfoManager.getInstance().isAllowedRole(memberType)) {
                    if (checked) {
                        AnalyticsTracker.trackClick("AgentAppUC-OpenSyncService");
                    } else {
                        AnalyticsTracker.trackClick("AgentAppUC-CloseSyncService");
                    }
                    updateSyncSwitch(checked);
                    return true;
                }
                CommonUtils.showToast(getContext(), context.getString(R.string.msg_member_can_enjoy_text_notifications));
                return false;
            }
        });

        // Clears any children before adding the title, which takes all spare width through weight
        // 1, and the switch at its natural size.
        removeAllViews();
        addView(titleView);
        addView(switchView);

        // Runs from the constructor, so each new instance issues one status request.
        loadSwitchStatus();
    }

    private void loadSwitchStatus() {
        Subscription subscription = ApiClient.create(ProfileApi.class)
                .getSyncSwitch()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SyncSwitchStatus>() {
                    @Override
                    public void call(SyncSwitchStatus syncSwitchStatus) {
                        applyStatus(syncSwitchStatus);
                    }

                    public void applyStatus(SyncSwitchStatus syncSwitchStatus) {
                        // A null body or null status leaves the switch as it is, which is off
                        // unless something has changed it.
                        if (syncSwitchStatus == null || syncSwitchStatus.getStatus() == null) {
                            return;
                        }
                        switchView.setCheckedFirsthand(syncSwitchStatus.getStatus());
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        logError(throwable);
                    }

                    // A failed fetch is only logged; the switch keeps its current state and no
                    // toast is shown.
                    public void logError(Throwable thr) {
                        thr.printStackTrace();
                    }
                });

        subscriptions.add(subscription);
    }


    private void updateSyncSwitch(final boolean checked) {
        // a 400 response carries the reason for the rejection in its body
        Subscription subscription = ApiClient.create(ProfileApi.class)
                .updateSyncSwitch(checked)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Response<Void>>() {
                    @Override
                    public void call(Response<Void> response) {
                        handleUpdateResponse(response);
                    }

                    public void handleUpdateResponse(Response<Void> response) {
                        // On success the switch already shows the new state, so nothing more is
                        // done.
                        if (response.isSuccessful()) {
                        } else if (response.code() == 400) {
                            SyncSwitchErrorStatus errorStatus = null;
                            try {
                                // If reading the body fails, errorStatus stays null, so the switch
                                // is still reverted but showErrorStatus shows nothing.
                                errorStatus = JsonUtils.fromJson(response.errorBody().string(), SyncSwitchErrorStatus.class);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            switchView.setCheckedFirsthand(!checked); // 发生错误时回复开关状态
                            showErrorStatus(errorStatus);
                        } else {
                            // RxJava 1 catches an exception thrown inside this action and hands it
                            // to the error action below, which shows a network error toast and
                            // reverts the switch; a 500, for example, ends there.
                            throw new RuntimeException("Response code is " + response.code());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        logError(throwable);
                    }

                    public void logError(Throwable thr) {
                        thr.printStackTrace();
                        CommonUtils.showToast(getContext(), getContext().getString(R.string.msg_network_error));
                        switchView.setCheckedFirsthand(!checked); // 发生错误时回复开关状态
                    }
                });

        subscriptions.add(subscription);
    }

    private void showErrorStatus(SyncSwitchErrorStatus errorStatus) {
        if (errorStatus == null) {
            return;
        }
        // Statuses 1 to 4 each pick their own message; any other value is ignored without a toast.
        int idx = errorStatus.getStatus();
        if (idx == 1) {
            CommonUtils.showToast(getContext(), getContext().getString(R.string.msg_this_function_cannot_used));
        } else if (idx == 2) {
            CommonUtils.showToast(getContext(), getContext().getString(R.string.msg_member_can_enjoy_daily_sync_listing));
        } else if (idx == 3) {
            CommonUtils.showToast(getContext(), getContext().getString(R.string.msg_not_associated_guru));
        } else if (idx == 4) {
            CommonUtils.showToast(getContext(), getContext().getString(R.string.msg_not_authorized_this_feature));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unlike unsubscribe, clear keeps the composite usable, so a switch flip after the view is
        // attached again can still add its request.
        if (subscriptions != null) {
            subscriptions.clear();
        }
    }
}
