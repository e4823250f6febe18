/*
 * Settings screen that lists rows, each opening another screen and logging an analytics click. The
 * rows that need an account, and the log-out button, are hidden while no user is logged in. On
 * create it binds the views, sets the login-dependent visibility and wires the clicks, then
 * fetches the current profile; each resume fetches it again without the loading indicator. The
 * profile response fills currentUser, which the account-security row passes on, and marks that row
 * incomplete or clears its value. Logging out refreshes the visibility in place and posts a
 * LogoutEvent on the default EventBus.
 */
package com.solnevel.android.usercenter.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.solnevel.android.restfulapi.common.model.LogoutEvent;
import com.solnevel.android.restfulapi.common.model.User;
import com.solnevel.android.restfulapi.usercenter.api.UserCenterApiRx;
import com.solnevel.android.usercenter.R;
import com.solnevel.android.usercenter.login.presenter.LoginPresenter;
import com.solnevel.android.usercenter.view.FoundationItemView;
import com.solnevel.android.usercenter.view.setting.ContactUsView;
import com.solnevel.android.view.SolnevelToast;
import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.living.base.view.BaseActivity;
import com.solnevel.living.account.UserSession;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 个人中心 ---> 设置页面
 */
public class ActivitySettings extends BaseActivity {
    /**
     * Launches with a plain intent and no extras, because the screen reads the login state and the
     * profile itself.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivitySettings.class));
    }

    /**
     * Request codes matched in onActivityResult, where each picks the follow-up for a result that
     * comes back with RESULT_OK.
     */
    private final static int REQUEST_PASSWORD_RESET = 6;
    private final static int REQUEST_FEEDBACK = 7;
    private static final int REQUEST_LINK = 10;

    FoundationItemView languageSettingItem;

    FoundationItemView editProfileItem;

    FoundationItemView notificationsItem;

    FoundationItemView privacyItem;

    FoundationItemView aboutSolnevelItem;

    ContactUsView contactUsItem;

    FoundationItemView feedbackItem;

    TextView logOutButton;

    FoundationItemView accountSecurityItem;
    /**
     * Holds the last profile whose verify-contact list was non-null. It stays null until such a
     * response arrives, so a tap on the account-security row before then passes null.
     */
    private User currentUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or every lookup returns
        // null.
        setContentView(R.layout.nuc_activity_settings);

        languageSettingItem = (FoundationItemView) findViewById(R.id.fiv_language_setting);
        editProfileItem = (FoundationItemView) findViewById(R.id.fiv_edit_profile);
        notificationsItem = (FoundationItemView) findViewById(R.id.fiv_notifications);
        privacyItem = (FoundationItemView) findViewById(R.id.fiv_privacy);
        aboutSolnevelItem = (FoundationItemView) findViewById(R.id.fiv_about_solnevel);
        contactUsItem = (ContactUsView) findViewById(R.id.fiv_contact_us);
        feedbackItem = (FoundationItemView) findViewById(R.id.fiv_feedback);
        logOutButton = (TextView) findViewById(R.id.btn_log_out);
        accountSecurityItem = (FoundationItemView) findViewById(R.id.fiv_account_security);

        AnalyticsTracker.trackScreen("Settings");
        // Must follow the binding above, since initViews sets visibility and listeners on those
        // fields.
        initViews();

        // Only this first fetch shows the loading indicator. onResume also runs right after
        // onCreate, so a first launch sends a second request without it.
        loadProfile(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching on every return keeps the account-security value in line with the server; when
        // logged out, loadProfile returns at once.
        loadProfile(false);
    }

