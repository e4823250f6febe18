/*
 * Asks for the phone number or email of an account, checks it with the server, and opens
 * `ActivityOtpVerification` when the account is verified. In change mode (boolean extra) only the
 * page for the given contact type is kept and the page-switch links are hidden. In recover mode
 * the passed address is filled into the phone or email page, and both pages stay available.
 * `onNextClicked` builds a `Verify` from the current page or the fixed contact type and sends it
 * through `LoginPresenter.verifyContact`. The callback opens the OTP screen with code 3 in recover
 * mode or code 10 in change mode. An unverified email gets an inline warning, an unverified phone
 * gets a sign-up dialog, and request errors mark the field and show a warning.
 */
package com.solnevel.android.usercenter.login.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;

import com.solnevel.android.restfulapi.usercenter.model.login.CheckContact;
import com.solnevel.android.restfulapi.usercenter.model.login.Verify;
import com.solnevel.android.restfulapi.usercenter.model.login.VerifyError;
import com.solnevel.android.uikit.DialogHelper;
import com.solnevel.android.usercenter.R;
import com.solnevel.android.usercenter.login.presenter.LoginPresenter;
import com.solnevel.android.usercenter.login.presenter.VerifyCallback;
import com.solnevel.android.usercenter.login.ui.LoginHelper;
import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.android.util.LocaleUtils;
import com.solnevel.living.base.utils.CommonUtils;

/**
 * recover password
 */
public class ActivityRecoverPassword extends BaseLoginCommonActivity {

    private static final String EXTRA_RECOVER_PASSWORD_CONTACT_TYPE = "com.solnevel.android.usercenter" +
            ".login.activity.ActivityRecoverPassword" + ".EXTRA_RECOVER_PASSWORD_CONTACT_TYPE";

    private static final String EXTRA_RECOVER_PASSWORD_ADDRESS = "com.solnevel.android.usercenter" +
            ".login.activity.ActivityRecoverPassword" + ".EXTRA_RECOVER_PASSWORD_ADDRESS";

    private static final String EXTRA_RECOVER_IS_CHANGE_PWD = "com.solnevel.android" +
            ".usercenter.login.activity.ActivityRecoverPassword" + ".EXTRA_RECOVER_IS_CHANGE_PWD";

    /**
     * Created in `onCreate`; `onDestroy` cancels its pending verification.
     */
    private LoginPresenter presenter;

    /**
     * 1 selects phone and 2 selects email, matching the contact types set by `buildPhoneVerify`
     * and `buildEmailVerify`; a missing extra gives 0.
     */
    private int contactType;
    private String address;
    private boolean isChangePassword;

