/*
 * Shows a contact's phone number or email address and lets the user sign in with a password or
 * switch to a one-time code; ActivityLogin opens this screen once a contact checks out as
 * registered. It follows the avatar identity screen but has no avatar or switch-user link, uses
 * the plain common layout, and plays the open and back transitions. Page flips go through the view
 * switcher built from the inherited password and OTP layouts. otpSendPending makes the automatic
 * code request fire only on the first visit to the OTP page.
 */
package com.solnevel.android.usercenter.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.solnevel.android.usercenter.R;
import com.solnevel.android.usercenter.login.ui.LoginHelper;
import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.living.base.utils.CommonUtils;

public class ActivityLoginPassword extends BaseLoginPasswordActivity implements View.OnClickListener {
    private ConstraintLayout rootLayout;
    private TextView titleView;
    private ViewSwitcher viewSwitcher;
    private boolean otpSendPending = true;

    /**
     * Contact type 1 means a phone address and 2 an email, as passed by ActivityLogin.
     * FORWARD_RESULT passes the eventual result back to whoever started the login flow.
     */
    public static void start(Activity activity, int contactType, String contactAddress) {
        Intent intent = new Intent(activity, ActivityLoginPassword.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        intent.putExtra("com.solnevel.android.usercenter.login.activity.ActivityBaseLoginPassword.EXTRA_BASE_LOGIN_PASSWORD_ADDRESS", contactAddress);
        intent.putExtra("com.solnevel.android.usercenter.login.activity.ActivityBaseLoginPassword.EXTRA_BASE_LOGIN_PASSWORD_CONTACT_TYPE", contactType);
        activity.startActivity(intent);
        LoginHelper.applyOpenTransition(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nuc_activity_login_common);

        AnalyticsTracker.trackScreen("Login-unknownUser-PasswordOrOTP");

        rootLayout = (ConstraintLayout) findViewById(R.id.root_layout);
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CommonUtils.hideKeyboard(ActivityLoginPassword.this);
                return false;
            }
        });
        titleView = (TextView) findViewById(R.id.nuc_login_common_title);
        titleView.setText(getResources().getString(R.string.nuc_log_in));

        viewSwitcher = LoginHelper.setupViewSwitcher(ActivityLoginPassword.this, passwordLayout, otpLayout, R.id.nuc_login_common_view_switcher);

        // Phone contacts show as "+", the country id, a space and the number, e.g. "+44 12345".
        // The help button and the address text get the same string.
        if (contactType == 1) {
            helpButton.setText("+" + countryId + " " + phoneNumber);
            addressText.setText("+" + countryId + " " + phoneNumber);
        } else {
            helpButton.setText(contactAddress);
            addressText.setText(contactAddress);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (viewSwitcher.getCurrentView() == otpLayout) {
            // Returning to the foreground on the OTP page toggles the soft keyboard.
            CommonUtils.toggleKeyboard(ActivityLoginPassword.this);
        }
    }

    @Override
    public void finish() {
        CommonUtils.hideKeyboard(ActivityLoginPassword.this);
        super.finish();
        LoginHelper.applyBackTransition(ActivityLoginPassword.this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        if (viewId == R.id.login_view_common_left_text || viewId == R.id.otp_option_left_text) {
            // Events are logged before the flip, so the label names the page being switched to:
            // leaving the password page logs loginOTP.
            if (viewSwitcher.getCurrentView() == passwordLayout) {
                AnalyticsTracker.trackClick("login-unknownUser-loginOTP");
            } else if (viewSwitcher.getCurrentView() == otpLayout) {
                AnalyticsTracker.trackClick("login-unknownUser-loginPassword");
            }
            viewSwitcher.showNext();
            // Only the first arrival on the OTP page requests a code. It focuses the code input
            // after 500 ms and starts the countdown.
            if (viewSwitcher.getCurrentView() == otpLayout && otpSendPending) {
                AnalyticsTracker.trackClick("login-unknownUser-OTP-sendOTP");
                otpInput.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        otpInput.requestFocus();
                    }
                }, 500);
                otpSendPending = false;
                otpCountdown.start();
                requestOtp();
            }
        }
    }

    @Override
    public void submitVerify(String password) {
        // Logged before validation, so rejected passwords are counted too.
        AnalyticsTracker.trackClick("login-unknownUser-login");

        if (!LoginHelper.validatePassword(ActivityLoginPassword.this, passwordInput, password, false)) return;
        // The keyboard is hidden on every valid submit, whichever page is showing.
        CommonUtils.hideKeyboard(ActivityLoginPassword.this);
        super.submitVerify(password);
    }

    @Override
    public void onLoginViaOtpConfirmed() {
        viewSwitcher.showNext();
        // Cleared at once so a manual flip before the delayed block runs does not send a second
        // code. The block itself skips the request while the countdown is running.
        otpSendPending = false;
        otpInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                otpInput.requestFocus();
                if (!otpCountdown.isRunning()) {
                    otpCountdown.start();
                    requestOtp();
                }
            }
        }, 500);
    }

    @Override
    public void onForgotPasswordClicked() {
        AnalyticsTracker.trackClick("login-unknownUser-forgetPassword");
    }

    @Override
    public void onOtpOptionClicked() {
        AnalyticsTracker.trackClick("login-unknownUser-OTP-feedback");
    }

    @Override
    public void onGetCodeClicked() {
        AnalyticsTracker.trackClick("login-unknownUser-OTP-resendOTP");
    }
}
