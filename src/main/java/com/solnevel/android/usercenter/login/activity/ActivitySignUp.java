/*
 * Runs the sign-up screen, whose view switcher holds a phone page (shown first) and an email page.
 * onCreate reads intent extras to prefill either page, puts clickable terms text on both pages,
 * and sets up the page-switch buttons. Next calls submitForm, which validates the shown page,
 * fills a Verify and a RegisterRequest, and asks RegisterPresenter.checkContact whether the
 * contact is taken. The callback either offers login for a taken contact or starts OTP
 * verification. A pulled-user request makes that OTP step return a result, which onActivityResult
 * uses to close this screen.
 */
package com.solnevel.android.usercenter.login.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.solnevel.android.restfulapi.usercenter.model.login.CheckContact;
import com.solnevel.android.restfulapi.usercenter.model.login.RegisterRequest;
import com.solnevel.android.restfulapi.usercenter.model.login.Verify;
import com.solnevel.android.restfulapi.usercenter.model.login.VerifyError;
import com.solnevel.android.uikit.DialogHelper;
import com.solnevel.android.usercenter.R;
import com.solnevel.android.usercenter.login.presenter.RegisterPresenter;
import com.solnevel.android.usercenter.login.presenter.VerifyCallback;
import com.solnevel.android.usercenter.login.ui.LoginHelper;
import com.solnevel.living.account.UserSession;
import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.living.base.utils.CommonUtils;
import com.solnevel.living.base.utils.DeepLinkNavigator;

/**
 * Shared by both terms texts; clicks open the terms of use in a browser or viewer through
 * DeepLinkNavigator.openUri.
 */
