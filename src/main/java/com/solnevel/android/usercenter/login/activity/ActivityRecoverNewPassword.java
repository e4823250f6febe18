/*
 * Collects the new password in the last step of password recovery or change, with the mode taken
 * from a boolean intent extra. `start` packs a `Verify` and that flag into the intent. `onCreate`
 * reuses the shared login layout, hides the OTP and forgot-password controls and relabels the
 * title, hint and buttons for the chosen mode. `submitVerify` validates the input, copies the
 * password into the `Verify` from the intent and sends it through `PasswordPresenter`. A `Token`
 * in the reply logs the user in and ends the flow, while an error marks the field and shows a
 * warning. `onDestroy` cancels any pending request.
 */
package com.solnevel.android.usercenter.login.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.solnevel.android.restfulapi.common.model.Token;
import com.solnevel.android.restfulapi.usercenter.model.login.Verify;
import com.solnevel.android.restfulapi.usercenter.model.login.VerifyError;
import com.solnevel.android.usercenter.R;
import com.solnevel.android.usercenter.login.presenter.PasswordPresenter;
import com.solnevel.android.usercenter.login.presenter.VerifyCallback;
import com.solnevel.android.usercenter.login.ui.LoginHelper;
import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.android.util.LocaleUtils;
import com.solnevel.living.base.utils.CommonUtils;

/**
 * reset password activity
 */
public class ActivityRecoverNewPassword extends BaseLoginPasswordActivity {
    /**
     * Key for the `Verify` passed by `start`; it is read back with `getSerializableExtra`, so the
     * object must survive serialization into the intent.
     */
    private static final String EXTRA_CHANGE_PASSWORD_VERIFY =
            "com.solnevel.android.usercenter.login.activity.ActivityRecoverNewPassword"
                    + ".EXTRA_CHANGE_PASSWORD_VERIFY";

    /**
     * Mode flag; when the extra is missing, `getBooleanExtra` falls back to false, which selects
     * recover mode.
     */
    private static final String EXTRA_IS_CHANGE_PASSWORD = "com.solnevel.android.usercenter.login.activity" +
            ".ActivityRecoverNewPassword" + ".EXTRA_IS_CHANGE_PASSWORD";

    private ConstraintLayout rootLayout;
    private PasswordPresenter presenter;
    /**
     * Set once in `onCreate`; it picks the analytics names in `onCreate` and `submitVerify` and
     * the title text.
     */
    private boolean isChangePassword;
    private TextView titleView;

