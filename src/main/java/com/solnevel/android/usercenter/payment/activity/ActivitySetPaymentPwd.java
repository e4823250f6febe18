/*
 * Runs the payment PIN flow as a series of pages in a ViewFlipper, with one shared NumberKeyboard
 * that types into whichever page is showing. Types 2 and 3 start on a page that checks the current
 * PIN with the server. Type 3 then saves that PIN locally and closes, while type 2 moves on to the
 * new-PIN page. Every type has a new-PIN page and a confirm page. A match on the confirm page
 * calls submitPassword, which uses setType to choose between set (1), change (2) or
 * reset-with-code (4), and reports results through PaymentPwdEvent. Deep-link entries first check
 * a one-time code, logging in first through EventBus channel 401 when needed.
 */
package com.solnevel.android.usercenter.payment.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.solnevel.android.restfulapi.common.model.LoginEvent;
import com.solnevel.android.restfulapi.common.model.User;
import com.solnevel.android.restfulapi.payment.api.PaymentApiRx;
import com.solnevel.android.restfulapi.payment.model.ErrorCode;
import com.solnevel.android.restfulapi.payment.model.PaymentPwd;
import com.solnevel.android.restfulapi.payment.model.PaymentPwdEvent;
import com.solnevel.android.uikit.DialogHelper;
import com.solnevel.android.uikit.NumberKeyboard;
import com.solnevel.android.uikit.PasswordInputView;
import com.solnevel.android.usercenter.R;
import com.solnevel.android.inbox.util.JsonUtils;
import com.solnevel.android.usercenter.login.ui.LoginHelper;
import com.solnevel.living.account.UserSession;
import com.solnevel.living.base.biometric.BiometricAuth;
import com.solnevel.living.base.biometric.PaymentPasswordStore;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.living.base.utils.CommonUtils;
import com.solnevel.living.base.utils.DeepLinkNavigator;
import com.solnevel.living.base.view.BaseActivity;
import com.solnevel.living.session.UserProfileManager;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Every page is inflated from the same layout, so each one has its own PasswordInputView with the
 * same id. Those inputs are kept in separate fields and told apart by the page that is current.
 */
public class ActivitySetPaymentPwd extends BaseActivity {
    /**
     * Holds the flow type. onCreate falls back to 1 (create) when it is missing.
     */
    private static final String EXTRA_SET_TYPE =
            "com.solnevel.android.usercenter.payment.activity.ActivitySetPaymentPwd.EXTRA_SET_TYPE";
    /**
     * Holds the one-time code. verifyOtp sends it, and the type 4 reset submit sends it again.
     */
    private static final String EXTRA_VERIFY_CODE =
            "com.solnevel.android.usercenter.payment.activity.ActivitySetPaymentPwd.EXTRA_VERIFY_CODE";
    /**
     * Holds the deep-link flag. When true, onCreate checks the one-time code before any PIN entry.
     */
    private static final String EXTRA_IS_FROM_SCHEME =
            "com.solnevel.android.usercenter.payment.activity.ActivitySetPaymentPwd.EXTRA_IS_FROM_SCHEME";

    /**
     * Holds the PIN typed on the verify page. Type 2 submits it again as the old PIN.
     */
    private String firstPassword;
    /**
     * Set when the new-PIN page completes, and compared against the confirm entry.
     */
    private String newPassword;
    /**
     * Written only by checkConfirmPassword. Every submit branch sends it as the new PIN, so it
     * must be set before submitPassword runs.
     */
    private String confirmPassword;

    /**
     * 1 creates a PIN, 2 changes it, 3 saves a verified PIN for biometric use, and 4 resets it
     * with a code. Any other value acts as 1 when building pages, but submitPassword ignores it.
     */
    private int setType;
    private boolean isFromScheme;

    private View setPwdView;
    private PasswordInputView setPwdInput;
    private View newPwdView;
    private PasswordInputView newPwdInput;
    private TextView wrongPwdReminder;
    private View confirmView;
    private PasswordInputView confirmPwdInput;
    private ViewFlipper viewFlipper;
    private NumberKeyboard numberKeyboard;

    /**
     * Launches the flow without a code, so types 1, 2 and 3 work from here. The enter transition
     * is applied only when the caller is an Activity, since a plain Context has none.
     */
    public static void start(Context context, int setType) {
        Intent intent = new Intent(context, ActivitySetPaymentPwd.class);
        intent.putExtra(EXTRA_SET_TYPE, setType);
        context.startActivity(intent);
        if (context instanceof Activity) {
            LoginHelper.applyEnterTransition((Activity) context);
        }
    }