    public static void start(Activity activity, int contactType, String address, boolean isChangePwd) {
        Intent intent = new Intent(activity, ActivityRecoverPassword.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        intent.putExtra(EXTRA_RECOVER_PASSWORD_CONTACT_TYPE, contactType);
        intent.putExtra(EXTRA_RECOVER_PASSWORD_ADDRESS, address);
        intent.putExtra(EXTRA_RECOVER_IS_CHANGE_PWD, isChangePwd);
        activity.startActivity(intent);
        LoginHelper.applyEnterTransition(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Read before `super.onCreate`, so overridden hooks such as `onFirstPageShown` see the
        // right mode if base-class setup calls them.
        isChangePassword = getIntent().getBooleanExtra(EXTRA_RECOVER_IS_CHANGE_PWD, false);

        super.onCreate(savedInstanceState);
        presenter = new LoginPresenter();

        contactType = getIntent().getIntExtra(EXTRA_RECOVER_PASSWORD_CONTACT_TYPE, 0);
        address = getIntent().getStringExtra(EXTRA_RECOVER_PASSWORD_ADDRESS);

        if (isChangePassword) {
            AnalyticsTracker.trackScreen("ChangePassword-PhoneOrEmail");
            rightActionText.setVisibility(View.GONE);
            secondRightText.setVisibility(View.GONE);

            // In change mode the switcher is emptied and rebuilt with only the page for the known
            // contact type plus a placeholder. The field is reassigned, so later `viewSwitcher`
            // calls use the rebuilt switcher.
            viewSwitcher.removeAllViews();
            View dummyView = new View(this);

            if (contactType == 1) {
                viewSwitcher = LoginHelper.setupViewSwitcher(this, firstPage, dummyView,
                        R.id.nuc_login_common_view_switcher);
            } else if (contactType == 2) {
                viewSwitcher = LoginHelper.setupViewSwitcher(this, secondPage, dummyView,
                        R.id.nuc_login_common_view_switcher);
            }
        } else {
            AnalyticsTracker.trackScreen("RecoverPassword-PhoneOrEmail");

            if (contactType == 1) {
                // The pipe is escaped because `split` takes a regex. A phone address holds four
                // pipe-separated fields: "7|44|44|700000" gives country id 7, prefix 44, phone
                // code "44" and number "700000".
                String divider = "\\|";
                String[] addArr = address.split(divider);
                int countryId = Integer.valueOf(addArr[0]);
                int perfix = Integer.valueOf(addArr[1]);
                String phoneCode = addArr[2];
                String phoneNumber = addArr[3];
                phoneInput.setText(phoneNumber);
                // The prefilled phone field is put into state 0, the same state used for the
                // prefilled email field.
                phoneInput.setState(0);

                countryCodeView.updateCountry(countryId, perfix, phoneCode);
                countryCodeView.showCountryCode(phoneCode, perfix);
            } else if (contactType == 2) {
                secondInput.setText(address);
                secondInput.setState(0);
                // The email input sits on the second page, so the switcher moves forward to show
                // the prefilled address.
                viewSwitcher.showNext();
            }
        }
    }

    @Override
    public void finish() {
        CommonUtils.hideKeyboard(this);
        super.finish();
        // The close transition follows `super.finish()`, and the keyboard is hidden before it.
        LoginHelper.applyCloseTransition(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.cancelVerify();
        }
    }

    @Override
    public void onFirstPageShown() {
        if (isChangePassword) {
            titleText.setText(getResources().getString(R.string.nuc_change_password));
        } else {
            titleText.setText(getResources().getString(R.string.nuc_recover_password));
        }

        // Non-Chinese locales get a fixed 30dip title, as on the new-password screen.
        if (!LocaleUtils.isChineseLanguage(ActivityRecoverPassword.this)) {
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
        }
    }

    @Override
    public void onFieldsReady() {
        // These labels name the other contact method each page switches to.
        rightActionText.setText(getResources().getString(R.string.nuc_recover_password_via_email));
        secondRightText.setText(getResources().getString(R.string.nuc_recover_password_via_phone));
    }

    @Override
    public void onNextClicked() {
        // Recover mode follows the page on screen, and change mode follows the fixed
        // `contactType`. A builder returns null after failed validation, and that stops the method
        // before any request.
        Verify verify;
        if (!isChangePassword) {
            if (isFirstPageShown()) {
                verify = buildPhoneVerify();
                if (verify == null) {
                    return;
                }
            } else {
                verify = buildEmailVerify();
                if (verify == null) {
                    return;
                }
            }
        } else {
            if (contactType == 1) {
                verify = buildPhoneVerify();
                if (verify == null) {
                    return;
                }
            } else if (contactType == 2) {
                verify = buildEmailVerify();
                if (verify == null) {
                    return;
                }
            } else {
                verify = null;
            }
        }

        // The keyboard is hidden and loading shown before the async call, and each callback path
        // clears loading first.
        CommonUtils.hideKeyboard(this);
        showLoading();
        presenter.verifyContact(verify, new VerifyCallback() {

            @Override
            public void onVerifySuccess(Object response) {
                hideLoading();

                if (response == null) {
                    return;
                }

                final CheckContact verifyResult = (CheckContact)response;
                // In recover mode the visible page picks type 1 with country and phone or type 2
                // with the email text.
                if (verifyResult.getVerified()) {
                    if (!isChangePassword) {
                        // Verify OK, go to the next activity
                        ActivityOtpVerification.start(ActivityRecoverPassword.this,
                                3,
                                isFirstPageShown() ? 1 : 2, isFirstPageShown() ?
                                        getCountryAndPhone() : getSecondInputText());
                    } else {
                        // In change mode the type and contact come from `contactType`, staying 0
                        // and empty for any other value.
                        int verifyCt = 0;
                        String verifyContact = "";
                        if (contactType == 1) {
                            verifyCt = 1;
                            verifyContact = getCountryAndPhone();
                        } else if (contactType == 2) {
                            verifyCt = 2;
                            verifyContact = getSecondInputText();
                        }

                        ActivityOtpVerification.start(ActivityRecoverPassword.this,
                                10,
                                verifyCt,
                                verifyContact
                        );
                    }
                } else {
                    // Not registered account
                    if (viewSwitcher.getCurrentView() == secondPage) {
                        // An unverified email gets an inline warning under the email field. On the
                        // phone page, a confirm dialog offers sign-up instead.
                        final String emailErrorText = getResources()
                                .getString(R.string.nuc_error_email_not_register);
                        LoginHelper.showWarning((Context)ActivityRecoverPassword.this,
                                (View)secondInput, emailErrorText);
                    } else {
                        // Phone mode
                        DialogHelper.showConfirm(ActivityRecoverPassword.this, true,
                                getResources().getString(R.string.nuc_alert_not_registered_phone_title),
                                getResources().getString(R.string.nuc_alert_not_registered_phone_msg),
                                getResources().getString(R.string.nuc_sign_up),
                                getResources().getString(R.string.nr_label_cancel),
                                new DialogInterface.OnClickListener() {
                                    // Only the sign-up button gets a listener, which opens
                                    // `ActivitySignUp`; null is passed for the cancel button.
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Go to sign-up page
                                        ActivitySignUp.start(ActivityRecoverPassword.this);
                                    }
                                }, null
                        );
                    }
                }
            }

            @Override
            public void onVerifyError(VerifyError responseError) {
                hideLoading();
                CommonUtils.toggleKeyboard(ActivityRecoverPassword.this);

                // Whichever input the current page shows is put into state 2.
                if (isFirstPageShown()) {
                    phoneInput.setState(2);
                } else {
                    secondInput.setState(2);
                }

                if (responseError == null) {
                    // General Error
                    LoginHelper.showWarning((Context)ActivityRecoverPassword.this,
                            (View)(isFirstPageShown() ? phoneInput : secondInput),
                            getResources().getString(R.string.nuc_msg_try_again));
                    return;
                } else {
                    // Code 1 picks the invalid-phone or invalid-email text by page; other codes
                    // add no inline warning.
                    if (responseError.getErrorCode().intValue() == 1) {
                        // Invalid phone/email
                        LoginHelper.showWarning((Context)ActivityRecoverPassword.this,
                                (View)(isFirstPageShown() ? phoneInput : secondInput),
                                (isFirstPageShown() ?
                                        getResources().getString(R.string.nuc_error_invalid_phone) :
                                        getResources().getString(R.string.nuc_error_invalid_email)));
                    }
                }

                // Reached only for non-null errors of any code, after any inline warning; null
                // errors return earlier.
                LoginHelper.showRetryError(ActivityRecoverPassword.this, responseError);
            }
        });
    }

    /**
     * Only records analytics: on the phone page the click is logged as "viaEmail", otherwise as
     * "viaPhone", with the prefix set by the mode.
     */
    @Override
    public void onBackClicked() {
        if (isChangePassword) {
            if (isFirstPageShown()) {
                AnalyticsTracker.trackClick("ChangePassword-viaEmail");
            } else {
                AnalyticsTracker.trackClick("ChangePassword-viaPhone");
            }
        } else {
            if (isFirstPageShown()) {
                AnalyticsTracker.trackClick("RecoverPassword-viaEmail");
            } else {
                AnalyticsTracker.trackClick("RecoverPassword-viaPhone");
            }
        }
    }

    /**
     * Returns null when phone validation fails, which aborts `onNextClicked`. Otherwise it returns
     * contact type 1 with the country code id and the phone text.
     */
    private Verify buildPhoneVerify() {
        Verify verify = new Verify();

        // Phone+Country Code validation
        if (!LoginHelper.validatePhone(this, phoneInput, getPhoneText())) {
            return null;
        }

        verify.setContactType(1);
        verify.setCountryCodeId(getCountryCodeId());
        verify.setPhone(getPhoneText());

        return verify;
    }

    /**
     * Returns null when email validation fails, which aborts `onNextClicked`. Otherwise it returns
     * contact type 2 carrying the email text.
     */
    private Verify buildEmailVerify() {
        Verify verify = new Verify();

        // Email validation
        if (!LoginHelper.validateEmail(this, secondInput, getSecondInputText())) {
            return null;
        }

        verify.setContactType(2);
        verify.setEmail(getSecondInputText());

        return verify;
    }
}
