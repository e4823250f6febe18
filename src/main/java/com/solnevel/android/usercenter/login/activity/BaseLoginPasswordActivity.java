/*
 * Runs password or one-time-code login for a phone or email contact passed in through the intent.
 * initViews parses the contact and builds a password page and an OTP page. A password, a completed
 * code, or a code read from SMS each go through submitVerify to LoginPresenter2.login, and
 * verifyCallback either saves the account and finishes, or maps error codes to warnings and
 * dialogs. The verifying flag stops the OTP paths from sending overlapping requests. For phone
 * contacts, the SMS Retriever registers a receiver that feeds codes in only while the screen is
 * resumed. onDestroy cancels the pending verify and unregisters that receiver.
 */
package com.solnevel.android.usercenter.login.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.solnevel.android.restfulapi.common.model.Token;
import com.solnevel.android.restfulapi.usercenter.model.login.Verify;
import com.solnevel.android.restfulapi.usercenter.model.login.VerifyError;
import com.solnevel.android.uikit.AuthCodeInputView;
import com.solnevel.android.uikit.DialogHelper;
import com.solnevel.android.usercenter.R;
import com.solnevel.android.usercenter.login.presenter.LoginPresenter2;
import com.solnevel.android.usercenter.login.presenter.VerifyCallback;
import com.solnevel.android.usercenter.login.ui.LoginHelper;
import com.solnevel.android.usercenter.login.ui.ResendTimer;
import com.solnevel.android.usercenter.login.ui.SmsReceiver;
import com.solnevel.android.usercenter.login.view.InputEditText;
import com.solnevel.living.base.utils.CommonUtils;
import com.solnevel.living.base.utils.DeepLinkNavigator;

/**
 * Base class for login password activity.
 */
public abstract class BaseLoginPasswordActivity extends FinishOnBroadcastActivity implements View.OnClickListener {
    protected ConstraintLayout passwordLayout;

    protected InputEditText passwordInput;

    protected TextView loginButton;

    protected TextView switchToOtpButton;

    protected TextView forgotPasswordButton;

    protected TextView helpButton;

    protected ConstraintLayout otpLayout;

    protected TextView getCodeButton;

    protected AuthCodeInputView otpInput;

    protected TextView addressText;

    protected TextView switchToPasswordButton;

    protected TextView otpHelpButton;

    protected TextView otpTimerText;

    protected ResendTimer otpCountdown;

    /**
     * Contact string from the intent; for phone contacts it is a "|"-separated record parsed in
     * initViews.
     */
    protected String contactAddress;

    /**
     * Contact kind from the intent: 1 means phone, 2 means email; the default 0 fills in neither
     * kind of field.
     */
    protected int contactType;

    protected String countryData;

    protected int countryCodeId;
    protected int countryId;
    protected String phoneNumber;

    /**
     * Set when an OTP submission starts and cleared in both verifyCallback branches; it blocks a
     * second code submission while one is in flight.
     */
    private boolean verifying;

    /**
     * Chooses whether submitVerify sends the content as a verify code or as a password, and how
     * the error path resets the inputs.
     */
    private boolean otpMode;

    private boolean keyboardVisible = false;

    /**
     * True only between onResume and onStop, so SMS codes are not submitted while the screen is in
     * the background.
     */
    private boolean resumed;

    private Verify verifyRequest;

    private LoginPresenter2 loginRequester;

