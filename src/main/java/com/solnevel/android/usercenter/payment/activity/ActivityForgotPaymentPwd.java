/*
 * Asks for a one-time code sent by SMS, checks it with the payment API, and on success opens the
 * set-password screen with that code and finishes this one. Tapping the send button starts the SMS
 * retriever and the resend countdown and requests a code. The code then arrives either by typing
 * into the input view or through the SMS receiver, which is registered once the retriever task
 * succeeds. Both paths go through the shared verifying flag, so only one verification request is
 * pending at a time. A global layout listener keeps the manual-authentication link above the soft
 * keyboard, and a PaymentPwdEvent with event 3 also finishes the screen.
 */
package com.solnevel.android.usercenter.payment.activity;

import android.content.Context;
import com.solnevel.imagegallery.util.DisplayUtil;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.Task;
import com.solnevel.android.restfulapi.common.model.User;
import com.solnevel.android.restfulapi.payment.api.PaymentApiRx;
import com.solnevel.android.restfulapi.payment.model.ErrorCode;
import com.solnevel.android.restfulapi.payment.model.PaymentPwd;
import com.solnevel.android.restfulapi.payment.model.PaymentPwdEvent;
import com.solnevel.android.uikit.AuthCodeInputView;
import com.solnevel.android.uikit.DialogHelper;
import com.solnevel.android.uikit.toolbar.Toolbar;
import com.solnevel.android.usercenter.R;
import com.solnevel.android.usercenter.login.ui.ResendTimer;
import com.solnevel.android.usercenter.login.ui.SmsReceiver;
import com.solnevel.android.inbox.util.JsonUtils;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.living.base.utils.CommonUtils;
import com.solnevel.living.base.view.BaseActivity;
import com.solnevel.living.session.UserProfileManager;

import java.io.IOException;
import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import retrofit2.Response;

public class ActivityForgotPaymentPwd extends BaseActivity implements View.OnClickListener {
    Toolbar toolbar;
    private TextView sendCodeButton;
    private TextView manualAuthText;
    private TextView forgotPhoneText;
    private AuthCodeInputView otpInputView;
    private TextView otpTimerText;
    private SmsReceiver smsReceiver;

    private ResendTimer countDown;
    /**
     * True between onResume and onStop. SMS codes that arrive while it is false are dropped rather
     * than submitted.
     */
    private boolean resumed;
    /**
     * Set before a verification request is sent and cleared when its response or error arrives.
     * While it is set, further typed or SMS codes are dropped.
     */
    private boolean verifying;
    private ConstraintLayout rootLayout;
    /**
     * The last height applied to the link's margin. It starts at 0, and adjustForKeyboard compares
     * against it to stop re-laying out.
     */
    public int keyboardHeight = 0;
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = null;
    /**
     * Sends no extras. The phone number is read from the current user profile in fillPhoneNumber.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, ActivityForgotPaymentPwd.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so event 3 can finish the screen at any
        // point in its lifetime, even while it is stopped.
        EventBus.getDefault().register(this);
        setContentView(R.layout.nuc_activity_forgot_payment_pwd);
        sendCodeButton = (TextView) findViewById(R.id.otp_get_code);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        manualAuthText = (TextView) findViewById(R.id.manual_auth_tv);
        forgotPhoneText = (TextView) findViewById(R.id.forgot_phone_number);
        otpInputView = (AuthCodeInputView) findViewById(R.id.otp_input_view);
        otpTimerText = (TextView) findViewById(R.id.otp_timer);
        rootLayout = (ConstraintLayout) findViewById(R.id.root_layout);
        // Needs forgotPhoneText to have been found above.
        fillPhoneNumber();
        sendCodeButton.setOnClickListener(this);
        manualAuthText.setOnClickListener(this);
        otpInputView.setInputCompleteListener(code -> onInputComplete(code));
        // Runs after a 500 ms delay through the input view's handler, after onCreate has returned.
        otpInputView.postDelayed(() -> focusInput(), 500L);
        // Repositions manualAuthText for the keyboard.
        addKeyboardLayoutListener();
    }

    /**
     * Typed codes and SMS codes both set verifying before calling verifyOtp. A completion that
     * arrives while a request is pending is dropped.
     */
    private void onInputComplete(String code) {
        if (this.verifying) {
            return;
        }

        this.verifying = true;
        verifyOtp(code);
    }

    private void focusInput() {
        otpInputView.requestFocus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonUtils.toggleKeyboard(this);
        this.resumed = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        CommonUtils.hideKeyboard(this);

        this.resumed = false;
    }

