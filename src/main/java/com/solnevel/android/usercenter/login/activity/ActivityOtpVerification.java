/*
 * Drives a one-time-code screen: it reads a channel number, a contact type and an address from the
 * launching intent, asks the presenter that matches the channel to send a code, then verifies the
 * code once the input view reports it complete or the SMS Retriever delivers it. onCreate must
 * read the extras before building views, because the title, the shown contact and the event
 * tracker all depend on channel and contactType, and must create the presenters before initOtpFlow
 * sends the first request. The verifying flag is shared by the keyboard path and the SMS path so a
 * second verify is not started while one is pending. The verify callback then routes by channel to
 * another screen or to finishing the login, and onDestroy cancels pending presenter calls and
 * unregisters the SMS receiver.
 */
package com.solnevel.android.usercenter.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.solnevel.android.restfulapi.common.model.LinkEvent;
import com.solnevel.android.restfulapi.common.model.Token;
import com.solnevel.android.restfulapi.usercenter.model.login.RegisterRequest;
import com.solnevel.android.restfulapi.usercenter.model.login.RegisterVerifyResult;
import com.solnevel.android.restfulapi.usercenter.model.login.SocialRegisterRequest;
import com.solnevel.android.restfulapi.usercenter.model.login.Verify;
import com.solnevel.android.restfulapi.usercenter.model.login.VerifyError;
import com.solnevel.android.uikit.AuthCodeInputView;
import com.solnevel.android.uikit.DialogHelper;
import com.solnevel.android.usercenter.R;
import com.solnevel.android.usercenter.login.presenter.PasswordPresenter;
import com.solnevel.android.usercenter.login.presenter.RegisterPresenter;
import com.solnevel.android.usercenter.login.presenter.SocialLoginPresenter;
import com.solnevel.android.usercenter.login.presenter.VerifyCallback;
import com.solnevel.android.usercenter.login.presenter.VerifyPresenter;
import com.solnevel.android.usercenter.login.ui.LoginHelper;
import com.solnevel.android.usercenter.login.ui.OtpEventTracker;
import com.solnevel.android.usercenter.login.ui.ResendTimer;
import com.solnevel.android.usercenter.login.ui.SmsReceiver;
import com.solnevel.android.util.LocaleUtils;
import com.solnevel.living.base.utils.CommonUtils;
import com.solnevel.living.base.utils.DeepLinkNavigator;
import com.solnevel.living.session.UserProfileManager;
import org.greenrobot.eventbus.EventBus;

public class ActivityOtpVerification extends FinishOnBroadcastActivity implements View.OnClickListener {

    /**
     * Intent extra keys, each prefixed with the full class name so they do not collide with other
     * extras carried on the same intent.
     */
    public final static String OTP_REGISTER_REQUEST = "com.solnevel.android.usercenter.login.activity.ActivityOtpVerification.OTP_REGISTER_REQUEST";
    public final static String OTP_SIGN_UP_PULL_NEW_USER = "com.solnevel.android.usercenter.login.activity.ActivityOtpVerification.OTP_SIGN_UP_PULL_NEW_USER";
    public final static String OTP_VERIFY_SOCIAL_TOKEN = "com.solnevel.android.usercenter.login.activity.ActivityOtpVerification.OTP_VERIFY_SOCIAL_TOKEN";
    public final static String OTP_VERIFY_SOCIAL_TYPE = "com.solnevel.android.usercenter.login.activity.ActivityOtpVerification.OTP_VERIFY_SOCIAL_TYPE";
    public final static String OTP_VERIFY_SOCIAL_ACCESS_TOKEN = "com.solnevel.android.usercenter.login.activity.ActivityOtpVerification.OTP_VERIFY_SOCIAL_ACCESS_TOKEN";
    public final static String OTP_CHANNEL = "com.solnevel.android.usercenter.login.activity.ActivityOtpVerification.OTP_CHANNEL";
    public final static String OTP_CONTACT_TYPE = "com.solnevel.android.usercenter.login.activity.ActivityOtpVerification.OTP_CONTACT_TYPE";
    public final static String OTP_ADDRESS = "com.solnevel.android.usercenter.login.activity.ActivityOtpVerification.OTP_ADDRESS";

