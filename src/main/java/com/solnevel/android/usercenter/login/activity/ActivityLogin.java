/*
 * Collects a phone number or email address from a user whose account is not yet known, asks
 * LoginPresenter whether that contact is registered, and routes on the answer. The first page of
 * the inherited view switcher holds the phone input and the second holds the email input.
 * isFirstPageShown decides which value is validated, sent and reported on. A registered contact
 * opens ActivityLoginPassword with contact type 1 for phone or 2 for email, while an unregistered
 * one gets a dialog or an inline warning. The presenter is created at the end of onCreate, and any
 * verification still pending is cancelled in onDestroy.
 */
package com.solnevel.android.usercenter.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solnevel.android.restfulapi.usercenter.model.login.CheckContact;
import com.solnevel.android.restfulapi.usercenter.model.login.Verify;
import com.solnevel.android.restfulapi.usercenter.model.login.VerifyError;
import com.solnevel.android.uikit.DialogHelper;
import com.solnevel.android.usercenter.R;
import com.solnevel.android.usercenter.login.presenter.LoginPresenter;
import com.solnevel.android.usercenter.login.presenter.VerifyCallback;
import com.solnevel.android.usercenter.login.ui.LoginHelper;
import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.living.base.utils.CommonUtils;

public class ActivityLogin extends BaseLoginCommonActivity {
    private LoginPresenter presenter;
    private String address;
    private int contactType;
    private int accountType;
    private int countryCode;
    private String displayText;
    private String contactValue;

    /**
     * Adds FORWARD_RESULT, so if the caller was itself started for a result, the result this login
     * flow sets goes back to the caller's own requester.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, ActivityLogin.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        activity.startActivity(intent);
        LoginHelper.applyEnterTransition(activity);
    }

    /**
     * Prefills the screen: type 1 expects the pipe-delimited phone address parsed in onCreate, and
     * type 2 a plain email address.
     */
    public static void startWithAddress(Activity activity, int type, String address) {
        Intent intent = new Intent(activity, ActivityLogin.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        intent.putExtra("com.solnevel.android.usercenter.login.activity.ActivityLogin.EXTRA_LOGIN_ADDRESS", address);
        intent.putExtra("com.solnevel.android.usercenter.login.activity.ActivityLogin.EXTRA_LOGIN_CONTACT_TYPE", type);
        activity.startActivity(intent);
        LoginHelper.applyEnterTransition(activity);
    }

    /**
     * Leaves out FORWARD_RESULT because Android rejects that flag on a launch that also requests a
     * result, so the result comes straight back to the caller.
     */
    public static void startForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ActivityLogin.class);
        activity.startActivityForResult(intent, requestCode);
        LoginHelper.applyEnterTransition(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsTracker.trackScreen("Login-unknownUser-phoneOrEmail");

        // The contact type defaults to 0, which matches neither branch below, so a plain start
        // shows the empty phone page.
        address = getIntent().getStringExtra("com.solnevel.android.usercenter.login.activity.ActivityLogin.EXTRA_LOGIN_ADDRESS");
        contactType = getIntent().getIntExtra("com.solnevel.android.usercenter.login.activity.ActivityLogin.EXTRA_LOGIN_CONTACT_TYPE", 0);
        if (contactType == 1) {
            // address format: accountType|countryCode|contactValue|displayText
            String[] addressSplits = address.split("\\|");
            // For example "1|44|12345|123 45" gives accountType 1, countryCode 44, contactValue
            // "12345" and displayText "123 45". All four parts must be present and the first two
            // must parse as integers.
            accountType = Integer.valueOf(addressSplits[0]);
            countryCode = Integer.valueOf(addressSplits[1]);
            contactValue = addressSplits[2];
            displayText = addressSplits[3];
            countryCodeView.updateCountry(accountType, countryCode, contactValue);
            countryCodeView.showCountryCode(contactValue, countryCode);
            phoneInput.setText(displayText);
            phoneInput.setState(0);
        } else if (contactType == 2) {
            secondInput.setText(address);
            secondInput.setState(0);
            // Flips to the second page, the email input, so the prefilled address is the page the
            // user sees.
            viewSwitcher.showNext();
        }
        // Created after the views are prefilled, and onNextClicked relies on it being set.
        presenter = new LoginPresenter();
    }