    @Override
    public void finish() {
        super.finish();
        CommonUtils.hideKeyboard(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is only registered after the retriever task succeeds, so it can still be
        // null here.
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Hides the keyboard before opening the manual authentication screen. This screen stays
        // open.
        if (id == R.id.manual_auth_tv) {
            CommonUtils.hideKeyboard(this);
            ActivityManualAuthentication.start(this);
        } else if (id == R.id.otp_get_code) {
            // Each tap restarts the retriever and the countdown and sends a new code request.
            startSmsRetriever();
            startCountdown();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaymentPwdChagned(PaymentPwdEvent paymentPwdEvent) {
        // Other event values are ignored.
        if (paymentPwdEvent.getEvent() == 3) {
            finish();
        }
    }

    /**
     * The receiver is registered only in the task's success listener. If the task fails, no
     * receiver is registered and the code must be typed.
     */
    private void startSmsRetriever() {
        SmsRetrieverClient smsClient = SmsRetriever.getClient(this);
        Task<Void> task = smsClient.startSmsRetriever();
        task.addOnSuccessListener(aVoid -> registerSmsReceiver(aVoid));
    }

    private void registerSmsReceiver(Void aVoid) {
        // Removes any receiver from an earlier tap, so repeated sends keep only one registered.
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
        }
        smsReceiver = new SmsReceiver();
        smsReceiver.setOnSmsReceivedListener(code -> onSmsCodeReceived(code));

        IntentFilter filter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(smsReceiver, filter);
    }

    /**
     * An empty code, a pending verification or a stopped screen drops the code without setting
     * verifying.
     */
    private void onSmsCodeReceived(final String code) {
        if (TextUtils.isEmpty(code) || verifying) {
            return;
        }

        if (!resumed) {
            return;
        }

        // Set before the input is filled. If filling it fires the input-complete listener,
        // onInputComplete returns early and only the delayed call below verifies.
        verifying = true;

        // Clearing first and then setting the code replaces any partly typed digits.
        otpInputView.setInputNumber("");
        otpInputView.setInputNumber(code);
        otpInputView.postDelayed(() -> verifyOtpDelayed(code), 500L);

    }

    private void verifyOtpDelayed(String code) {
        verifyOtp(code);
    }

    private void fillPhoneNumber() {
        User user = UserProfileManager.getInstance().getProfile();
        // Stops at the first contact of type 1. With no such contact, the text view keeps its text
        // from the layout.
        for(User.VerifyContact contact : user.getVerifyContacts()) {
            if(contact.getContactType() == 1) {
                forgotPhoneText.setText(contact.getPhone());
                break;
            }
        }

    }

    /**
     * The timer is created on the first tap and reused afterwards. The send response and error
     * handlers call reset on it, which relies on it existing before sendVerifyCode runs.
     */
    private void startCountdown() {
        if (this.countDown == null) {
            this.countDown = new ResendTimer(this, otpTimerText, sendCodeButton);
        }
        this.countDown.start();
        sendVerifyCode();
    }

    private void sendVerifyCode() {
        // The request runs on the io scheduler and its result is handled on the main thread. The
        // subscription is handed to BaseActivity's unSubscribeOnDestroy.
        unSubscribeOnDestroy(ApiClient.create(PaymentApiRx.class)
                .sendVerifyCode()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> handleSendCodeResponse(response),
                        error -> handleSendCodeError(error))
        );
    }

    /**
     * Only 400 with error code 1 and 403 with error code 2 show a snackbar and reset the timer.
     * Other bodies for 400 or 403 return silently. Any other unsuccessful response, including one
     * whose body can't be read, resets the timer and shows an error; only a success shows the toast.
     */
    private void handleSendCodeResponse(Response response) {
        // For example, a 400 whose error code is 5 returns with no message, and the countdown
        // keeps running.
        if (response.code() == 400) {
            try {
                ErrorCode errorCode = JsonUtils.fromJson(response.errorBody().string(), ErrorCode.class);
                if (errorCode.getErrorCode() == 1) {
                    CommonUtils.showSnackbar(this, otpInputView, R.drawable.nb_warning_toast,
                            getString(R.string.nuc_payment_pwd_error_max),
                            2);
                    countDown.reset();
                }
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (response.code() == 403) {
            try {
                ErrorCode errorCode = JsonUtils.fromJson(response.errorBody().string(), ErrorCode.class);
                if (errorCode.getErrorCode() == 2) {
                    CommonUtils.showSnackbar(this, otpInputView, R.drawable.nb_warning_toast,
                            getString(R.string.nuc_payment_pwd_error_no_phone),
                            2);
                    countDown.reset();
                }
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (!response.isSuccessful()) {
            countDown.reset();
            DialogHelper.toastNetworkError(this);
            return;
        }
        Toast.makeText(this, R.string.nuc_success_send_otp, Toast.LENGTH_SHORT).show();
    }

    private void handleSendCodeError(Throwable error) {
        countDown.reset();
        error.printStackTrace();
        DialogHelper.toastNetworkError(this);
    }

    /**
     * Shows a transparent loading view, which both handlers dismiss. It hides the keyboard and
     * sends the code wrapped in a PaymentPwd body.
     */
    private void verifyOtp(final String code) {
        showTransparentLoading();
        CommonUtils.hideKeyboard(this);
        PaymentPwd paymentPwd = new PaymentPwd();
        paymentPwd.setVerifyCode(code);
        unSubscribeOnDestroy(ApiClient.create(PaymentApiRx.class)
                .verifyOtpCode(paymentPwd)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> handleVerifyResponse(code, response),
                        error -> handleVerifyError(error))
        );
    }

    private void handleVerifyResponse(String code, Response response) {
        // Cleared first on every outcome, so another typed or SMS code can be verified afterwards.
        verifying = false;
        dismissLoadings();

        // For 400 the input is cleared for retyping, and a snackbar appears only for error code 1.
        // Any other unsuccessful response, including a 400 whose body fails to parse, clears the
        // input and shows an error. Only a successful response moves on to the set-password
        // screen with this code.
        if (response.code() == 400) {
            try {
                ErrorCode errorCode = JsonUtils.fromJson(response.errorBody().string(), ErrorCode.class);
                if (errorCode.getErrorCode() == 1) {
                    CommonUtils.showSnackbar(this, otpInputView, R.drawable.nb_warning_toast,
                            getString(R.string.nuc_payment_pwd_error_verify),
                            2);

                }
                otpInputView.setInputNumber("");
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (!response.isSuccessful()) {
            otpInputView.setInputNumber("");
            DialogHelper.toastNetworkError(this);
            return;
        }
        // 跳转到密码设置
        ActivitySetPaymentPwd.startWithVerifyCode(this, 4, code, false);
        finish();

    }

    /**
     * A transport error clears verifying and the loading view but leaves the entered code in
     * place, unlike an unsuccessful response.
     */
    private void handleVerifyError(Throwable error) {
        verifying = false;
        dismissLoadings();
        error.printStackTrace();
        DialogHelper.toastNetworkError(this);
    }

    /**
     * adjustForKeyboard runs after every layout pass of the root layout's view tree.
     */
    public void addKeyboardLayoutListener() {
        this.layoutListener = () -> adjustForKeyboard();
        this.rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
    }

    /**
     * Subtracts the visible window height and the status bar height from the root layout height.
     * The result plus the dpToPx value for 16 becomes manualAuthText's bottom margin (anchor 4 is
     * ConstraintSet.BOTTOM).
     */
    private void adjustForKeyboard() {
        Rect r = new Rect();
        rootLayout.getWindowVisibleDisplayFrame(r);
        int rootViewHeight = rootLayout.getHeight(); //获取根视图的高度

        int heightDifference = rootViewHeight - (r.bottom - r.top);//窗口可视高度和根视图高度的差值
        int statusBarHeight = 0;

        // Reads the platform's internal status_bar_height dimension by reflection. If any step
        // throws, the status bar height stays 0 and the whole difference is used.
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Example: root height 1920 and visible frame 1020 give a difference of 900. Minus a 63 px
        // status bar, that leaves 837 px. The result can be zero or negative when no keyboard is
        // shown.
        // Applying the margin lays the screen out again, which calls this again: it stops once
        // the height is the one applied.
        if (heightDifference - statusBarHeight == keyboardHeight) {
            return;
        }
        keyboardHeight = heightDifference - statusBarHeight;

        ConstraintSet constraintSet = new ConstraintSet();
        // Copies rootLayout's current constraints, so applying the set changes only this margin.
        constraintSet.clone(rootLayout);
        constraintSet.setMargin(manualAuthText.getId(), 4, keyboardHeight + DisplayUtil.dpToPx(this, 16.0F));

        constraintSet.applyTo(rootLayout);
    }
}