    private SmsReceiver smsReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        // The order matters: the timer needs otpTimerText and getCodeButton from initViews, and
        // startSmsRetriever reads the contactType that initViews parsed.
        otpCountdown = new ResendTimer(this, otpTimerText, getCodeButton);
        loginRequester = new LoginPresenter2();
        startSmsRetriever();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }


    @Override
    public void onStop() {
        super.onStop();
        resumed = false;
        CommonUtils.hideKeyboard(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loginRequester != null) {
            // Cancels the in-flight login so its callback does not run against a destroyed
            // activity.
            loginRequester.cancelVerify();
        }
        if (smsReceiver != null) {
            // The receiver exists only if the retriever start succeeded, hence the null check
            // before unregistering.
            unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Call directly when permitted, otherwise fall back to the dialer
        if (requestCode == 1) {
            // An empty results array means the request was interrupted, and nothing is started.
            if (grantResults.length > 0) {
                String action = "";
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    action = Intent.ACTION_CALL;
                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    action = Intent.ACTION_DIAL;
                }
                Intent intent = new Intent();
                intent.setAction(action);
                intent.setData(Uri.parse("tel:+65 60000000"));
                startActivity(intent);
            }
        }
    }

    protected void initViews() {
        contactAddress = getIntent().getStringExtra(
                "com.solnevel.android.usercenter.login.activity.ActivityBaseLoginPassword.EXTRA_BASE_LOGIN_PASSWORD_ADDRESS");
        contactType = getIntent().getIntExtra(
                "com.solnevel.android.usercenter.login.activity.ActivityBaseLoginPassword.EXTRA_BASE_LOGIN_PASSWORD_CONTACT_TYPE", 0);
        // Only phone contacts carry the packed record; email contacts keep the raw address in
        // contactAddress.
        if (contactType == 1) {
            if (!TextUtils.isEmpty(contactAddress)) {
                // address format: countryCodeId|countryId|countryData|phoneNumber
                String[] datas = contactAddress.split("\\|");
                // Example: "7|3|XX|12345678" gives countryCodeId 7, countryId 3, countryData "XX"
                // and phoneNumber "12345678"; a non-numeric first or second part throws
                // NumberFormatException, and fewer than four parts throws
                // ArrayIndexOutOfBoundsException.
                countryCodeId = Integer.valueOf(datas[0]);
                countryId = Integer.valueOf(datas[1]);
                countryData = datas[2];
                phoneNumber = datas[3];
            }
        }

        passwordLayout = (ConstraintLayout) getLayoutInflater().inflate(
                R.layout.nuc_view_login_common, null, false);
        // The password field comes from the common login layout, which uses the same view ids as
        // the base common screen, so onClick tells buttons apart by those shared ids.
        passwordInput = LoginHelper.findEditTextOne(passwordLayout, 2);

        loginButton = LoginHelper.findNextText(passwordLayout);
        loginButton.setText(getResources().getString(R.string.nuc_log_in));
        loginButton.setOnClickListener(this);

        switchToOtpButton = LoginHelper.findLeftText(passwordLayout);
        switchToOtpButton.setText(getResources().getString(R.string.nuc_login_via_otp));
        switchToOtpButton.setOnClickListener(this);

        forgotPasswordButton = LoginHelper.findRightText(passwordLayout);
        forgotPasswordButton.setText(getResources().getString(R.string.nuc_login_forget_password));
        forgotPasswordButton.setOnClickListener(this);

        helpButton = LoginHelper.findAddressText(passwordLayout);

        otpLayout = (ConstraintLayout) getLayoutInflater().inflate(
                R.layout.nuc_view_login_otp, null, false);

        getCodeButton = otpLayout.findViewById(R.id.otp_get_code);
        getCodeButton.setOnClickListener(this);

        switchToPasswordButton = LoginHelper.findOtpLeftText(otpLayout);
        switchToPasswordButton
                .setText(getResources().getString(R.string.nuc_login_via_password));
        switchToPasswordButton.setOnClickListener(this);

        otpHelpButton = LoginHelper.findOtpRightText(otpLayout);
        otpHelpButton.setOnClickListener(this);

        // otpTimerText must be assigned here because onCreate passes it to ResendTimer right after
        // initViews.
        otpTimerText = otpLayout.findViewById(R.id.otp_timer);

        addressText = LoginHelper.findOtpAddressText(otpLayout);
        // The OTP page shows the raw contact string, which for phones is the full "|"-separated
        // record.
        addressText.setText(contactAddress);

        otpInput = otpLayout.findViewById(R.id.otp_input_view);
        otpInput.setInputCompleteListener(new AuthCodeInputView.OnInputCompleteListener() {
            @Override
            public void inputComplete(String content) {
                // Ignores a completed code while a verification is already pending, for example
                // one started from an SMS.
                if (verifying) {
                    return;
                }
                otpMode = true;
                verifying = true;
                submitVerify(content);
            }
        });

        listenKeyboardVisibility();
    }


    /**
     * Setup a global layout listener that manages the keyboard logics
     */
    public void listenKeyboardVisibility() {
        final View contentView = getWindow().getDecorView().findViewById(android.R.id.content);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // Root height minus content height is the space taken from the window; above
                    // 100 pixels the keyboard is treated as open.
                    int heightDiff = contentView.getRootView().getHeight() - contentView.getHeight();
                    if (heightDiff > 100) {
                        keyboardVisible = true;
                    } else if (keyboardVisible) {
                        if (passwordInput != null) {
                            passwordInput.setState(0);
                            passwordInput.clearFocus();
                        }
                        if (otpInput != null) {
                            otpInput.setState(0);
                        }
                        keyboardVisible = false;
                    }
                }
            });
    }

    public abstract void onLoginViaOtpConfirmed();

    public abstract void onForgotPasswordClicked();

    public abstract void onOtpOptionClicked();

    public abstract void onGetCodeClicked();

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.otp_get_code) {
            // The subclass hook runs first, then the code request, then the resend countdown
            // starts.
            onGetCodeClicked();
            requestOtp();
            otpCountdown.start();
        } else if (id == R.id.login_view_common_next) {
            // The password path clears otpMode but, unlike the OTP paths, does not set verifying.
            otpMode = false;
            submitVerify(passwordInput.getText());
        } else if (id == R.id.login_view_common_right_text) {
            onForgotPasswordClicked();
            // The false argument is passed through to ActivityRecoverPassword.start together with
            // this screen's contact type and address.
            ActivityRecoverPassword.start(this, contactType, contactAddress, false);
        } else if (id == R.id.otp_option_right_text) {
            onOtpOptionClicked();

            CommonUtils.hideKeyboard(this);
            // Signed-in users get a call dialog for the help number; others are sent to the
            // feedback deep link tagged "login".
            if (isAuthenticated) {
                CommonUtils.showCallDialog(this,
                        getString(R.string.nuc_agent_help,
                                "+65 60000000"), null,
                        "+65 60000000", 1, null);
            } else {
                DeepLinkNavigator.openFeedback(this, "login");
            }
        }
    }

    protected void requestOtp() {
        // Fills the phone or email fields by contactType; any other type sends a Verify with no
        // contact set.
        CommonUtils.toggleKeyboard(this);
        Verify verify = new Verify();
        if (contactType == 1) {
            verify.setContactType(1);
            verify.setCountryCodeId(countryCodeId);
            verify.setPhone(phoneNumber);
        } else if (contactType == 2) {
            verify.setContactType(2);
            verify.setEmail(contactAddress);
        }
        loginRequester.sendVerifyCode(verify, sendOtpCallback);
    }

    private VerifyCallback sendOtpCallback = new VerifyCallback() {
        @Override
        public void onVerifySuccess(Object obj) {
            Toast.makeText(BaseLoginPasswordActivity.this,
                    getResources().getString(R.string.nuc_success_send_otp),
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onVerifyError(VerifyError error) {
            // A null error shows a generic try-again warning under the OTP view and stops there.
            if (error == null) {
                LoginHelper.showWarning(BaseLoginPasswordActivity.this, otpInput,
                        getResources().getString(R.string.nuc_msg_try_again));
                return;
            }
            // Error code 1 also shows a retry-timer dialog before the usual retry error handling.
            if (error.getErrorCode() == 1) {
                DialogHelper.showTitledMessage(BaseLoginPasswordActivity.this,
                        getResources().getString(R.string.nuc_alert_retry_timer));
            }
            LoginHelper.showRetryError(BaseLoginPasswordActivity.this, error);
        }
    };

    public void submitVerify(String content) {
        // A new Verify is built on each call, so fields from an earlier attempt never carry over.
        verifyRequest = new Verify();
        if (otpMode) {
            verifyRequest.setVerifyCode(content);
        } else {
            verifyRequest.setPassword(content);
        }

        if (contactType == 1) {
            verifyRequest.setCountryCodeId(countryCodeId);
            verifyRequest.setPhone(phoneNumber);
            verifyRequest.setContactType(1);
        } else if (contactType == 2) {
            verifyRequest.setEmail(contactAddress);
            verifyRequest.setContactType(2);
        }
        // The loading indicator is hidden in both verifyCallback branches.
        showLoading();
        loginRequester.login(verifyRequest, verifyCallback);
    }

    private VerifyCallback verifyCallback = new VerifyCallback() {
        @Override
        public void onVerifySuccess(Object obj) {
            verifying = false;
            hideLoading();
            // A null result only clears the loading state and verifying; the user stays on the
            // screen.
            if (obj == null) {
                return;
            }
            CommonUtils.hideKeyboard(BaseLoginPasswordActivity.this);
            Token token = (Token) obj;
            // The account is saved before onLoginSuccess and finishLogin, so it is stored before
            // the screen closes.
            LoginHelper.saveLoginAccount(BaseLoginPasswordActivity.this,
                    contactType, contactAddress, token.getUser().getAvatar());
            loginRequester.onLoginSuccess(BaseLoginPasswordActivity.this, token, false);
            finishLogin();
        }

        @Override
        public void onVerifyError(VerifyError error) {
            verifying = false;
            hideLoading();
            CommonUtils.toggleKeyboard(BaseLoginPasswordActivity.this);
            // The input that caused the error is reset: the OTP view is cleared for another code,
            // or the password field gets focus back.
            if (otpMode) {
                otpInput.setInputNumber("");
            } else {
                passwordInput.getEditText().requestFocus();
            }
            // Mapping: null shows try again and 1 shows invalid password, both under the password
            // field; 2 shows a retry-timer dialog offering OTP login; 3 and 4 show invalid or
            // expired OTP under the OTP view; 101 shows a not-agent warning. Any other code only
            // resets the inputs.
            if (error == null) {
                LoginHelper.showWarning(BaseLoginPasswordActivity.this, passwordInput,
                        getResources().getString(R.string.nuc_msg_try_again));
            } else if (error.getErrorCode() == 1) {
                LoginHelper.showWarning(BaseLoginPasswordActivity.this, passwordInput,
                        getResources().getString(R.string.nuc_error_invalid_password));
            } else if (error.getErrorCode() == 2) {
                DialogHelper.showConfirm(BaseLoginPasswordActivity.this,
                        true,
                        getResources().getString(R.string.nuc_alert_retry_timer),
                        null,
                        getResources().getString(R.string.nuc_login_via_otp),
                        getResources().getString(R.string.nuc_alert_try_later),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The confirm button hands control to the subclass hook to switch
                                // to OTP login.
                                BaseLoginPasswordActivity.this.onLoginViaOtpConfirmed();
                            }
                        },
                        null);
            } else if (error.getErrorCode() == 3) {
                LoginHelper.showWarning(BaseLoginPasswordActivity.this, otpInput,
                        getResources().getString((R.string.nuc_error_invalid_otp)));
            } else if (error.getErrorCode() == 4) {
                LoginHelper.showWarning(BaseLoginPasswordActivity.this, otpInput,
                        getResources().getString((R.string.nuc_error_otp_expired)));
            } else if (error.getErrorCode() == 101) {
                LoginHelper.showWarning(BaseLoginPasswordActivity.this, passwordInput,
                        getResources().getString((R.string.nuc_error_not_agent)));
            }
        }
    };

    /**
     * Starts the SMS Retriever API.
     */
    private void startSmsRetriever() {
        // SMS codes apply only to phone contacts, so the retriever is skipped for email contacts.
        if (contactType == 2) {
            return;
        }
        SmsRetriever.getClient(this)
                .startSmsRetriever()
                .addOnSuccessListener(this::registerSmsReceiver);
    }

    private void registerSmsReceiver(Void unused) {
        // The success callback can arrive after the activity is destroyed, and registering then
        // would leave a receiver that onDestroy has already passed.
        if (isDestroyed()) {
            return;
        }
        smsReceiver = new SmsReceiver();
        smsReceiver.setOnSmsReceivedListener(this::onSmsRetrieved);
        IntentFilter intentFilter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
        // Highest priority, so this receiver is offered the retrieved-SMS broadcast before any
        // lower-priority receivers.
        intentFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(smsReceiver, intentFilter);
    }

    private void onSmsRetrieved(String smsCode) {
        // Drops empty codes and codes arriving while a verification is pending.
        if (TextUtils.isEmpty(smsCode) || verifying) {
            return;
        }
        if (!resumed) {
            return;
        }
        verifying = true;
        // Clearing first so the new code replaces, and does not append to, any digits already
        // entered.
        otpInput.setInputNumber("");
        otpInput.setInputNumber(smsCode);
        // verifying is set above before the code is written, so an input-complete event fired by
        // that write returns early and the code is submitted only once, here.
        otpMode = true;
        submitVerify(smsCode);
    }
}