    @Override
    public void finish() {
        // Hides the keyboard before finishing, then runs the close transition once the finish has
        // been requested.
        CommonUtils.hideKeyboard(ActivityLogin.this);
        super.finish();
        LoginHelper.applyCloseTransition(ActivityLogin.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any verification still in flight when the screen goes away. The null check
        // covers a destroy that happens before onCreate created the presenter.
        if (presenter != null) {
            presenter.cancelVerify();
        }
    }

    @Override
    public void onFirstPageShown() {
        titleText.setText(getResources().getString(R.string.nuc_log_in));
    }

    @Override
    public void onFieldsReady() {
        rightActionText.setText(getResources().getString(R.string.nuc_login_via_email));
        secondRightText.setText(getResources().getString(R.string.nuc_login_via_phone));
    }

    @Override
    public void onNextClicked() {
        AnalyticsTracker.trackClick("login-unknownUser-next");

        // Builds the request from whichever page is showing. The phone page sends contact type 1
        // with the country code id and number, and the email page sends type 2 with the address. A
        // failed local validation returns before any loading indicator or request.
        Verify verify = new Verify();
        if (isFirstPageShown()) {
            if (!LoginHelper.validatePhone(ActivityLogin.this, phoneInput, getPhoneText())) {
                return;
            }
            verify.setContactType(1);
            verify.setCountryCodeId(getCountryCodeId());
            verify.setPhone(getPhoneText());
        } else {
            if (!LoginHelper.validateEmail(ActivityLogin.this, secondInput, getSecondInputText())) {
                return;
            }
            verify.setContactType(2);
            verify.setEmail(getSecondInputText());
        }

        showLoading();
        presenter.verifyContact(verify, new VerifyCallback() {
            @Override
            public void onVerifySuccess(Object data) {
                hideLoading();
                // The presenter result is cast to CheckContact, and getVerified false sends the
                // user to the not-registered message instead of the password screen.
                CheckContact checkContact = (CheckContact) data;
                if (!checkContact.getVerified()) {
                    showNotRegistered();
                } else {
                    // Phone targets use getCountryAndPhone while email targets pass the raw input.
                    // Each is paired with contact type 1 or 2 for the password screen.
                    String target = isFirstPageShown() ? getCountryAndPhone() : getSecondInputText();
                    ActivityLoginPassword.start(ActivityLogin.this, isFirstPageShown() ? 1 : 2, target);
                }
            }

            @Override
            public void onVerifyError(VerifyError error) {
                hideLoading();
                // Toggles the keyboard and focuses the input of the current page so the user can
                // correct it.
                CommonUtils.toggleKeyboard(ActivityLogin.this);
                // request focus
                if (isFirstPageShown()) {
                    phoneInput.getEditText().requestFocus();
                } else {
                    secondInput.getEditText().requestFocus();
                }
                // A null error shows only a generic try-again warning under the current input. A
                // non-null error goes through showRetryError first.
                if (error == null) {
                    LoginHelper.showWarning(ActivityLogin.this,
                            isFirstPageShown() ? phoneInput : secondInput,
                            getResources().getString(R.string.nuc_msg_try_again));
                } else {
                    LoginHelper.showRetryError(ActivityLogin.this, error);
                    /**
                     * This is the case which Phone/Email Address in invalid format.
                     * phoneInput and secondInput are standing for custom view.
                     */
                    int errorCode = error.getErrorCode();
                    // Error code 1 adds an inline invalid-phone or invalid-email warning on top of
                    // the retry message, chosen by the visible page.
                    if (errorCode == 1) {
                        LoginHelper.showWarning(ActivityLogin.this,
                                isFirstPageShown() ? phoneInput : secondInput,
                                isFirstPageShown() ?
                                        getResources().getString(R.string.nuc_error_invalid_phone) :
                                        getResources().getString(R.string.nuc_error_invalid_email));
                    }
                }
            }
        });
    }

    @Override
    public void onBackClicked() {
        // The back event name depends only on which page is showing when back is pressed.
        if (isFirstPageShown()) {
            AnalyticsTracker.trackClick("login-unknownUser-loginEmail");
        } else {
            AnalyticsTracker.trackClick("login-unknownUser-loginPhone");
        }
    }

    /**
     * Picks the phone or email wording by the visible page and normally shows it as a dialog.
     */
    private void showNotRegistered() {
        String title;
        String msg;
        if (isFirstPageShown()) {
            title = getResources().getString(R.string.nuc_alert_not_registered_phone_title);
            msg = getResources().getString(R.string.nuc_alert_not_registered_phone_msg);
        } else {
            title = getResources().getString(R.string.nuc_alert_not_registered_email_title);
            msg = getResources().getString(R.string.nuc_alert_not_registered_email_msg);
            // When the inherited isAuthenticated flag is set, the email case shows an inline
            // warning under the email input instead of the dialog and returns early.
            if (isAuthenticated) {
                LoginHelper.showWarning(ActivityLogin.this, secondInput,
                        getResources().getString(R.string.nuc_error_email_not_register));
                return;
            }
        }
        DialogHelper.showMessage(ActivityLogin.this, title, msg);
    }
}