public class ActivitySignUp extends BaseLoginCommonActivity implements View.OnClickListener{
    /**
     * Overriding updateDrawState without calling super skips ClickableSpan's default underline, so
     * the link is shown only by the primary blue colour.
     */
    private ClickableSpan termsSpan = new ClickableSpan() {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ContextCompat.getColor(ActivitySignUp.this,
                    R.color.nr_blue_primary));
        }

        @Override
        public void onClick(View widget) {
            AnalyticsTracker.trackClick("SignUp-termsOfUse");
            DeepLinkNavigator.openUri(ActivitySignUp.this, Uri.parse("https://www.company.example/terms_of_use"));
        }
    };

    /**
     * Both switches share one view id and are found per page: the first page offers the email page
     * and the second page offers the phone page.
     */
    private TextView emailSwitch;
    private TextView phoneSwitch;

    /**
     * Each key is prefixed with the class name so it cannot clash with extras from other screens.
     */
    private static final String EXTRA_SIGN_UP_PULL_NEW_USER = ActivitySignUp.class.getName() + ".EXTRA_SIGN_UP_PULL_NEW_USER";
    private static final String EXTRA_SIGN_UP_ADDRESS = ActivitySignUp.class.getName() + ".EXTRA_SIGN_UP_ADDRESS";
    private static final String EXTRA_SIGN_UP_CONTACT_TYPE = ActivitySignUp.class.getName() + ".EXTRA_SIGN_UP_CONTACT_TYPE";

    /**
     * FLAG_ACTIVITY_FORWARD_RESULT moves the caller's pending result target onto this activity, so
     * a result set here goes to whoever started the caller for a result.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, ActivitySignUp.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        activity.startActivity(intent);
        LoginHelper.applyEnterTransition(activity);
    }

    /**
     * Unlike start, this adds no forward flag: the result returns straight to the given activity
     * under requestCode.
     */
    public static void startForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ActivitySignUp.class);
        activity.startActivityForResult(intent, requestCode);
        LoginHelper.applyEnterTransition(activity);
    }

    /**
     * The request is read back with getSerializableExtra in readExtras; its presence turns
     * submitForm into the pulled-user path (verify type 3, OTP started for a result).
     */
    public static void startWithRequest(Activity activity, RegisterRequest request) {
        Intent intent = new Intent(activity, ActivitySignUp.class);
        intent.putExtra(EXTRA_SIGN_UP_PULL_NEW_USER, request);
        activity.startActivity(intent);
        LoginHelper.applyEnterTransition(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsTracker.trackScreen("SignUp-phoneOrEmail");

        // readExtras writes into the inherited input views and the view switcher, so it follows
        // super.onCreate.
        readExtras();

        // add the terms of use text to both input pages
        TextView firstTerms = (TextView)firstPage.findViewById(R.id.login_view_common_term_text);
        // Each page has its own terms view under the same id, so the lookup is scoped to the page.
        TextView secondTerms = (TextView)secondPage.findViewById(R.id.login_view_common_term_text);
        applyTermsText(firstTerms);
        applyTermsText(secondTerms);

        // hide right label and enable switch button
        rightActionText.setVisibility(View.GONE);
        secondRightText.setVisibility(View.GONE);
        emailSwitch = (TextView)firstPage.findViewById(R.id.login_view_common_signup_switch);
        phoneSwitch = (TextView)secondPage.findViewById(R.id.login_view_common_signup_switch);
        emailSwitch.setText(getResources().getString(R.string.nuc_sign_up_with_email));
        phoneSwitch.setText(getResources().getString(R.string.nuc_sign_up_with_phone));
        emailSwitch.setVisibility(View.VISIBLE);
        phoneSwitch.setVisibility(View.VISIBLE);
        // Both switches route to onClick, which tells them apart only by the page currently shown.
        emailSwitch.setOnClickListener(this);
        phoneSwitch.setOnClickListener(this);
        // the email switch stays hidden in both cases
        if (isAuthenticated){
            emailSwitch.setVisibility(View.GONE);
        }else{
            emailSwitch.setVisibility(View.GONE);
        }

        // The presenter is created last; submitForm and onDestroy use it.
        presenter = new RegisterPresenter();
    }

    private RegisterRequest signUpRequest;
    private RegisterRequest pulledUserRequest;

    private String contactAddress;
    private int contactType;
    /**
     * Contact type 0 (no extra) leaves both pages empty, 1 prefills the phone page, and 2 moves to
     * the email page and prefills it; the pulled-user request stays null without its extra.
     */
    private void readExtras() {
        contactAddress = getIntent().getStringExtra(EXTRA_SIGN_UP_ADDRESS);
        contactType = getIntent().getIntExtra(EXTRA_SIGN_UP_CONTACT_TYPE, 0);
        if (contactType == 1) {
            // split phone number string
            String rawAddress [] = contactAddress.split("\\|");
            int typeId = Integer.valueOf(rawAddress[0]);
            int countryId = Integer.valueOf(rawAddress[1]);
            String country = rawAddress[2];
            String phone = rawAddress[3];

            countryCodeView.updateCountry(typeId, countryId, country);
            countryCodeView.showCountryCode(country, countryId);
            phoneInput.setText(phone);
            phoneInput.setState(0);
        } else if (contactType == 2) {
            // switch to @ page
            viewSwitcher.showNext();
            secondInput.setText(contactAddress);
            secondInput.setState(0);
        }
        pulledUserRequest = (RegisterRequest) getIntent().getSerializableExtra(EXTRA_SIGN_UP_PULL_NEW_USER);
    }

    private static final int REQUEST_CODE_SIGNUP_PULL_NEW_USER = 444;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result from the OTP screen started with request code 444 closes sign-up.
        if (resultCode == RESULT_OK
                && requestCode == REQUEST_CODE_SIGNUP_PULL_NEW_USER){
            finish();
        }
        // Separately, any result that comes back while a session is logged in also closes this
        // screen, whatever the request code.
        if (UserSession.getInstance().isLoggedIn()) {
            finish();
        }
    }

    @Override
    public void finish(){
        // The keyboard is hidden before the window goes, and the close transition runs after
        // super.finish, matching the enter transition of the start methods.
        CommonUtils.hideKeyboard(this);
        super.finish();
        LoginHelper.applyCloseTransition(this);
    }

    private RegisterPresenter presenter;

    @Override
    public void onFirstPageShown(){
        titleText.setText(getResources().getString(R.string.nuc_sign_up));
    }

    @Override
    public void onFieldsReady(){
        // These labels were hidden in onCreate, so the texts set here are not visible.
        rightActionText.setText(getResources().getString(R.string.nuc_sign_up_with_email));
        secondRightText.setText(getResources().getString(R.string.nuc_sign_up_with_phone));
    }

    @Override
    public void onNextClicked() {
        AnalyticsTracker.trackClick("SignUp-next");
        submitForm();
    }

    @Override
    public void onBackClicked() {

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // presenter is set only at the end of onCreate, hence the null check before cancelling a
        // pending check.
        super.onDestroy();
        if (presenter != null)
            presenter.cancelVerify();
    }

    @Override
    public void onClick(View v){
        // The analytics label names the page being opened: from the phone page the switch leads to
        // email, and the reverse.
        super.onClick(v);
        if (v.getId() == R.id.login_view_common_signup_switch){
            if (isFirstPageShown()){
                AnalyticsTracker.trackClick("SignUp-withEmail");
            }
            else{
                AnalyticsTracker.trackClick("SignUp-withPhone");
            }
            viewSwitcher.showNext();
        }
    }

    private void submitForm() {
        // A new request is built on every submit, so nothing from an earlier attempt carries over.
        signUpRequest = new RegisterRequest();
        if(isFirstPageShown()) {
            // Validation failure returns before showLoading, so no loading state is left behind.
            if (!LoginHelper.validatePhone(this, phoneInput, getPhoneText()))
                return;
        } else {
            if (!LoginHelper.validateEmail(this, secondInput, getSecondInputText()))
                return;
        }

        showLoading();
        Verify verify = new Verify();
        if(isFirstPageShown()) {
            verify.setContactType(1);
            verify.setCountryCodeId(getCountryCodeId());
            verify.setPhone(getPhoneText());
            signUpRequest.setRegisterType(1);
            signUpRequest.setPhone(getPhoneText());
            signUpRequest.setCountryCode(getCountryCodeId());
        } else {
            verify.setContactType(2);
            verify.setEmail(getSecondInputText());
            signUpRequest.setRegisterType(2);
            signUpRequest.setEmail(getSecondInputText());
        }

        // The pulled-user request is rewritten on each submit, and the unused contact's fields are
        // nulled, so it carries only the contact of the page shown.
        if (pulledUserRequest != null) {
            verify.setVerifyType(3);
            pulledUserRequest.setRegisterType((isFirstPageShown())? 1 : 2);
            pulledUserRequest.setCountryCode((isFirstPageShown())? getCountryCodeId() : null);
            pulledUserRequest.setPhone((isFirstPageShown())? getPhoneText() : null);
            pulledUserRequest.setEmail((!isFirstPageShown())? getSecondInputText() : null);
        }

        presenter.checkContact(verify, new VerifyCallback() {
            @Override
            public void onVerifySuccess(Object object) {
                hideLoading();
                final Activity that = ActivitySignUp.this;
                CheckContact contact = (CheckContact) object;
                // The page is captured as a final so the dialog click later uses the page that was
                // shown when the check returned.
                final boolean isPhone = isFirstPageShown();
                // A verified contact already belongs to an account, so the user is offered login
                // with that address instead of registering.
                if (contact.getVerified()) {
                    // other user has this contact
                    String title;
                    String msg;
                    if(isPhone) {
                        title = getResources().getString(R.string.nuc_alert_phone_in_use_title);
                        msg = getResources().getString(R.string.nuc_alert_phone_in_use_msg);
                    } else {
                        title = getResources().getString(R.string.nuc_alert_email_in_use_title);
                        msg = getResources().getString(R.string.nuc_alert_email_in_use_msg);
                    }
                    DialogHelper.showConfirm(ActivitySignUp.this, true, title, msg,
                            getResources().getString(R.string.nuc_log_in),
                            getResources().getString(R.string.nr_label_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // A phone contact is passed as getCountryAndPhone, type 1, and
                                    // an email as the raw text, type 2.
                                    ActivityLogin.startWithAddress(that,
                                            isPhone ? 1 : 2,
                                            isPhone ? getCountryAndPhone() : getSecondInputText());
                                }
                            }, null);
                } else {
                    // go on otp verification to check ownership
                    if (pulledUserRequest == null) {
                        // Without a pulled-user request OTP starts as a plain activity; with one
                        // it starts for result under 444 so onActivityResult can close this
                        // screen.
                        ActivityOtpVerification.startWithRegisterRequest(that,
                                1,
                                isPhone ? 1 : 2,
                                isPhone? getCountryAndPhone() : getSecondInputText(),
                                signUpRequest);
                    } else {
                        ActivityOtpVerification.startForResultWithRegisterRequest(that,
                                2,
                                isPhone ? 1 : 2,
                                isPhone? getCountryAndPhone() : getSecondInputText(),
                                pulledUserRequest,
                                REQUEST_CODE_SIGNUP_PULL_NEW_USER);
                    }

                }
            }

            @Override
            public void onVerifyError(VerifyError error){
                hideLoading();
                // The keyboard and focus go back to the field of the page shown so the user can
                // correct it at once.
                CommonUtils.toggleKeyboard(ActivitySignUp.this);
                if(isFirstPageShown()) {
                    phoneInput.focusEditText();
                } else {
                    secondInput.focusEditText();
                }
                // A null error still gets a generic try-again warning on the current field.
                if (error == null){
                    LoginHelper.showWarning(ActivitySignUp.this,
                            (isFirstPageShown())? phoneInput: secondInput,
                            getResources().getString(R.string.nuc_msg_try_again));
                    return;
                }
                switch (error.getErrorCode()){
                    // Code 1 gets a page-specific invalid phone or email message.
                    case 1:
                        LoginHelper.showWarning(ActivitySignUp.this,
                                (isFirstPageShown())? phoneInput: secondInput,
                                (isFirstPageShown())?
                                        getResources().getString(R.string.nuc_error_invalid_phone)
                                        : getResources().getString(R.string.nuc_error_invalid_email));
                        break;
                    // Codes 401 to 403 always show their warning on the phone input, whichever
                    // page is open.
                    case 403:
                        LoginHelper.showWarning(ActivitySignUp.this, phoneInput,
                                getResources().getString(R.string.nuc_error_no_cea));
                        break;
                    case 401:
                        LoginHelper.showWarning(ActivitySignUp.this, phoneInput,
                                getResources().getString(R.string.nuc_error_cea_exist));
                        break;
                    case 402:
                        LoginHelper.showWarning(ActivitySignUp.this, phoneInput,
                                getResources().getString(R.string.nuc_error_multi_cea));
                        break;
                    case -1:
                        // Code -1 goes to LoginHelper.showRetryError, which gets the whole error
                        // object; any other code shows nothing beyond the refocused field.
                        LoginHelper.showRetryError(ActivitySignUp.this, error);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    // replace the message with the sign-up terms, the second part linking to the terms of use
    private void applyTermsText(TextView view) {
        // Replaces the view's text with the two terms strings joined, and the span covers only the
        // second part: with a first part of length 10 and a joined length of 30, characters 10 to
        // 30 are clickable.
        view.setVisibility(View.VISIBLE);
        // highlight the link
        view.setLinkTextColor(
                ContextCompat.getColor(this,
                        R.color.nr_blue_primary));
        // applying spans in Spannable
        String firstPart = getResources().getString(R.string.nuc_sign_up_terms_first);
        // LinkMovementMethod is what sends touches on the text to termsSpan.onClick.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableStringBuilder spannable = null;
        // The span text is built only when the current text is already a Spannable.
        if(view.getText() instanceof Spannable){
            spannable = new SpannableStringBuilder();
            String secondPart = getResources().getString(R.string.nuc_sign_up_terms_second);
            spannable.append(firstPart);
            spannable.append(secondPart);
            spannable.setSpan(termsSpan,
                    firstPart.length(),
                    spannable.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(spannable);
    }
}