    protected ConstraintLayout rootLayout;
    protected TextView titleView;
    protected TextView contactView;
    protected TextView getCodeView;
    protected TextView timerView;
    protected TextView helpView;
    protected AuthCodeInputView codeInput;

    /**
     * Each presenter serves a subset of channels; requestOtp and verifyOtp switch on channel to
     * pick one, and onDestroy cancels all four.
     */
    private RegisterPresenter signUpController;
    private PasswordPresenter passwordController;
    private VerifyPresenter tokenLoginController;
    private SocialLoginPresenter socialController;

    // data
    private int channel;
    /**
     * contactType 1 means address is a pipe-separated phone string that readIntentExtras splits
     * into regionId, countryCode and phoneNumber; 2 means address is used as an email as-is.
     */
    private int contactType;
    private String address;
    private int regionId;
    private int countryCode;
    private String phoneNumber;

    // SMS Retriever API
    private SmsReceiver smsReceiver;
    /**
     * True only between onResume and onStop; onSmsReceived drops codes that arrive while the
     * screen is not in front.
     */
    private boolean resumed;

    // resend button
    private ResendTimer countdownTimer;
    /**
     * Reused across attempts: verifyOtp overwrites the code and contact fields each time, and for
     * channels 3 and 10 this same object is handed to ActivityRecoverNewPassword after success.
     */
    private Verify verifyRequest = new Verify();
    /**
     * Set before any verify starts and cleared by both verify callbacks; inputComplete and
     * onSmsReceived return early while it is set.
     */
    private boolean verifying;

    // registration
    private RegisterRequest registerRequest;
    /**
     * Only read from the intent when channel is 2, so it stays null on every other channel.
     */
    private RegisterRequest pullNewUserRequest;

    // social
    private int socialType;
    /**
     * socialToken is read only for channel 4 and socialAccessToken only for channel 5.
     */
    private Token socialToken;
    private String socialAccessToken;

    /**
     * Event tracker built in initViews with the channel; the log calls in onCreate, initOtpFlow
     * and onClick go through it.
     */
    private OtpEventTracker presenter;

    /**
     * Result of asking for a code: success shows a short toast, a null error is ignored.
     */
    private VerifyCallback sendOtpCallback = new VerifyCallback() {
        @Override
        public void onVerifySuccess(Object result) {
            Toast.makeText(ActivityOtpVerification.this, R.string.nuc_success_send_otp, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onVerifyError(VerifyError error) {
            if (error == null) {
                return;
            }
            // Error code 1 adds a titled dialog, but showRetryError below still runs for every
            // non-null error, so both can appear.
            if (error.getErrorCode() == 1) {
                DialogHelper.showTitledMessage(ActivityOtpVerification.this, getResources().getString(R.string.nuc_alert_retry_timer));
            }
            LoginHelper.showRetryError(ActivityOtpVerification.this, error);
        }
    };

    private VerifyCallback verifyOtpCallback = new VerifyCallback() {
        @Override
        public void onVerifySuccess(Object result) {
            // Cleared first so a newly typed or received code can start another verify even if
            // routing below fails.
            verifying = false;
            hideLoading();
            // On success the digits are cleared after a 500 ms delay, whereas the error path
            // clears them at once.
            codeInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    codeInput.setInputNumber("");
                }
            }, 500);
            // Routes by channel; a channel not listed here only gets the loading hidden and the
            // input cleared.
            switch (channel) {
                case 1:
                    // When the isAuthenticated flag is set, the agency fields from the verify
                    // result are copied onto registerRequest; a null result writes nulls.
                    if (isAuthenticated) {
                        registerRequest.setAgency(result != null ? ((RegisterVerifyResult) result).getAgency() : null);
                        registerRequest.setAgencyId(result != null ? ((RegisterVerifyResult) result).getAgencyId() : null);
                        registerRequest.setAgentId(result != null ? ((RegisterVerifyResult) result).getAgentId() : null);
                    }
                    // A null result passes a null default avatar rather than failing.
                    ActivitySignUpProfile.startForRegistration(ActivityOtpVerification.this, result != null ? ((RegisterVerifyResult) result).getDefaultAvatar() : null, registerRequest);
                    break;
                case 2:
                    ActivitySignUpProfile.startForPullNewUser(ActivityOtpVerification.this, result != null ? ((RegisterVerifyResult) result).getDefaultAvatar() : null, pullNewUserRequest);
                    break;
                case 3:
                    // Channels 3 and 10 open the same screen with the same verifyRequest and
                    // differ only in the boolean argument.
                    ActivityRecoverNewPassword.start(ActivityOtpVerification.this, verifyRequest, false);
                    break;
                case 10:
                    ActivityRecoverNewPassword.start(ActivityOtpVerification.this, verifyRequest, true);
                    break;
                case 4:
                    // For channel 4 the returned Token gets the token and refresh token from
                    // socialToken, so the stored login keeps the tokens passed in by the launcher
                    // before onLoginSuccess runs.
                    LoginHelper.clearLoginAccount(ActivityOtpVerification.this);
                    ((Token) result).setToken(socialToken.getToken());
                    ((Token) result).setRefreshToken(socialToken.getRefreshToken());
                    tokenLoginController.onLoginSuccess(ActivityOtpVerification.this, (Token) result, true);
                    finishLogin();
                    break;
                case 5:
                    // Channel 5 stores the returned Token unchanged.
                    LoginHelper.clearLoginAccount(ActivityOtpVerification.this);
                    tokenLoginController.onLoginSuccess(ActivityOtpVerification.this, (Token) result, true);
                    finishLogin();
                    break;
                case 6:
                case 7:
                case 8:
                case 9:
                    // Channels 6 to 9 save the returned user into the profile store and post
                    // LinkEvent(100) on the default EventBus before finishing.
                    UserProfileManager.getInstance().saveProfile(((Token) result).getUser());
                    EventBus.getDefault().post(new LinkEvent(100));
                    finishLogin();
                    break;
            }
        }

