/*
 * Runs the account security screen for a User taken from the launch intent, or from
 * UserProfileManager when the intent has none. refreshContactItems turns the user's verify
 * contacts into the phone and email rows and a (linked, verified) pair per key in linkStatusMap.
 * onClick reads those pairs to choose which link or OTP screen to open, and each such screen is
 * given a request code from 100 to 106. onActivityResult maps a successful code to a message,
 * reloads the profile and refreshes the rows. Payment rows appear only when loadStoredCards
 * returns a non-empty list. Payment-password events arrive over EventBus between registration in
 * onCreate and unregistration in onDestroy.
 */
package com.solnevel.android.usercenter.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnevel.android.restfulapi.common.model.User;
import com.solnevel.android.restfulapi.payment.api.PaymentApiRx;
import com.solnevel.android.restfulapi.payment.model.PaymentPwdEvent;
import com.solnevel.android.uikit.DialogHelper;
import com.solnevel.android.uikit.statusview.ErrorView;
import com.solnevel.android.uikit.statusview.OnLayoutClickListener;
import com.solnevel.android.usercenter.R;
import com.solnevel.android.usercenter.login.activity.ActivityLink;
import com.solnevel.android.usercenter.login.activity.ActivityOtpVerification;
import com.solnevel.android.usercenter.login.ui.LoginHelper;
import com.solnevel.android.usercenter.payment.activity.ActivityForgotPaymentPwd;
import com.solnevel.android.usercenter.payment.activity.ActivitySetPaymentPwd;
import com.solnevel.android.usercenter.view.FoundationItemView;
import com.solnevel.android.usercenter.view.setting.NotificationSwitchView;
import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.living.base.biometric.BiometricAuth;
import com.solnevel.living.base.biometric.PaymentPasswordStore;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.living.base.view.BaseActivity;
import com.solnevel.living.session.UserProfileManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The activity is the single click listener for all rows and the biometric mask, and branches on
 * the view id.
 */
public class ActivityAccountSecurity extends BaseActivity implements View.OnClickListener {

    private FoundationItemView changePasswordItem;
    private FoundationItemView phoneItem;
    private FoundationItemView emailItem;
    private FoundationItemView setPaymentPwdItem;
    private FoundationItemView forgotPaymentPwdItem;
    private NotificationSwitchView biometricSwitch;

    private ImageView switchMask;
    private ConstraintLayout biometricSwitchLayout;
    private TextView biometricInfoView;

    private ErrorView errorView;
    private User user;
    /**
     * Set by event 1 in onPaymentPwdChagned, so the payment row opens reset mode even while the
     * loaded user still reports no PIN.
     */
    private boolean payPinSet;

    /**
     * Keys are "phone" and "email": first means linked, second means verified. A missing key is
     * treated by onClick like an unlinked contact. refreshContactItems overwrites entries but
     * never removes them.
     */
    private Map<String, Pair<Boolean, Boolean>> linkStatusMap = new HashMap<>();