    public static void start(Activity activity, Verify verify, boolean isChangePassword) {
        Intent intent = new Intent(activity, ActivityRecoverNewPassword.class);
        // `FLAG_ACTIVITY_FORWARD_RESULT` hands the caller's result target on to this activity, so
        // a result set later in the flow reaches whoever started the caller for a result.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        intent.putExtra(EXTRA_CHANGE_PASSWORD_VERIFY, verify);
        intent.putExtra(EXTRA_IS_CHANGE_PASSWORD, isChangePassword);
        activity.startActivity(intent);
        LoginHelper.applyOpenTransition(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nuc_activity_login_common);
        isChangePassword = getIntent().getBooleanExtra(EXTRA_IS_CHANGE_PASSWORD, false);

        if (isChangePassword) {
            AnalyticsTracker.trackScreen("ChangePassword-newPassword");
        } else {
            AnalyticsTracker.trackScreen("RecoverPassword-newPassword");
        }

        rootLayout = findViewById(R.id.root_layout);
        // Returning false leaves the touch unconsumed, so the layout still handles it after the
        // keyboard is hidden.
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CommonUtils.hideKeyboard(ActivityRecoverNewPassword.this);
                return false;
            }
        });

        // An empty placeholder view is paired with the password layout when the view switcher is
        // built.
        View dummyView = new View(this);
        LoginHelper.setupViewSwitcher(ActivityRecoverNewPassword.this, passwordLayout, dummyView,
                R.id.nuc_login_common_view_switcher);

        switchToOtpButton.setVisibility(View.GONE);
        // hide forget password button
        forgotPasswordButton.setVisibility(View.GONE);

        titleView = findViewById(R.id.nuc_login_common_title);
        if (isChangePassword) {
            titleView.setText(getResources().getString(R.string.nuc_change_password));
        } else {
            titleView.setText(getResources().getString(R.string.nuc_recover_password));
        }

        // Outside Chinese locales the title is fixed at 30dip.
        if (!LocaleUtils.isChineseLanguage(ActivityRecoverNewPassword.this)) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
        }

        helpButton.setText(getResources().getString(R.string.nuc_password_length));
        loginButton
                .setText(getResources().getString(R.string.nuc_password_confirm_change));

        passwordInput.setHint(getResources().getString(R.string.nuc_password_new));
        passwordInput.setInputType(EditorInfo.TYPE_CLASS_PHONE);

        // Created last in `onCreate`; `onDestroy` checks for null in case creation stopped before
        // this point.
        presenter = new PasswordPresenter();
    }

    @Override
    public void finish() {
        // The keyboard is hidden before `super.finish()`, and the back transition is applied after
        // it.
        CommonUtils.hideKeyboard(this);
        super.finish();
        LoginHelper.applyBackTransition(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.cancelVerify();
        }
    }

    /**
     * The OTP and forgot-password buttons are hidden on this screen, so this and the next three
     * base-class callbacks have no work.
     */
    @Override
    public void onLoginViaOtpConfirmed() {
    }

    @Override
    public void onForgotPasswordClicked() {
    }

    @Override
    public void onOtpOptionClicked() {
    }

    @Override
    public void onGetCodeClicked() {
    }

    @Override
    public void submitVerify(String clientId) {
        if (isChangePassword) {
            AnalyticsTracker.trackClick("ChangePassword-changePassword");
        } else {
            AnalyticsTracker.trackClick("RecoverPassword-changePassword");
        }
        final CharSequence password = passwordInput.getText();
        // If validation fails, the method returns before any request or loading indicator starts.
        if (!LoginHelper.validatePassword(this, passwordInput, password.toString(), true)) {
            return;
        }
        Verify verify = (Verify)getIntent().getSerializableExtra
                (EXTRA_CHANGE_PASSWORD_VERIFY);

        // Without a `Verify` in the intent, nothing is sent and no loading indicator appears.
        if (verify != null) {
            showLoading();
            verify.setPassword(passwordInput.getText());
            presenter.submitPassword(verify, new VerifyCallback() {

                @Override
                public void onVerifySuccess(Object response) {
                    hideLoading();

                    // A null success response only clears the loading indicator; the screen stays
                    // open.
                    if (response == null) {
                        return;
                    }

                    // A non-null success response is treated as a `Token`, passed to
                    // `onLoginSuccess` with false, and then `finishLogin` closes out the flow.
                    Token responseToken = (Token)response;
                    presenter.onLoginSuccess(ActivityRecoverNewPassword.this, responseToken,
                            false);
                    finishLogin();
                }

                @Override
                public void onVerifyError(VerifyError responseError) {

                    hideLoading();
                    CommonUtils.toggleKeyboard(ActivityRecoverNewPassword.this);

                    // The field is put into state 2 before any message is chosen, so every error
                    // path leaves it in that state.
                    passwordInput.setState(2);

                    if (responseError == null) {
                        // General Error
                        LoginHelper.showWarning((Context)ActivityRecoverNewPassword.this,
                                (View)passwordInput,
                                getResources().getString(R.string.nuc_msg_try_again));
                        return;
                    } else {
                        // Only error code 1 adds the length message; any other code shows no text
                        // beyond the field state and the keyboard toggle.
                        if (responseError.getErrorCode().intValue() == 1) {
                            // Invalid password (length)
                            final String passwordErrorText = getResources()
                                    .getString(R.string.nuc_error_password_length);
                            LoginHelper.showWarning((Context)ActivityRecoverNewPassword.this,
                                    (View)passwordInput, passwordErrorText);
                        }
                    }
                }
            });
        }
    }
}