        @Override
        public void onVerifyError(VerifyError error) {
            // Failure clears the digits at once and toggles the keyboard so the user can type
            // again.
            verifying = false;
            hideLoading();
            codeInput.setInputNumber("");
            CommonUtils.toggleKeyboard(ActivityOtpVerification.this);
            if (error == null) {
                return;
            }
            // showRetryError runs for every non-null error; codes 1 and 2 additionally show a
            // warning anchored to rootLayout with the invalid or expired text.
            LoginHelper.showRetryError(ActivityOtpVerification.this, error);
            if (error.getErrorCode() == 1) {
                LoginHelper.showWarning(
                        ActivityOtpVerification.this, rootLayout,
                        getResources().getString(R.string.nuc_error_invalid_otp));
            } else if (error.getErrorCode() == 2) {
                LoginHelper.showWarning(
                        ActivityOtpVerification.this, rootLayout,
                        getResources().getString(R.string.nuc_error_otp_expired));
            }
        }
    };

    /**
     * FLAG_ACTIVITY_FORWARD_RESULT passes any result this screen sets back to whoever started the
     * caller. An empty address is left out, so getStringExtra returns null in readIntentExtras.
     */
    public static void startWithRegisterRequest(Activity activity, int channel, int contactType, String address, RegisterRequest registerRequest) {
        Intent intent = new Intent(activity, ActivityOtpVerification.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        intent.putExtra(OTP_CHANNEL, channel);
        intent.putExtra(OTP_CONTACT_TYPE, contactType);
        if (!TextUtils.isEmpty(address)) {
            intent.putExtra(OTP_ADDRESS, address);
        }
        intent.putExtra(OTP_REGISTER_REQUEST, registerRequest);
        activity.startActivity(intent);
        LoginHelper.applyOpenTransition(activity);
    }

    /**
     * Started for a result by this caller, so no forward flag; the resultCode argument is passed
     * as the request code of startActivityForResult.
     */
    public static void startForResultWithRegisterRequest(Activity activity, int channel, int contactType, String address, RegisterRequest pullNewUserRequest, int resultCode) {
        Intent intent = new Intent(activity, ActivityOtpVerification.class);
        intent.putExtra(OTP_CHANNEL, channel);
        intent.putExtra(OTP_CONTACT_TYPE, contactType);
        if (!TextUtils.isEmpty(address)) {
            intent.putExtra(OTP_ADDRESS, address);
        }
        intent.putExtra(OTP_SIGN_UP_PULL_NEW_USER, pullNewUserRequest);
        activity.startActivityForResult(intent, resultCode);
        LoginHelper.applyOpenTransition(activity);
    }

    /**
     * Unlike the other starters, the address is put even when empty.
     */
    public static void startWithSocialToken(Activity activity, int channel, int contactType, String address, Token token) {
        Intent intent = new Intent(activity, ActivityOtpVerification.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        intent.putExtra(OTP_CHANNEL, channel);
        intent.putExtra(OTP_CONTACT_TYPE, contactType);
        intent.putExtra(OTP_VERIFY_SOCIAL_TOKEN, token);
        intent.putExtra(OTP_ADDRESS, address);
        activity.startActivity(intent);
        LoginHelper.applyOpenTransition(activity);
    }

    /**
     * socialType1 is stored under OTP_VERIFY_SOCIAL_TYPE; when that extra is absent
     * readIntentExtras defaults it to 1.
     */
    public static void startWithSocialAccessToken(Activity activity, int channel, int socialType1, int contactType, String address, String accessToken) {
        Intent intent = new Intent(activity, ActivityOtpVerification.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        intent.putExtra(OTP_CHANNEL, channel);
        intent.putExtra(OTP_VERIFY_SOCIAL_TYPE, socialType1);
        intent.putExtra(OTP_CONTACT_TYPE, contactType);
        intent.putExtra(OTP_VERIFY_SOCIAL_ACCESS_TOKEN, accessToken);
        intent.putExtra(OTP_ADDRESS, address);
        activity.startActivity(intent);
        LoginHelper.applyOpenTransition(activity);
    }

    public static void start(Activity activity, int channel, int contactType, String address) {
        Intent intent = new Intent(activity, ActivityOtpVerification.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        intent.putExtra(OTP_CHANNEL, channel);
        intent.putExtra(OTP_CONTACT_TYPE, contactType);
        if (!TextUtils.isEmpty(address)) {
            intent.putExtra(OTP_ADDRESS, address);
        }
        activity.startActivity(intent);
        LoginHelper.applyOpenTransition(activity);
    }

    /**
     * Same as start but without the forward flag, returning a result to the caller under the given
     * request code.
     */
    public static void startForResult(Activity activity, int channel, int contactType, String address, int resultCode) {
        Intent intent = new Intent(activity, ActivityOtpVerification.class);
        intent.putExtra(OTP_CHANNEL, channel);
        intent.putExtra(OTP_CONTACT_TYPE, contactType);
        if (!TextUtils.isEmpty(address)) {
            intent.putExtra(OTP_ADDRESS, address);
        }
        activity.startActivityForResult(intent, resultCode);
        LoginHelper.applyOpenTransition(activity);
    }

    /**
     * Order matters: extras feed views, views and presenters must exist before the first request,
     * and the SMS receiver later writes into codeInput.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nuc_activity_login_common);
        readIntentExtras();
        initViews();
        initControllers();
        initOtpFlow();
        startSmsRetriever();
        // tracking
        presenter.logOtpShown();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The keyboard is toggled on each resume, and resumed is set so SMS codes are accepted
        // from now on.
        CommonUtils.toggleKeyboard(this);
        resumed = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hiding the keyboard on stop and clearing resumed makes onSmsReceived ignore codes while
        // hidden.
        CommonUtils.hideKeyboard(this);
        resumed = false;
    }

    @Override
    public void finish() {
        // The keyboard is hidden before super.finish, and the back transition is applied after it.
        CommonUtils.hideKeyboard(this);
        super.finish();
        LoginHelper.applyBackTransition(this);
    }

    @Override
    protected void onDestroy() {
        // Null checks cover a destroy before onCreate created the presenters.
        super.onDestroy();
        // cancel requests if still in progress.
        if (signUpController != null) {
            signUpController.cancelVerify();
        }
        if (passwordController != null) {
            passwordController.cancelVerify();
        }
        if (tokenLoginController != null) {
            tokenLoginController.cancelVerify();
        }
        if (socialController != null) {
            socialController.cancelVerify();
        }
        // smsReceiver stays null for email contacts or when the retriever did not start; it is
        // reset after unregistering so it is not unregistered twice.
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 matches the value passed to showCallDialog in onClick. A granted
        // permission places the call directly with ACTION_CALL; a denied one opens the dialer with
        // ACTION_DIAL for the fixed help number.
        if (requestCode == 1 && grantResults.length > 0) {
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

    /**
     * Reads all launch parameters. For a phone contact, e.g. address "12|65|x|81234567" gives
     * regionId 12, countryCode 65 and phoneNumber "81234567", with index 2 not used; the first two
     * parts must be decimal integers or Integer.valueOf throws.
     */
    private void readIntentExtras() {
        channel = getIntent().getIntExtra(OTP_CHANNEL, 0);
        contactType = getIntent().getIntExtra(OTP_CONTACT_TYPE, 0);
        address = getIntent().getStringExtra(OTP_ADDRESS);
        if (contactType == 1) {
            String[] addresses = address.split("\\|");
            regionId = Integer.valueOf(addresses[0]);
            countryCode = Integer.valueOf(addresses[1]);
            phoneNumber = addresses[3];
        }
        // Defaults to 1 when no social type was passed.
        socialType = getIntent().getIntExtra(OTP_VERIFY_SOCIAL_TYPE, 1);
        // Read for every channel; it is null unless startWithRegisterRequest supplied it.
        registerRequest = (RegisterRequest) getIntent().getSerializableExtra(OTP_REGISTER_REQUEST);
        if (channel == 2) {
            pullNewUserRequest = (RegisterRequest) getIntent().getSerializableExtra(OTP_SIGN_UP_PULL_NEW_USER);
        }
        if (channel == 4) {
            socialToken = (Token) getIntent().getSerializableExtra(OTP_VERIFY_SOCIAL_TOKEN);
        }
        if (channel == 5) {
            socialAccessToken = getIntent().getStringExtra(OTP_VERIFY_SOCIAL_ACCESS_TOKEN);
        }
    }

    private void initViews() {
        // Created before setTitle and the listeners so it already knows the channel when the first
        // events are logged.
        presenter = new OtpEventTracker(channel);
        rootLayout = findViewById(R.id.root_layout);
        // Touching the background hides the keyboard; returning false lets the touch continue to
        // other handlers.
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CommonUtils.hideKeyboard(ActivityOtpVerification.this);
                return false;
            }
        });
        titleView = findViewById(R.id.nuc_login_common_title);
        setTitle();

        // Inflated with no parent; setupViewSwitcher below is what places it on screen.
        View otpView = getLayoutInflater().inflate(R.layout.nuc_view_login_otp, null, false);
        contactView = LoginHelper.findOtpAddressText(otpView);
        if (contactType == 1) {
            // A phone contact shows as "+" countryCode, a space, then the number, e.g. "+65
            // 81234567".
            contactView.setText("+" + countryCode + " " + phoneNumber);
        } else if (contactType == 2) {
            contactView.setText(address);
        }
        getCodeView = otpView.findViewById(R.id.otp_get_code);
        getCodeView.setOnClickListener(this);
        timerView = otpView.findViewById(R.id.otp_timer);
        helpView = LoginHelper.findOtpRightText(otpView);
        helpView.setOnClickListener(this);
        codeInput = otpView.findViewById(R.id.otp_input_view);
        // Fires when all digits are entered; the verifying flag stops a second submit while a
        // verify or an SMS auto-submit is pending.
        codeInput.setInputCompleteListener(new AuthCodeInputView.OnInputCompleteListener() {
            @Override
            public void inputComplete(String code) {
                if (verifying) {
                    return;
                }
                verifying = true;
                verifyOtp(code);
            }
        });

        // An empty View fills the switcher's second slot.
        LoginHelper.setupViewSwitcher(this, otpView, new View(this), R.id.nuc_login_common_view_switcher);
        countdownTimer = new ResendTimer(this, timerView, getCodeView);
        // Focus is requested 500 ms later.
        codeInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                codeInput.requestFocus();
            }
        }, 500);
        listenKeyboardVisibility();
    }

    private void initControllers() {
        signUpController = new RegisterPresenter();
        passwordController = new PasswordPresenter();
        tokenLoginController = new VerifyPresenter();
        socialController = new SocialLoginPresenter();
    }

    /**
     * Email contacts skip SMS retrieval; the receiver is registered only when the Play services
     * task succeeds, and nothing is done on failure.
     */
    private void startSmsRetriever() {
        if (contactType == 2) {
            return;
        }
        SmsRetriever.getClient(this).startSmsRetriever().addOnSuccessListener(v -> registerSmsReceiver(v));
    }

    private void registerSmsReceiver(Void v) {
        smsReceiver = new SmsReceiver();
        smsReceiver.setOnSmsReceivedListener(otp -> onSmsReceived(otp));
        IntentFilter filter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
        // Highest priority so this receiver sees SMS_RETRIEVED_ACTION before lower-priority
        // receivers.
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(smsReceiver, filter);
    }

    /**
     * A null or empty code, a pending verify or a screen that is not resumed makes the received
     * code be dropped.
     */
    private void onSmsReceived(String otp) {
        if (otp == null || otp.isEmpty() || verifying) {
            return;
        }
        if (!resumed) {
            return;
        }

        verifying = true; // indicate do not verify by keyboard event
        // show on ui
        codeInput.setInputNumber("");
        codeInput.setInputNumber(otp);
        // Submitted 500 ms later so the code is seen in the boxes; autoSubmitOtp does not recheck
        // verifying, which was already set above.
        codeInput.postDelayed(() -> autoSubmitOtp(otp), 500);
    }

    private void autoSubmitOtp(String otp) {
        verifyOtp(otp);
    }

    /**
     * Logs the send event, starts the resend countdown and then asks for the first code.
     */
    private void initOtpFlow() {
        presenter.logOtpSendOtp();
        countdownTimer = new ResendTimer(this, timerView, getCodeView);
        countdownTimer.start();
        requestOtp();
    }

    private boolean keyboardVisible;

    // keyboard listener
    public void listenKeyboardVisibility() {
        // Measures the gap between the root view height and the content view height on each layout
        // pass.
        final View parentView = getWindow().getDecorView().findViewById(android.R.id.content);
        ViewTreeObserver viewTreeObserver = parentView.getViewTreeObserver();
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // A gap above 100 px counts as the keyboard being shown, e.g. 2000 - 1200 = 800
                // marks it visible; when the gap drops back to 100 or less after being visible,
                // codeInput.setState(0) runs once and the flag resets.
                int keypadHeight = parentView.getRootView().getHeight() - parentView.getHeight();
                if (keypadHeight > 100) {
                    keyboardVisible = true;
                } else if (keyboardVisible) {
                    codeInput.setState(0);
                    keyboardVisible = false;
                }
            }
        };
        viewTreeObserver.addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void onClick(View v) {
        // Resend logs the event, asks for a new code and restarts the countdown.
        if (v.getId() == R.id.otp_get_code) {
            presenter.logOtpResend();
            requestOtp();
            countdownTimer.start();
        } else if (v.getId() == R.id.otp_option_right_text) {
            presenter.logOtpFeedback();
            CommonUtils.hideKeyboard(this);
            // When the isAuthenticated flag is set, a call dialog is shown with request code 1,
            // which onRequestPermissionsResult handles; otherwise the feedback deep link is opened
            // with "login".
            if (isAuthenticated) {
                CommonUtils.showCallDialog(this, getString(R.string.nuc_agent_help, "+65 60000000"), null, "+65 60000000", 1, null);
            } else {
                DeepLinkNavigator.openFeedback(this, "login");
            }
        }
    }

    /**
     * Channels 3, 9 and 10 shrink the title to 30 dip unless the locale is Chinese. Channels 4 and
     * 5 pick the text by contactType and leave it unset for any other type.
     */
    private void setTitle() {
        switch (channel) {
            case 1:
            case 2:
                titleView.setText(getResources().getString(R.string.nuc_sign_up));
                break;
            case 3:
                titleView.setText(getResources().getString(R.string.nuc_recover_password));
                if (!LocaleUtils.isChineseLanguage(ActivityOtpVerification.this)) {
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
                }
                break;
            case 4:
            case 5:
                if (contactType == 1) {
                    titleView.setText(getResources().getString(R.string.nuc_login_title_verify_phone));
                } else if (contactType == 2) {
                    titleView.setText(getResources().getString(R.string.nuc_verify_email));
                }
                break;
            case 6:
                titleView.setText(getResources().getString(R.string.nuc_login_title_verify_phone));
                break;
            case 7:
                titleView.setText(getResources().getString(R.string.nuc_verify_email));
                break;
            case 8:
                titleView.setText(getResources().getString(R.string.nuc_login_title_change_phone));
                break;
            case 9:
                titleView.setText(getResources().getString(R.string.nuc_change_email));
                if (!LocaleUtils.isChineseLanguage(ActivityOtpVerification.this)) {
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
                }
                break;
            case 10:
                titleView.setText(getResources().getString(R.string.nuc_change_password));
                if (!LocaleUtils.isChineseLanguage(ActivityOtpVerification.this)) {
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
                }
                break;
        }
    }

    /**
     * Builds a fresh Verify each time rather than reusing verifyRequest, and fills only the phone
     * or the email fields according to contactType.
     */
    private void requestOtp() {
        CommonUtils.toggleKeyboard(this);
        Verify verify = new Verify();
        if (contactType == 1) {
            verify.setContactType(1);
            verify.setCountryCodeId(regionId);
            verify.setPhone(phoneNumber);
        } else if (contactType == 2) {
            verify.setContactType(2);
            verify.setEmail(address);
        }
        switch (channel) {
            case 1:
                signUpController.sendRegisterVerifyCode(verify, sendOtpCallback);
                break;
            case 2:
                // Channel 2 also sends the register source taken from pullNewUserRequest.
                verify.setRegisterSource(pullNewUserRequest.getRegisterSource());
                signUpController.sendRegisterVerifyCode(verify, sendOtpCallback);
                break;
            case 3:
            case 10:
                passwordController.sendPasswordVerifyCode(verify, sendOtpCallback);
                break;
            case 4:
                // Channel 4 sends the token string from socialToken along with the contact
                // details.
                tokenLoginController.sendAuthVerifyCode(socialToken.getToken(), verify, sendOtpCallback);
                break;
            case 5:
                socialController.sendSocialVerifyCode(verify, sendOtpCallback);
                break;
            case 6:
            case 7:
            case 8:
            case 9:
                tokenLoginController.sendVerifyCode(verify, sendOtpCallback);
                break;
        }
    }

    /**
     * Shows loading and hides the keyboard, then fills the shared verifyRequest with the code and
     * contact fields before dispatching by channel; a channel outside 1 to 10 leaves the loading
     * shown with no request sent.
     */
    private void verifyOtp(String otp) {
        showLoading();
        CommonUtils.hideKeyboard(this);
        verifyRequest.setVerifyCode(otp);
        if (contactType == 1) {
            verifyRequest.setCountryCodeId(regionId);
            verifyRequest.setPhone(phoneNumber);
            verifyRequest.setContactType(1);
        } else if (contactType == 2) {
            verifyRequest.setEmail(address);
            verifyRequest.setContactType(2);
        }
        switch (channel) {
            case 1:
                // The code is also stored on registerRequest, which the success callback later
                // hands to the profile screen.
                registerRequest.setVerifyCode(otp);
                signUpController.verifyRegistration(verifyRequest, verifyOtpCallback);
                break;
            case 2:
                pullNewUserRequest.setVerifyCode(otp);
                verifyRequest.setRegisterSource(pullNewUserRequest.getRegisterSource());
                signUpController.verifyRegistration(verifyRequest, verifyOtpCallback);
                break;
            case 3:
            case 10:
                passwordController.verifyPassword(verifyRequest, verifyOtpCallback);
                break;
            case 4:
                socialController.socialVerify(socialToken.getToken(), verifyRequest, verifyOtpCallback);
                break;
            case 5:
                // Channel 5 registers instead of verifying: the request combines the access token
                // and social type from the intent with the code and the contact fields just
                // written into verifyRequest.
                SocialRegisterRequest request = new SocialRegisterRequest();
                request.setToken(socialAccessToken);
                request.setSocialType(socialType);
                request.setVerifyCode(otp);
                request.setCountryCodeId(verifyRequest.getCountryCodeId());
                request.setPhone(verifyRequest.getPhone());
                request.setContactType(verifyRequest.getContactType());
                request.setEmail(verifyRequest.getEmail());
                socialController.socialRegister(request, verifyOtpCallback);
                break;
            case 6:
            case 7:
            case 8:
            case 9:
                tokenLoginController.verify(verifyRequest, verifyOtpCallback);
                break;
        }
    }
}
