/*
 * Builds a settings row with a label and a ThrottledSwitch that reflects the user's text-message
 * service setting and sends changes to the server. Construction lays out both children, starts the
 * switch off and requests the current value at once, which replaces that default when it arrives.
 * A toggle is accepted only when MemberInfoManager allows the member type set through
 * setMemberType. An accepted toggle is tracked as an analytics click and sent with
 * updateSmsSwitch, which reverts the switch if the request fails. Both requests live in one
 * CompositeSubscription that is cleared on detach.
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
import com.solnevel.android.util.TypefaceProvider;
import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.main.helper.CommonUtils;
import com.solnevel.property.pro.main.helper.MemberInfoManager;
import com.solnevel.property.pro.profile.api.ProfileApi;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class SmsServiceSwitchView extends LinearLayout {

    private ThrottledSwitch smsSwitch;
    private CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Checked against MemberInfoManager on every toggle rather than at construction, so setting it
     * later takes effect; it is 0 until set.
     */
    private int memberType;

    public SmsServiceSwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    /**
     * Set member role
     */
    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    public SmsServiceSwitchView(Context context) {
        this(context, null);
    }

    public SmsServiceSwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Init views of the object
     */
    private void initViews(Context context) {
        // 1. Init the view properties
        setPadding(DisplayUtil.dpToPx(context, 16), 0, DisplayUtil.dpToPx(context, 16), 0);
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(HORIZONTAL);

        // 2. Init the label
        TextView smsTitleTxt = new TextView(context);
        smsTitleTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        Typeface typeface = TypefaceProvider.getLightTypeface(context);
        if (typeface != null) {
            smsTitleTxt.setTypeface(typeface);
        }
        smsTitleTxt.setText(R.string.label_member_text_service);
        smsTitleTxt.setTextColor(ContextCompat.getColor(context, R.color.nr_text_primary));
        // Zero width with weight 1 gives the label all spare width and keeps the switch at the
        // right end.
        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(
                0, LayoutParams.WRAP_CONTENT);
        titleLayoutParams.weight = 1;
        smsTitleTxt.setLayoutParams(titleLayoutParams);

        // 3. Init the switch
        LayoutParams switchLayoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        smsSwitch = new ThrottledSwitch(context);
        smsSwitch.setLayoutParams(switchLayoutParams);
        // Off is the state shown until loadSmsSwitch receives the server value.
        smsSwitch.setCheckedFirsthand(false);
        smsSwitch.setOnSwitchCheckedListener(new ThrottledSwitch.OnSwitchCheckedListener() {
            @Override
            public boolean onSwitchChecked(boolean isChecked) {
                // Disallowed member types get a toast and a return value of false, and no
                // analytics event or request is sent.
                if (MemberInfoManager.getInstance().isAllowedRole(memberType)) {
                    if (isChecked) {
                        AnalyticsTracker.trackClick("AgentAppUC-OpenTextService");
                    } else {
                        AnalyticsTracker.trackClick("AgentAppUC-CloseTextService");
                    }

                    // Call api
                    updateSmsSwitch(isChecked);

                    return true;
                }

                CommonUtils.showToast(getContext(), context.getString(R.string.msg_member_can_enjoy_text_notifications));
                return false;
            }
        });

        // Add components into view
        removeAllViews();
        // Children are added in order, so the label sits on the left and the switch on the right.
        addView(smsTitleTxt);
        addView(smsSwitch);

        // Request data from server
        loadSmsSwitch();
    }

    /**
     * Load sms switch status
     */
    private void loadSmsSwitch() {
        // Load data from the api
        Subscription subscription = ApiClient.create(ProfileApi.class).getSmsSwitch()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean response) {
                        // The server value replaces the initial off state.
                        smsSwitch.setCheckedFirsthand(response);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed load is only logged, so the switch keeps showing off.
                        throwable.printStackTrace();
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Update sms switch status to the server
     */
    private void updateSmsSwitch(final boolean isChecked) {
        // Load data from the api
        Subscription subscription = ApiClient.create(ProfileApi.class).updateSmsSwitch(isChecked)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                    // Success needs no action, since the switch already shows the requested state.
                    @Override
                    public void call(Void response) {
                    }
                }, new Action1<Throwable>() {
                    // On failure the switch is set to the opposite of the value that was sent. For
                    // example, a failed request to turn the service on leaves the switch off.
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        // Show network error message
                        CommonUtils.showToast(getContext(), getContext().getString(R.string.msg_network_error));
                        // Reset sms switch
                        smsSwitch.setCheckedFirsthand(!isChecked);
                    }
                });
        subscriptions.add(subscription);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Detach all subscriptions
        if (subscriptions != null) {
            // Cancels the initial load and any pending update so their callbacks cannot change the
            // switch after detach; clear() leaves the composite usable afterwards.
            subscriptions.clear();
        }
    }
}