    /**
     * Launches the flow with a one-time code and the deep-link flag. Type 4 needs this entry
     * point, because its submit reads the code back from the intent.
     */
    public static void startWithVerifyCode(Context context, int setType, String verifyCode, boolean isFromScheme) {
        Intent intent = new Intent(context, ActivitySetPaymentPwd.class);
        intent.putExtra(EXTRA_SET_TYPE, setType);
        intent.putExtra(EXTRA_VERIFY_CODE, verifyCode);
        intent.putExtra(EXTRA_IS_FROM_SCHEME, isFromScheme);
        context.startActivity(intent);
        if (context instanceof Activity) {
            LoginHelper.applyEnterTransition((Activity) context);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nuc_activity_set_payment_pwd);
        // Registration happens before the deep-link check further down, so a LoginEvent that
        // arrives after the login screen returns is delivered to onLoginEvent.
        EventBus.getDefault().register(this);

        // setType has to be read before initSetView runs, because that method picks the verify
        // page's title from it.
        setType = getIntent().getIntExtra(EXTRA_SET_TYPE, 1);
        numberKeyboard = (NumberKeyboard) findViewById(R.id.number_keyboard);

        initSetView();
        initNewView();
        initConfirmView();

        // Pages are shown in the order they are added. showNext and showPrevious in the callbacks
        // rely on this order: verify, then new, then confirm.
        viewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
        viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.nuc_slide_in));
        viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.nuc_slide_out));

        // Only types 2 and 3 add the verify page. For types 1 and 4 the new-PIN page is the first
        // one shown.
        switch (setType) {
            case 2:
                // 修改支付密码：先验证旧支付密码，然后设置新密码
                viewFlipper.addView(setPwdView);
                break;
            case 3:
                // 设置生物识别支付密码：先验证旧支付密码，然后保存支付密码
                viewFlipper.addView(setPwdView);
                break;
            case 4:
                // 忘记/重置支付密码
            case 1:
            default:
                // 创建新支付密码
                break;
        }

        // These two pages are added for every type, including type 3, which finishes before it
        // reaches them.
        viewFlipper.addView(newPwdView);
        viewFlipper.addView(confirmView);

        // Each key press goes to the input on the current page. A view that matches none of the
        // three pages ignores the key.
        numberKeyboard.setOnInputListener(new NumberKeyboard.OnInputListener() {
            @Override
            public void onInput(String str) {
                if (viewFlipper.getCurrentView() == setPwdView) {
                    setPwdInput.appendDigit(str);
                } else if (viewFlipper.getCurrentView() == newPwdView) {
                    newPwdInput.appendDigit(str);
                } else if (viewFlipper.getCurrentView() == confirmView) {
                    confirmPwdInput.appendDigit(str);
                }
            }

            @Override
            public void onDelete() {
                if (viewFlipper.getCurrentView() == setPwdView) {
                    setPwdInput.deleteLastDigit();
                } else if (viewFlipper.getCurrentView() == newPwdView) {
                    newPwdInput.deleteLastDigit();
                } else if (viewFlipper.getCurrentView() == confirmView) {
                    confirmPwdInput.deleteLastDigit();
                }
            }
        });

        // The flag is read after the pages are built, so the loading shown by verifyOtp covers a
        // screen that is already laid out.
        isFromScheme = getIntent().getBooleanExtra(EXTRA_IS_FROM_SCHEME, false);
        if (isFromScheme) {
            // A user who is logged out is sent to login with channel 401. The one-time code is
            // checked only after onLoginEvent sees that channel come back.
            if (!UserSession.getInstance().isLoggedIn()) {
                DeepLinkNavigator.openLoginWithChannel(this, 401);
            } else {
                verifyOtp();
            }
        }
    }

    /**
     * The close transition is added here, so it runs after every finish call, including the ones
     * in network callbacks and dialogs.
     */
    @Override
    public void finish() {
        super.finish();
        LoginHelper.applyCloseTransition(this);
    }

    /**
     * Unregisters the subscriber, which pairs with the register call in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent event) {
        // Only logins started from this screen's deep-link path use channel 401. Logins on other
        // channels are ignored here.
        if (event.getChannel() == 401) {
            verifyOtp();
        }
    }

    /**
     * Builds the page that checks the current PIN. Types 2 and 3 set their own title and subtitle,
     * while the other types keep the layout's default text, because this page is not added for
     * them.
     */
    private void initSetView() {
        setPwdView = getLayoutInflater().inflate(R.layout.nuc_view_set_payment_pwd, null, false);

        TextView pwdTitle = (TextView) setPwdView.findViewById(R.id.set_payment_pwd_title);
        TextView pwdSubtitle = (TextView) setPwdView.findViewById(R.id.set_payment_pwd_subtitle);
        switch (setType) {
            case 2:
                pwdTitle.setText(getString(R.string.nuc_payment_pwd_reset_title));
                pwdSubtitle.setText(getString(R.string.nuc_payment_pwd_reset_subtitle));
                break;
            case 3:
                pwdTitle.setText(getString(R.string.nuc_payment_pwd_biometric_title));
                pwdSubtitle.setText(getString(R.string.nuc_payment_pwd_biometric_subtitle));
                break;
            case 1:
            case 4:
            default:
                break;
        }

        setPwdInput = (PasswordInputView) setPwdView.findViewById(R.id.password_input_view);
        // When the PIN is complete it is kept in firstPassword, a loading is shown, and the PIN is
        // sent to the server. verifyPassword dismisses the loading in each of its callbacks.
        setPwdInput.setOnCompleteListener(new PasswordInputView.OnCompleteListener() {
            @Override
            public void onComplete(String input) {
                firstPassword = input;
                showTransparentLoading();
                PaymentPwd paymentPwd = new PaymentPwd();
                paymentPwd.setPin(firstPassword);
                verifyPassword(paymentPwd);
            }
        });
    }

    /**
     * Builds the new-PIN page. It also holds the mismatch reminder, which checkConfirmPassword
     * shows after flipping back to this page.
     */
    private void initNewView() {
        newPwdView = getLayoutInflater().inflate(R.layout.nuc_view_set_payment_pwd, null, false);

        ((TextView) newPwdView.findViewById(R.id.set_payment_pwd_title))
                .setText(getString(R.string.nuc_payment_pwd_new_title));
        ((TextView) newPwdView.findViewById(R.id.set_payment_pwd_subtitle))
                .setText(getString(R.string.nuc_payment_pwd_new_subtitle));

        wrongPwdReminder = (TextView) newPwdView.findViewById(R.id.wrong_pwd_reminder);

        newPwdInput = (PasswordInputView) newPwdView.findViewById(R.id.password_input_view);
        // A full entry is stored and the flipper moves to the confirm page. Nothing is sent to the
        // server at this step.
        newPwdInput.setOnCompleteListener(new PasswordInputView.OnCompleteListener() {
            @Override
            public void onComplete(String input) {
                newPassword = input;
                viewFlipper.showNext();
            }
        });
    }

    /**
     * Builds the confirm page, which is the last page for every type that submits a PIN.
     */
    private void initConfirmView() {
        confirmView = getLayoutInflater().inflate(R.layout.nuc_view_set_payment_pwd, null, false);

        ((TextView) confirmView.findViewById(R.id.set_payment_pwd_title))
                .setText(getString(R.string.nuc_payment_pwd_confirm_title));
        ((TextView) confirmView.findViewById(R.id.set_payment_pwd_subtitle))
                .setText(getString(R.string.nuc_payment_pwd_confirm_subtitle));

        confirmPwdInput = (PasswordInputView) confirmView.findViewById(R.id.password_input_view);
        confirmPwdInput.setOnCompleteListener(new PasswordInputView.OnCompleteListener() {
            @Override
            public void onComplete(String input) {
                // checkConfirmPassword returns true when the two PINs differ, so the submit runs
                // only when they match.
                if (!checkConfirmPassword(newPassword, input)) {
                    submitPassword();
                }
            }
        });
    }

    /**
     * Asks the server whether the entered PIN is the current one, and handles the result on the
     * main thread. The subscription is tied to the activity's destroy, so a late reply does not
     * reach a finished screen.
     */
    private void verifyPassword(PaymentPwd paymentPwd) {
        unSubscribeOnDestroy(ApiClient.create(PaymentApiRx.class)
                .verifyPaymentPassword(paymentPwd)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Response<Void>>() {
                    @Override
                    public void call(Response<Void> response) {
                        dismissLoadings();

                        // A 400 carries a JSON error code. Code 1 means the PIN was wrong, and
                        // code 2 means the account has no PIN. Any other code, or an error body
                        // that fails to read, only dismisses the loading and leaves the input as
                        // it is.
                        if (response.code() == HttpURLConnection.HTTP_BAD_REQUEST) {
                            try {
                                ErrorCode errorCode = JsonUtils.fromJson(response.errorBody().string(), ErrorCode.class);
                                if (errorCode.getErrorCode() == 1) {
                                    showDiffPwdDialog();
                                    setPwdInput.clearPassword();
                                } else if (errorCode.getErrorCode() == 2) {
                                    // The cached profile is marked as having no PIN, so other
                                    // screens that read it see the same state. The OK button then
                                    // restarts this screen as type 1 and closes this one.
                                    User userProfile = UserProfileManager.getInstance().getProfile();
                                    userProfile.setHasPayPin(false);
                                    UserProfileManager.getInstance().saveProfile(userProfile);
                                    DialogHelper.showOk(ActivitySetPaymentPwd.this,
                                            getString(R.string.nuc_payment_pwd_error_no_payment_pwd_title),
                                            getString(R.string.nuc_payment_pwd_error_no_payment_pwd_subtitle),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    ActivitySetPaymentPwd.start(ActivitySetPaymentPwd.this, 1);
                                                    finish();
                                                }
                                            });
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            return;
                        } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            // A 401 means the session is no longer valid, so the screen closes
                            // instead of retrying.
                            Toast.makeText(ActivitySetPaymentPwd.this,
                                    getString(R.string.nuc_payment_pwd_error_login_first),
                                    Toast.LENGTH_SHORT).show();
                            finish();
                            return;
                        }

                        // Any other failing status shows a network error and clears the input, so
                        // the user can type the PIN again on the same page.
                        if (!response.isSuccessful()) {
                            DialogHelper.toastNetworkError(ActivitySetPaymentPwd.this);
                            setPwdInput.clearPassword();
                            return;
                        }

                        // 1. 验证旧密码通过后，如果是用于“保存生物识别密码”，那直接保存支付密码，不需要设置新支付密码
                        // 2. 验证旧密码通过后，如果是用于“修改旧支付密码”，那么需要进一步设置新支付密钥
                        if (setType == 3) {
                            // Only successful statuses get here, and they count as a passed
                            // check. Type 3 stores the verified PIN locally, posts event 5
                            // and closes without setting a new PIN.
                            PaymentPasswordStore.savePaymentPassword(ActivitySetPaymentPwd.this, paymentPwd.getPin());
                            EventBus.getDefault().post(new PaymentPwdEvent(5));
                            finish();
                        } else if (setType == 2) {
                            // For type 2, moving forward lands on the new-PIN page, because the
                            // verify page was added first.
                            viewFlipper.showNext();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A transport failure such as no connection toasts and dismisses the
                        // loading, but it does not clear the input, unlike a failing status.
                        DialogHelper.toastNetworkError(ActivitySetPaymentPwd.this);
                        dismissLoadings();
                        throwable.printStackTrace();
                    }
                }));
    }

    /**
     * Records the confirm entry in confirmPassword even when it does not match. For example, new
     * "1234" and confirm "1243" clear both inputs, show the reminder and flip back to the new-PIN
     * page, then return true. Equal entries return false and leave the view on the confirm page.
     */
    private boolean checkConfirmPassword(String newPwd, String confirmPwd) {
        confirmPassword = confirmPwd;
        // newPwd was set before the confirm page could be shown, so the comparison always has a
        // value to check.
        if (!newPwd.equals(confirmPwd)) {
            newPwdInput.clearPassword();
            confirmPwdInput.clearPassword();
            wrongPwdReminder.setVisibility(View.VISIBLE);
            viewFlipper.showPrevious();
            return true;
        }

        return false;
    }

    /**
     * Sends the confirmed PIN with the call that fits setType. Each branch dismisses the loading
     * in every callback. Type 3, and any value outside 1, 2 and 4, builds no request, so the
     * loading shown here stays up.
     */
    private void submitPassword() {
        showTransparentLoading();
        PaymentPwd paymentPwd = new PaymentPwd();
        // Stays null when no request was made, which skips the destroy-time unsubscribe at the
        // end.
        Subscription subscription = null;
        switch (setType) {
            case 4:
                // 重置支付密码
                paymentPwd.setPin(confirmPassword);
                // The reset request sends the one-time code from the intent along with the new
                // PIN. An entry through start, which carries no code, sends whatever
                // getStringExtra returns.
                paymentPwd.setVerifyCode(getIntent().getStringExtra(EXTRA_VERIFY_CODE));
                subscription = ApiClient.create(PaymentApiRx.class)
                        .forgotToResetPaymentPassword(paymentPwd)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Response<Void>>() {
                            @Override
                            public void call(Response<Void> response) {
                                dismissLoadings();
                                // On a failing status the screen stays on the confirm page with
                                // the entry still filled in.
                                if (!response.isSuccessful()) {
                                    DialogHelper.toastNetworkError(ActivitySetPaymentPwd.this);
                                    return;
                                }
                                // Event 4 tells subscribers the reset succeeded. The PIN is also
                                // stored locally, but only when biometric login is on, so the
                                // stored copy matches the new PIN.
                                EventBus.getDefault().post(new PaymentPwdEvent(4));

                                // 已开启生物识别登录时，保存新的支付密码
                                if (BiometricAuth.isBiometricLoginEnabled()) {
                                    PaymentPasswordStore.savePaymentPassword(ActivitySetPaymentPwd.this, paymentPwd.getPin());
                                }

                                finish();
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                dismissLoadings();
                                DialogHelper.toastNetworkError(ActivitySetPaymentPwd.this);
                                throwable.printStackTrace();
                            }
                        });
                break;
            case 1:
                // 设置支付密码
                paymentPwd.setPin(confirmPassword);
                subscription = ApiClient.create(PaymentApiRx.class)
                        .setPaymentPassword(paymentPwd)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Response<Void>>() {
                            @Override
                            public void call(Response<Void> response) {
                                dismissLoadings();
                                // For code 1 on a 400 (PIN already exists), a snackbar is shown.
                                // Any other error code in a readable body returns without a
                                // message. If reading the body throws, control falls through to
                                // the isSuccessful check, which shows the network error.
                                if (response.code() == HttpURLConnection.HTTP_BAD_REQUEST) {
                                    try {
                                        ErrorCode errorCode = JsonUtils.fromJson(response.errorBody().string(), ErrorCode.class);
                                        if (errorCode.getErrorCode() == 1) {
                                            CommonUtils.showSnackbar(ActivitySetPaymentPwd.this, viewFlipper,
                                                    R.drawable.nb_warning_toast,
                                                    getString(R.string.nuc_payment_pwd_error_pwd_exist), 2);
                                        }
                                        return;
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                } else if (response.code() == HttpURLConnection.HTTP_FORBIDDEN) {
                                    // A 403 is handled the same way as the 400. Code 1 shows the
                                    // snackbar about a missing phone number.
                                    try {
                                        ErrorCode errorCode = JsonUtils.fromJson(response.errorBody().string(), ErrorCode.class);
                                        if (errorCode.getErrorCode() == 1) {
                                            CommonUtils.showSnackbar(ActivitySetPaymentPwd.this, viewFlipper,
                                                    R.drawable.nb_warning_toast,
                                                    getString(R.string.nuc_payment_pwd_error_no_phone), 2);
                                        }
                                        return;
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }

                                if (!response.isSuccessful()) {
                                    DialogHelper.toastNetworkError(ActivitySetPaymentPwd.this);
                                    return;
                                }

                                // The cached profile is set to say a PIN now exists before event 1
                                // is posted, so subscribers that read the profile see the new
                                // state. Event 1 carries the PIN itself.
                                User userProfile = UserProfileManager.getInstance().getProfile();
                                userProfile.setHasPayPin(true);
                                UserProfileManager.getInstance().saveProfile(userProfile);
                                EventBus.getDefault().post(new PaymentPwdEvent(1, confirmPassword));

                                // 已开启生物识别登录时，保存新的支付密码
                                if (BiometricAuth.isBiometricLoginEnabled()) {
                                    PaymentPasswordStore.savePaymentPassword(ActivitySetPaymentPwd.this, paymentPwd.getPin());
                                }

                                finish();
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                dismissLoadings();
                                DialogHelper.toastNetworkError(ActivitySetPaymentPwd.this);
                                throwable.printStackTrace();
                            }
                        });
                break;
            case 2:
                // 修改支付密码
                paymentPwd.setOldPin(firstPassword);
                // The change request sends both the PIN checked on the verify page and the new
                // one, so the server can check the old PIN again.
                paymentPwd.setPin(confirmPassword);
                subscription = ApiClient.create(PaymentApiRx.class)
                        .resetPaymentPassword(paymentPwd)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Response<Void>>() {
                            @Override
                            public void call(Response<Void> response) {
                                dismissLoadings();
                                // Code 1 means the server rejected the old PIN. The dialog offers
                                // the forgot flow, and the verify input is cleared even though the
                                // confirm page is the one showing.
                                if (response.code() == HttpURLConnection.HTTP_BAD_REQUEST) {
                                    try {
                                        ErrorCode errorCode = JsonUtils.fromJson(response.errorBody().string(), ErrorCode.class);
                                        if (errorCode.getErrorCode() == 1) {
                                            showDiffPwdDialog();
                                            setPwdInput.clearPassword();
                                        }
                                        return;
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }

                                if (!response.isSuccessful()) {
                                    DialogHelper.toastNetworkError(ActivitySetPaymentPwd.this);
                                    return;
                                }

                                // Event 2 marks a successful change. Storing the new PIN locally
                                // follows the same biometric rule as the other branches.
                                EventBus.getDefault().post(new PaymentPwdEvent(2));

                                // 已开启生物识别登录时，保存新的支付密码
                                if (BiometricAuth.isBiometricLoginEnabled()) {
                                    PaymentPasswordStore.savePaymentPassword(ActivitySetPaymentPwd.this, paymentPwd.getPin());
                                }

                                finish();
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                DialogHelper.toastNetworkError(ActivitySetPaymentPwd.this);
                                dismissLoadings();
                                throwable.printStackTrace();
                            }
                        });
                break;
            default:
                break;
        }
        // Only a request that was actually built is registered for unsubscribe on destroy.
        if (subscription != null) {
            unSubscribeOnDestroy(subscription);
        }
    }

    /**
     * Shows a confirm dialog for a wrong current PIN. The positive button hands off to the
     * forgot-PIN screen and closes this one, while cancel has no listener and leaves the screen as
     * it is.
     */
    private void showDiffPwdDialog() {
        DialogHelper.showConfirm(this, true, null,
                getString(R.string.nuc_payment_pwd_dialog_diff_pwd),
                getString(R.string.nuc_payment_pwd_dialog_diff_pwd_ok),
                getString(R.string.nr_label_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityForgotPaymentPwd.start(ActivitySetPaymentPwd.this);
                        finish();
                    }
                }, null);
    }

    /**
     * Checks the deep-link one-time code before PIN entry. A success, or an error that is not
     * handled below, only dismisses the loading and leaves the user on the first page.
     */
    private void verifyOtp() {
        showTransparentLoading();
        PaymentPwd paymentPwd = new PaymentPwd();
        // Reads the same intent extra that the type 4 submit sends later, so the code is checked
        // here and then sent again with the new PIN.
        paymentPwd.setVerifyCode(getIntent().getStringExtra(EXTRA_VERIFY_CODE));
        unSubscribeOnDestroy(ApiClient.create(PaymentApiRx.class)
                .verifyOtpCode(paymentPwd)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Response<Void>>() {
                    @Override
                    public void call(Response<Void> response) {
                        dismissLoadings();
                        // Code 1 on a 400 means the code was not accepted. The user must tap OK,
                        // which closes the screen instead of letting them go on.
                        if (response.code() == HttpURLConnection.HTTP_BAD_REQUEST) {
                            try {
                                ErrorCode errorCode = JsonUtils.fromJson(response.errorBody().string(), ErrorCode.class);
                                if (errorCode.getErrorCode() == 1) {
                                    DialogHelper.showOk(ActivitySetPaymentPwd.this,
                                            getString(R.string.nuc_payment_pwd_dialog_deeplink_title),
                                            getString(R.string.nuc_payment_pwd_dialog_deeplink_subtitle),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    finish();
                                                }
                                            });
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            return;
                        } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            // A 401 here means the session is not valid. The screen closes, just
                            // as it does when verifyPassword gets a 401.
                            Toast.makeText(ActivitySetPaymentPwd.this,
                                    getString(R.string.nuc_payment_pwd_error_login_first),
                                    Toast.LENGTH_SHORT).show();
                            finish();
                            return;
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Unlike the other error handlers, a transport failure here shows no
                        // toast. It only dismisses the loading and leaves the first page open.
                        dismissLoadings();
                        throwable.printStackTrace();
                    }
                }));
    }
}