    public static void start(Context context, User user) {
        Intent intent = new Intent(context, ActivityAccountSecurity.class);
        // The same extra key is read back in onCreate; the user must be Serializable to travel
        // this way.
        intent.putExtra("com.solnevel.android.usercenter.activity.ActivityAccountSecurity.EXTRA_ACCOUNT_SECURITY_USER", user);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsTracker.trackScreen("AccountSecurity");
        setContentView(R.layout.nuc_activity_account_security);
        // Registered before any view work so that payment events are received for the whole life
        // of the screen.
        EventBus.getDefault().register(this);
        changePasswordItem = findViewById(R.id.fiv_change_password);
        phoneItem = findViewById(R.id.fiv_phone_number);
        emailItem = findViewById(R.id.fiv_email);
        errorView = findViewById(R.id.error_view);
        setPaymentPwdItem = findViewById(R.id.fiv_set_payment_pwd);
        forgotPaymentPwdItem = findViewById(R.id.fiv_forgot_payment_pwd);
        biometricSwitchLayout = findViewById(R.id.fiv_biometric_switch);
        biometricSwitch = findViewById(R.id.nsv_biometric_switch);
        switchMask = findViewById(R.id.switch_mask);
        biometricInfoView = findViewById(R.id.biometric_switch_info);

        changePasswordItem.setOnClickListener(this);
        phoneItem.setOnClickListener(this);
        emailItem.setOnClickListener(this);
        setPaymentPwdItem.setOnClickListener(this);
        forgotPaymentPwdItem.setOnClickListener(this);
        switchMask.setOnClickListener(this);

        errorView.setOnLayoutClickListener(new OnLayoutClickListener() {
            @Override
            public void onLayoutClicked() {

            }
        });

        // A null extra, or a launch without start(), falls back to the cached profile.
        user = (User) getIntent().getSerializableExtra("com.solnevel.android.usercenter.activity.ActivityAccountSecurity.EXTRA_ACCOUNT_SECURITY_USER");

        if (user == null) {
            user = UserProfileManager.getInstance().getProfile();
        }
        // Contact rows are filled synchronously; the payment rows wait for the stored-cards
        // request.
        refreshContactItems();
        // getStored cards --> set pay pin
        loadStoredCards();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called only after a non-empty stored-card list arrives. A PIN switches the row label to
     * reset and reveals the forgot row.
     */
    private void showPaymentSettings() {

        setPaymentPwdItem.setVisibility(View.VISIBLE);
        if (user.isHasPayPin()) {
            setPaymentPwdItem.setKey(getString(R.string.nuc_reset_payment_password));
            forgotPaymentPwdItem.setVisibility(View.VISIBLE);
        } else {
            setPaymentPwdItem.setKey(getString(R.string.nuc_set_payment_password));
            forgotPaymentPwdItem.setVisibility(View.GONE);
        }
        // The biometric rows are shown only when the prompt is enabled, and the switch then
        // mirrors the stored biometric login setting.
        if (BiometricAuth.isBiometricPromptEnabled()) {
            biometricInfoView.setVisibility(View.VISIBLE);
            biometricSwitchLayout.setVisibility(View.VISIBLE);
            biometricSwitch.setChecked(BiometricAuth.isBiometricLoginEnabled());
        } else {
            biometricInfoView.setVisibility(View.GONE);
            biometricSwitchLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fiv_change_password) {
            AnalyticsTracker.trackClick("AccountSecurity-changePassword");

            // A phone contact with status 1 wins as soon as it is reached. An email contact with
            // status 1 is used only when it is the sole contact.
            List<User.VerifyContact> verifyContacts = user.getVerifyContacts();
            // accountSecurity status 为1，通过otp验证直接跳转到修改密码，否者提示请先绑定手机号
            if (verifyContacts != null && verifyContacts.size() > 0) {
                // Example: contacts [email status 1, phone status 2] give size 2. The email is
                // skipped and the phone is not verified, so the loop ends and the dialog below is
                // shown.
                int size = verifyContacts.size();

                for (User.VerifyContact verifyContact : verifyContacts) {
                    if (verifyContact.getStatus() == 1) {

                        if (verifyContact.getContactType() == 1) {
                            // In phone mode the OTP screen gets countryCodeId, telCode,
                            // countryName and phone joined by "|", and request 100 brings the
                            // result back here.
                            ActivityOtpVerification.startForResult(this,
                                    10,
                                    1,
                                    verifyContact.getCountryCodeId() + "|" + verifyContact.getTelCode() + "|" + verifyContact.getCountryName() + "|" + verifyContact.getPhone(),
                                    100
                            );
                            return;
                        } else if (size == 1 && verifyContact.getContactType() == 2) {
                            // Because size is 1, get(0) is the same contact that matched in the
                            // loop.
                            ActivityOtpVerification.startForResult(this,
                                    10,
                                    2,
                                    user.getVerifyContacts().get(0).getEmail(),
                                    100
                            );
                            return;
                        }
                    }
                }
            }
            // Reached when no contact qualified, including when the list is null or empty.
            DialogHelper.showMessage(this, getResources().getString(R.string.nuc_alert_change_link_title)
                    , getResources().getString(R.string.nuc_alert_change_link_msg));
        } else if (id == R.id.fiv_phone_number) {
            AnalyticsTracker.trackClick("AccountSecurity-linkPhone");

            // 如果状态为空，跳到绑定手机号页面
            if (linkStatusMap.get("phone") == null) {
                User.VerifyContact verifyContact = new User.VerifyContact();
                verifyContact.setContactType(1);
                // A contact holding only the type is passed, with true, under request code 101,
                // the same call as the unlinked branch below.
                ActivityLink.startLinkForResult(this, verifyContact, true, 101);
                return;
            }
            boolean bind = linkStatusMap.get("phone").first;
            boolean verified = linkStatusMap.get("phone").second;

            // 如果已绑定
            if (bind) {
                User.VerifyContact verifyContact = new User.VerifyContact();
                // The loop keeps overwriting, so the last phone contact in the list is the one
                // passed on.
                for (User.VerifyContact verifyContact1: user.getVerifyContacts()){
                    if (verifyContact1.getContactType()==1){
                        verifyContact = verifyContact1;
                    }
                }
                if (verified) {
                    // 如果已验证修改手机号
                    ActivityLink.startLinkForResult(this, verifyContact, false, 103);
                } else {
                    // 如果未验证去验证
                    ActivityLink.startLinkForResult(this, verifyContact, true, 102);
                }
            } else {
                // 如果未绑定，去绑定手机号
                User.VerifyContact verifyContact = new User.VerifyContact();
                verifyContact.setContactType(1);
                ActivityLink.startLinkForResult(this, verifyContact, true, 101);

            }

        } else if (id == R.id.fiv_email) {

            AnalyticsTracker.trackClick("AccountSecurity-linkEmail");

            // 如果状态为空，跳到绑定邮箱页面
            if (linkStatusMap.get("email") == null) {
                User.VerifyContact verifyContact = new User.VerifyContact();
                verifyContact.setContactType(2);
                ActivityLink.startLinkForResult(this, verifyContact, true, 104);
                return;
            }
            boolean bind = linkStatusMap.get("email").first;
            boolean verified = linkStatusMap.get("email").second;

            // 如果已绑定
            if (bind) {
                User.VerifyContact verifyContact = null;
                // Starts from null, unlike the phone branch, and keeps the last email contact
                // found.
                for (User.VerifyContact verifyContact1: user.getVerifyContacts()){
                    if (verifyContact1.getContactType()==2){
                        verifyContact = verifyContact1;
                    }
                }
                if (verified) {
                    // 如果已验证修改邮箱
                    ActivityLink.startLinkForResult(this, verifyContact, false, 106);
                } else {
                    // 如果未验证去验证
                    ActivityLink.startLinkForResult(this, verifyContact, true, 105);
                }
            } else {
                // 如果未绑定，去绑定邮箱
                User.VerifyContact verifyContact = new User.VerifyContact();
                verifyContact.setContactType(2);
                ActivityLink.startLinkForResult(this, verifyContact, true, 104);

            }
        } else if (v.getId() == R.id.fiv_set_payment_pwd) {
            // 如果已设置pinCode，跳转到重置密码界面,否者跳转到设置界面
            if (user.isHasPayPin() || payPinSet) {
                // Mode 2 is used when either the loaded user or an earlier event in this session
                // reports a PIN; otherwise mode 1 is used.
                ActivitySetPaymentPwd.start(ActivityAccountSecurity.this, 2);
            } else {
                ActivitySetPaymentPwd.start(ActivityAccountSecurity.this, 1);
            }

        } else if (v.getId() == R.id.fiv_forgot_payment_pwd) {

            ActivityForgotPaymentPwd.start(ActivityAccountSecurity.this);

        } else if (v.getId() == R.id.switch_mask) {
            // Taps reach the switch through the mask, so its checked state is changed only by the
            // dialog callback or by event 5.
            if (biometricSwitch.isChecked()) {
                //提示窗
                DialogHelper.showConfirm(this, true, getString(R.string.nuc_payment_pwd_dialog_biometric_title),
                        getString(R.string.nuc_payment_pwd_dialog_biometric_msg),
                        getString(R.string.nuc_payment_pwd_dialog_biometric_disable),
                        getString(R.string.nr_label_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Confirming turns off the switch and the stored flag and clears
                                // the saved payment password. Cancel has no listener and changes
                                // nothing.
                                biometricSwitch.setChecked(false);
                                BiometricAuth.setBiometricSwitchEnabled(false);
                                PaymentPasswordStore.clearPaymentPassword(ActivityAccountSecurity.this);
                            }
                        }, null);
            } else {
                // Turning biometrics on goes through mode 3 of the payment-password screen. The
                // switch is checked only when event 5 comes back.
                ActivitySetPaymentPwd.start(ActivityAccountSecurity.this, 3);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results show nothing and leave the rows as they are.
        if (resultCode == RESULT_OK) {

            // Each request code maps to its own success message. All messages are anchored to the
            // change-password row.
            if (requestCode == 100) {
                // 显示成功提示
                LoginHelper.showSuccess(this, changePasswordItem, getResources().getString(R.string.nuc_success_password));

            } else if (requestCode == 101) {
                LoginHelper.showSuccess(this, changePasswordItem, getResources().getString(R.string.nuc_success_phone_linked));
            } else if (requestCode == 102) {
                LoginHelper.showSuccess(this, changePasswordItem, getResources().getString(R.string.nuc_success_phone_verified));
            } else if (requestCode == 103) {
                LoginHelper.showSuccess(this, changePasswordItem, getResources().getString(R.string.nuc_success_phone_changed));
            } else if (requestCode == 104) {
                LoginHelper.showSuccess(this, changePasswordItem, getResources().getString(R.string.nuc_success_email_linked));
            } else if (requestCode == 105) {
                LoginHelper.showSuccess(this, changePasswordItem, getResources().getString(R.string.nuc_success_email_verified));
            } else if (requestCode == 106) {
                LoginHelper.showSuccess(this, changePasswordItem, getResources().getString(R.string.nuc_success_email_changed));
            }
            // The profile is re-read from UserProfileManager, not from the result intent, before
            // the rows are rebuilt.
            user = UserProfileManager.getInstance().getProfile();
            refreshContactItems();
        }

    }

    /**
     * Runs on the main thread because it updates views and shows toasts.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaymentPwdChagned(PaymentPwdEvent event) {
        switch (event.getEvent()) {
            // A newly set PIN relabels the row to reset and sets payPinSet, so later taps open
            // mode 2.
            case 1://新设置
                Toast.makeText(this, getString(R.string.nuc_payment_pwd_toast_succeed), Toast.LENGTH_SHORT).show();
                setPaymentPwdItem.setKey(getString(R.string.nuc_reset_payment_password));
                payPinSet = true;
                // 已经设置忘记密码按钮显示
                forgotPaymentPwdItem.setVisibility(View.VISIBLE);
                break;
            case 2:
                Toast.makeText(this, getString(R.string.nuc_payment_pwd_toast_succeed), Toast.LENGTH_SHORT).show();
                break;
            case 4:
                Toast.makeText(this, getString(R.string.nuc_payment_pwd_toast_succeed), Toast.LENGTH_SHORT).show();
                break;
            // Event 5 completes the mode-3 flow started from the switch mask by checking the
            // switch and saving the enabled flag. Event codes other than 1, 2, 4 and 5 are
            // ignored.
            case 5:
                biometricSwitch.setChecked(true);
                BiometricAuth.setBiometricSwitchEnabled(true);
                break;
        }

    }


    /**
     * 刷新手机和邮箱数据
     */
    private void refreshContactItems() {
        // A null user shows the error view and leaves both rows and linkStatusMap untouched.
        if (user == null) {
            errorView.setVisibility(View.VISIBLE);
            return;
        }
        // With a null contact list nothing below runs, so the map stays empty and both rows lead
        // to the link screens.
        if (user.getVerifyContacts() != null) {
            for (User.VerifyContact verifyContact : user.getVerifyContacts()) {

                if (verifyContact.getContactType() == 1) {

                    String phoneNumber = verifyContact.getPhone() != null ? verifyContact.getPhone() : "";
                    // Status 1 shows the plain value as linked and verified. Status 2 appends the
                    // unverified suffix in red and records the contact as linked but not verified.
                    // Other statuses set nothing.
                    if (verifyContact.getStatus() == 1) {
                        phoneItem.setValue(phoneNumber);
                        phoneItem.setValueColor(ContextCompat.getColor(ActivityAccountSecurity.this, R.color.nr_text_primary));
                        linkStatusMap.put("phone", new Pair<>(true, true));
                    } else if (verifyContact.getStatus() == 2) {
                        phoneItem.setValue(phoneNumber + getResources().getString(R.string.nuc_settings_unverified));
                        phoneItem.setValueColor(ContextCompat.getColor(ActivityAccountSecurity.this, R.color.nr_red_secondary));
                        linkStatusMap.put("phone", new Pair<>(true, false));
                    }
                } else if (verifyContact.getContactType() == 2) {

                    String email = verifyContact.getEmail() != null ? verifyContact.getEmail() : "";
                    if (verifyContact.getStatus() == 1) {
                        emailItem.setValue(email);
                        emailItem.setValueColor(ContextCompat.getColor(ActivityAccountSecurity.this, R.color.nr_text_primary));
                        linkStatusMap.put("email", new Pair<>(true, true));
                    } else if (verifyContact.getStatus() == 2) {
                        emailItem.setValue(email + getResources().getString(R.string.nuc_settings_unverified));
                        emailItem.setValueColor(ContextCompat.getColor(ActivityAccountSecurity.this, R.color.nr_red_secondary));
                        linkStatusMap.put("email", new Pair<>(true, false));
                    }
                }

            }

            // A row still empty after the loop gets the link prompt in blue and (false, false).
            // For example, a list holding only a verified email leaves the phone row showing the
            // prompt.
            if (TextUtils.isEmpty(phoneItem.getValue())) {
                phoneItem.setValue(getResources().getString(R.string.nuc_settings_link));
                phoneItem.setValueColor(ContextCompat.getColor(ActivityAccountSecurity.this, R.color.nr_blue_primary));
                linkStatusMap.put("phone", new Pair<>(false, false));
            }
            if (TextUtils.isEmpty(emailItem.getValue())) {
                emailItem.setValue(getResources().getString(R.string.nuc_settings_link));
                emailItem.setValueColor(ContextCompat.getColor(ActivityAccountSecurity.this, R.color.nr_blue_primary));
                linkStatusMap.put("email", new Pair<>(false, false));
            }
        }
    }

    /**
     * load stored cards
     */
    private void loadStoredCards() {
        // The loading overlay stays until either callback dismisses it. The subscription is handed
        // to unSubscribeOnDestroy so it is tied to the activity's end.
        showTransparentLoading();
        unSubscribeOnDestroy(ApiClient.create(PaymentApiRx.class).getStoredCards()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Object>>() {
                    @Override
                    public void call(List<Object> cards) {
                        dismissLoadings();
                        // An empty card list leaves the payment rows as the layout defines them.
                        if (cards.size() > 0) {
                            showPaymentSettings();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On failure the stack trace is printed and the loading overlay removed,
                        // and the payment rows are not shown.
                        throwable.printStackTrace();
                        dismissLoadings();
                    }
                }));
    }


}