    /**
     * Applies the login-dependent visibility and wires every row's click handler. It runs once,
     * from onCreate.
     */
    private void initViews() {
        updateLoginVisibility();
        languageSettingItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLanguageSetting.start(ActivitySettings.this);
                AnalyticsTracker.trackClick("Settings-Language");
            }
        });

        editProfileItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityProfile.start(ActivitySettings.this);
                AnalyticsTracker.trackClick("Settings-General Info");
            }
        });

        notificationsItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.trackClick("Settings-Notifications");
                ActivityNotificationManage.launch(ActivitySettings.this);
            }
        });

        privacyItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityPrivacySetting.start(ActivitySettings.this);
                AnalyticsTracker.trackClick("Settings-Privacy");
            }
        });

        aboutSolnevelItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsTracker.trackClick("Settings-AboutSolnevel");
                ActivityAboutUs.start(ActivitySettings.this);
            }
        });

        logOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The indicator stays up until the presenter's callback hides it.
                showLoading(false, null);
                AnalyticsTracker.trackClick("Settings-LogOut");
                LoginPresenter loginPresenter = new LoginPresenter();
                loginPresenter.logoutWithActivity(ActivitySettings.this, new LoginPresenter.LogoutCallback() {
                    @Override
                    public void onLogoutResult(boolean success) {
                        // The same three steps run for either success value. The rows are checked
                        // again against UserSession, and the LogoutEvent goes to the EventBus
                        // subscribers of that type.
                        hideLoading(null);
                        updateLoginVisibility();
                        EventBus.getDefault().post(new LogoutEvent());
                    }
                });
            }
        });

        accountSecurityItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsTracker.trackClick("Settings-accountSecurity");
                ActivityAccountSecurity.start(ActivitySettings.this, currentUser);
            }
        });
    }

    /**
     * Toggles only the log-out button and the three account rows; the other rows keep the
     * visibility the layout gives them.
     */
    private void updateLoginVisibility(){
        if (!UserSession.getInstance().isLoggedIn()){
            logOutButton.setVisibility(View.GONE);
            editProfileItem.setVisibility(View.GONE);
            privacyItem.setVisibility(View.GONE);
            accountSecurityItem.setVisibility(View.GONE);
        }else {
            editProfileItem.setVisibility(View.VISIBLE);
            privacyItem.setVisibility(View.VISIBLE);
            logOutButton.setVisibility(View.VISIBLE);
            accountSecurityItem.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result other than RESULT_OK, or an unknown request code, leaves the screen unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_LINK:
                    // Checks the account rows again against the current login state.
                    updateLoginVisibility();
                    break;
                case REQUEST_PASSWORD_RESET:
                    showToast(SolnevelToast.Type.SUCCESS, R.string.nuc_password_change_success);
                    break;
                case REQUEST_FEEDBACK:
                    showToast(SolnevelToast.Type.SUCCESS, R.string.nuc_submit_feedback_success);
                    break;
            }
        }
    }

    // Swallow secondary-pointer down events (ACTION_POINTER_DOWN)
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Masking with ACTION_MASK strips the pointer-index bits, so the down event of any extra
        // finger matches. Returning true consumes it, so no child view sees a second touch, while
        // the first finger's events pass on.
        if ((ev.getAction() & MotionEvent.ACTION_MASK) == 5) {
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    // Base-class switch, turned on for this screen
    @Override
    public boolean shouldShowToast() {
        return true;
    }

    /**
     * Does nothing when logged out. Otherwise it fetches the profile on the io scheduler and
     * handles the result on the main thread, where the views may be changed. The subscription is
     * handed to the base class's unSubscribeOnDestroy.
     */
    private void loadProfile(boolean isShowLoading) {
        if (!UserSession.getInstance().isLoggedIn()) {
            return;
        }

        if(isShowLoading){
            showLoading();
        }

        unSubscribeOnDestroy(ApiClient.create(UserCenterApiRx.class)
                .getMyProfile()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<User>() {
                    @Override
                    public void call(User profile) {
                        // hideLoading runs even when no indicator was shown, as in calls from
                        // onResume.
                        hideLoading();
                        // A null profile or a null contact list changes nothing, so currentUser
                        // and the row keep their earlier values.
                        if (profile != null && profile.getVerifyContacts() != null) {
                            currentUser = profile;
                            List<User.VerifyContact> verifyContacts = profile.getVerifyContacts();
                            // Fewer than two contacts marks the row incomplete in the primary blue
                            // and returns. For example, a one-entry list never reaches the status
                            // loop.
                            if (verifyContacts.size() < 2) {
                                accountSecurityItem.setValue(getResources().getString(R.string.nuc_settings_incomplete));
                                accountSecurityItem.setValueColor(ContextCompat.getColor(ActivitySettings.this, R.color.nr_blue_primary));
                                return;
                            }
                            // With two or more contacts, the first entry with status 2 marks the
                            // row incomplete. For example, statuses 1 and 2 give incomplete, while
                            // statuses 1 and 1 leave isShowTips true and clear the value.
                            boolean isShowTips = true;
                            for(User.VerifyContact verifyContact:verifyContacts){
                                if(verifyContact.getStatus() == 2){
                                    accountSecurityItem.setValue(getResources().getString(R.string.nuc_settings_incomplete));
                                    accountSecurityItem.setValueColor(ContextCompat.getColor(ActivitySettings.this, R.color.nr_blue_primary));
                                    isShowTips = false;
                                    break;
                                }
                            }
                            if(isShowTips){
                                accountSecurityItem.setValue("");
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failure only prints the stack trace, and the row keeps its previous
                        // value.
                        hideLoading();
                        throwable.printStackTrace();
                    }
                }));
    }
}
