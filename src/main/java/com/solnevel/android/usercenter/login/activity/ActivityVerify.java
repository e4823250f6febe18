/*
 * Lets a user who signed in through a social account confirm a phone number or an email address.
 * It is launched either with the provider's social access token (start) or with an account Token
 * (startWithToken), and the firstAccess extra decides which request is sent and which screen
 * follows. On Next, the visible input is copied into the shared Verify object, validated and sent
 * through SocialLoginPresenter. verifyCallback then either opens the link/login menu from
 * showLinkOptions when the contact comes back verified, or goes straight to
 * ActivityOtpVerification.
 */
package com.solnevel.android.usercenter.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solnevel.android.restfulapi.common.model.Token;
import com.solnevel.android.restfulapi.common.model.User;
import com.solnevel.android.restfulapi.usercenter.model.login.CheckContact;
import com.solnevel.android.restfulapi.usercenter.model.login.Verify;
import com.solnevel.android.restfulapi.usercenter.model.login.VerifyError;
import com.solnevel.android.usercenter.R;
import com.solnevel.android.usercenter.login.presenter.SocialLoginPresenter;
import com.solnevel.android.usercenter.login.presenter.VerifyCallback;
import com.solnevel.android.usercenter.login.ui.LoginHelper;
import com.solnevel.android.usercenter.login.view.MenuDialogFragment;
import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.living.base.utils.CommonUtils;

import java.util.List;

public class ActivityVerify extends BaseLoginCommonActivity {
    private Token token;
    private String socialAccessToken;
    private boolean firstAccess;
    private int socialType;
    private SocialLoginPresenter requester;
    /**
     * One request object is reused across Next presses. The contact type is overwritten each time,
     * but a phone or email set earlier stays in it when the user switches page.
     */
    private Verify verify = new Verify();
    /**
     * Filled in onCreate from the avatar value of the token's user and passed to
     * ActivityLoginIdentity. It stays null when no token user was supplied, for example after
     * start.
     */
    private String accessToken;

    /**
     * Launch for a social sign-in that only has the provider's access token. onCreate reads these
     * extras back under the same keys, and socialType is used only when the OTP screen is opened
     * on first access.
     */
    public static void start(Activity activity, int socialType, String socialAccessToken, boolean firstAccess, int requestCode) {
        Intent intent = new Intent(activity, ActivityVerify.class);
        intent.putExtra("com.solnevel.android.usercenter.login.activity.ActivityVerify.EXTRA_VERIFY_SOCIAL_ACCESS_TOKEN", socialAccessToken);
        intent.putExtra("com.solnevel.android.usercenter.login.activity.ActivityVerify.EXTRA_VERIFY_SOCIAL_TYPE", socialType);
        intent.putExtra("com.solnevel.android.usercenter.login.activity.ActivityVerify.EXTRA_VERIFY_FIRST_ACCESS", firstAccess);
        activity.startActivityForResult(intent, requestCode);
        LoginHelper.applyEnterTransition(activity);
    }

    /**
     * Launch with an account Token instead, sent as a Serializable extra. No social type or social
     * access token is set, so onCreate reads them as 0 and null.
     */
    public static void startWithToken(Activity activity, Token token, boolean firstAccess, int requestCode) {
        Intent intent = new Intent(activity, ActivityVerify.class);
        intent.putExtra("com.solnevel.android.usercenter.login.activity.ActivityVerify.EXTRA_VERIFY_TOKEN", token);
        intent.putExtra("com.solnevel.android.usercenter.login.activity.ActivityVerify.EXTRA_VERIFY_FIRST_ACCESS", firstAccess);
        activity.startActivityForResult(intent, requestCode);
        LoginHelper.applyEnterTransition(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsTracker.trackScreen("SocialAccount-verify");

        requester = new SocialLoginPresenter();

        // Which extras exist depends on the start method used; missing ones fall back to null,
        // false or 0.
        token = (Token) getIntent().getSerializableExtra("com.solnevel.android.usercenter.login.activity.ActivityVerify.EXTRA_VERIFY_TOKEN");
        socialAccessToken = getIntent().getStringExtra("com.solnevel.android.usercenter.login.activity.ActivityVerify.EXTRA_VERIFY_SOCIAL_ACCESS_TOKEN");
        firstAccess = getIntent().getBooleanExtra("com.solnevel.android.usercenter.login.activity.ActivityVerify.EXTRA_VERIFY_FIRST_ACCESS", false);
        socialType = getIntent().getIntExtra("com.solnevel.android.usercenter.login.activity.ActivityVerify.EXTRA_VERIFY_SOCIAL_TYPE", 0);

        // Both the token and its user are optional, so the avatar value is read only when both
        // exist.
        if (token != null && token.getUser() != null) {
            accessToken = token.getUser().getAvatar();
        }

        rightActionText.setText(getResources().getString(R.string.nuc_verify_via_email));
        secondRightText.setText(getResources().getString(R.string.nuc_verify_via_phone));

        // Must run after the token is read, because it fills the inputs from the token's contacts.
        populateContacts();

        rightActionText.setVisibility(View.GONE);
        secondRightText.setVisibility(View.GONE);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The keyboard is hidden both when the screen leaves view and when it finishes.
        CommonUtils.hideKeyboard(this);
    }

    @Override
    public void finish() {
        CommonUtils.hideKeyboard(this);
        super.finish();
        LoginHelper.applyCloseTransition(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels any verify request from onNextClicked that is still pending when the screen is
        // destroyed.
        if (requester != null) {
            requester.cancelVerify();
        }
    }

    @Override
    public void onFirstPageShown() {
        // The first page is the phone page and the other page is the email page, which matches the
        // contact types chosen in onNextClicked.
        if (isFirstPageShown()) {
            titleText.setText(getResources().getString(R.string.nuc_login_title_verify_phone));
        } else {
            titleText.setText(getResources().getString(R.string.nuc_verify_email));
        }
    }

    @Override
    public void onFieldsReady() {
        rightActionText.setText(getResources().getString(R.string.nuc_verify_email));
        secondRightText.setText(getResources().getString(R.string.nuc_verify_phone));
    }

    /**
     * Clears the error marks a failed check left on both inputs.
     */
    private void resetErrors() {
        phoneInput.setState(0);
        secondInput.setState(0);
    }

    @Override
    public void onNextClicked() {
        AnalyticsTracker.trackClick("SocialAccount-next");
        // Error marks are cleared before validation, so only the current attempt's marks remain.
        resetErrors();

        // The visible page picks the contact type: 1 carries the phone and country code id, 2
        // carries the email.
        if (isFirstPageShown()) {
            verify.setContactType(1);
            verify.setPhone(getPhoneText());
            verify.setCountryCodeId(getCountryCodeId());

            // Validation runs after verify is filled. On failure the method returns with no
            // request sent, but the new values stay in verify.
            if (!LoginHelper.validatePhone(ActivityVerify.this, phoneInput, getPhoneText())) {
                return;
            }

        } else {
            verify.setContactType(2);
            verify.setEmail(getSecondInputText());

            if (!LoginHelper.validateEmail(ActivityVerify.this, secondInput, getSecondInputText())) {
                return;
            }
        }

        // First access sends the contact alone. Otherwise the account token string goes with it,
        // so this path depends on a Token supplied through startWithToken.
        if (firstAccess) {
            requester.verifyContact(verify, verifyCallback);
        } else {
            requester.socialVerifyContact(token.getToken(), verify, verifyCallback);
        }
    }

    @Override
    public void onBackClicked() {
        // Analytics only: the click is recorded as switching to the other contact method, chosen
        // by the page shown now.
        if (isFirstPageShown()) {
            AnalyticsTracker.trackClick("SocialAccount-verifywithEmail");
        } else {
            AnalyticsTracker.trackClick("SocialAccount-verifywithPhone");
        }
    }

    private void populateContacts() {
        // There is nothing to prefill without a token user, for example when the screen was
        // started through start.
        if (token == null || token.getUser() == null) {
            return;
        }

        List<User.VerifyContact> verifyContacts = token.getUser().getVerifyContacts();
        if (verifyContacts != null && verifyContacts.size() > 0) {
            for (User.VerifyContact contact : verifyContacts) {
                // Only contacts with status 2 are copied. A phone contact also updates the country
                // code view, and if several contacts of one type match, the last one wins.
                if (contact.getStatus().intValue() == 2) {
                    // 1: phone, 2: email
                    if (contact.getContactType().intValue() == 1) {
                        countryCodeView.updateCountry(contact.getCountryCodeId().intValue(), contact.getTelCode().intValue(), contact.getCountryName());
                        countryCodeView.showCountryCode(contact.getCountryName(), contact.getTelCode().intValue());
                        phoneInput.setText(contact.getPhone());
                        phoneInput.setState(0);
                    } else if (contact.getContactType().intValue() == 2) {
                        secondInput.setText(contact.getEmail());
                        secondInput.setState(0);
                    }
                }
            }
        }
    }

    /**
     * Used by both request paths in onNextClicked. It reads verify and the page inputs again, so
     * their values when the response arrives decide where the user goes.
     */
    private VerifyCallback verifyCallback = new VerifyCallback() {
        @Override
        public void onVerifySuccess(Object data) {
            hideLoading();

            CheckContact contact = (CheckContact) data;
            // A verified contact opens the menu from showLinkOptions; an unverified one goes
            // straight to ActivityOtpVerification.
            boolean verified = contact.getVerified();

            if (verified) {
                showLinkOptions(verify);

            } else {
                // First access passes 5, the social type and the social access token; otherwise it
                // passes 4 and the account Token. Phone launches send getCountryAndPhone(), and
                // email launches send the email input text.
                if (firstAccess) {
                    if (verify.getContactType().intValue() == 1) {
                        ActivityOtpVerification.startWithSocialAccessToken(ActivityVerify.this,
                                5, socialType, 1,
                                getCountryAndPhone(), socialAccessToken);
                    } else if (verify.getContactType().intValue() == 2) {
                        ActivityOtpVerification.startWithSocialAccessToken(ActivityVerify.this,
                                5, socialType, 2,
                                getSecondInputText(), socialAccessToken);
                    }
                } else {
                    if (verify.getContactType().intValue() == 1) {
                        ActivityOtpVerification.startWithSocialToken(ActivityVerify.this,
                                4,
                                1,
                                getCountryAndPhone(), token);
                    } else if (verify.getContactType().intValue() == 2) {
                        ActivityOtpVerification.startWithSocialToken(ActivityVerify.this,
                                4,
                                2,
                                getSecondInputText(), token);
                    }
                }
            }
        }

        @Override
        public void onVerifyError(VerifyError error) {
            hideLoading();

            CommonUtils.toggleKeyboard(ActivityVerify.this);

            // Whatever the error, the input on the visible page gets error state 2.
            if (isFirstPageShown()) {
                phoneInput.setState(2);
            } else {
                secondInput.setState(2);
            }

            // A null error means no details came back. A generic try-again warning is shown on the
            // input for the contact type that was sent, and showRetryError is skipped.
            if (null == error) {
                if (verify.getContactType().intValue() == 1) {
                    LoginHelper.showWarning(ActivityVerify.this,
                            phoneInput, getResources().getString(R.string.nuc_msg_try_again));
                } else if (verify.getContactType().intValue() == 2) {
                    LoginHelper.showWarning(ActivityVerify.this,
                            secondInput, getResources().getString(R.string.nuc_msg_try_again));
                }
                return;
            }

            LoginHelper.showRetryError(ActivityVerify.this, error);

            // Error code 1 adds a field warning on top of the retry message: invalid phone for
            // type 1, invalid email for type 2.
            if (error.getErrorCode().intValue() == 1) {
                if (verify.getContactType().intValue() == 1) {
                    LoginHelper.showWarning(ActivityVerify.this,
                            phoneInput, getResources().getString(R.string.nuc_error_invalid_phone));
                } else if (verify.getContactType().intValue() == 2) {
                    LoginHelper.showWarning(ActivityVerify.this,
                            secondInput, getResources().getString(R.string.nuc_error_invalid_email));
                }
            }
        }
    };

    /**
     * Builds a MenuDialogFragment whose items depend on firstAccess. Each listener maps click
     * positions back to those items, so item order and the switch cases must change together.
     */
    private void showLinkOptions(final Verify verify) {
        if (verify == null) {
            return;
        }
        String title = "";
        String message = "";
        CharSequence[] items = null;

        // First access offers three items: 0 links the contact through OTP with the social access
        // token, 1 logs in with the entered contact through ActivityLoginIdentity, and 2 cancels.
        if (firstAccess) {
            //show link screen
            if (verify.getContactType().intValue() == 1) {
                title = getResources().getString(R.string.nuc_alert_link_phone_title);
                message = getResources().getString(R.string.nuc_alert_link_phone_msg_first_access);

                items = new CharSequence[]{
                        getResources().getString(R.string.nuc_alert_link),
                        getResources().getString(R.string.nuc_alert_link_login_with, verify.getPhone()),
                        getResources().getString(R.string.nb_label_cancel)};
            } else if (verify.getContactType().intValue() == 2) {
                title = getResources().getString(R.string.nuc_alert_link_email_title);
                message = getResources().getString(R.string.nuc_alert_link_email_msg_first_access);

                items = new CharSequence[]{
                        getResources().getString(R.string.nuc_alert_link),
                        getResources().getString(R.string.nuc_alert_link_login_with, verify.getEmail()),
                        getResources().getString(R.string.nb_label_cancel)};
            }

            //show dialog
            MenuDialogFragment dialog = MenuDialogFragment.newInstance(title, items);
            dialog.setMenuItemClickListener(new MenuDialogFragment.MenuItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    switch (position) {

                        case 0:
                            if (verify.getContactType().intValue() == 1) {
                                ActivityOtpVerification.startWithSocialAccessToken(ActivityVerify.this,
                                        5, socialType, 1,
                                        getCountryAndPhone(), socialAccessToken);
                            } else if (verify.getContactType().intValue() == 2) {
                                ActivityOtpVerification.startWithSocialAccessToken(ActivityVerify.this,
                                        5, socialType, 2,
                                        getSecondInputText(), socialAccessToken);
                            }
                            break;

                        case 1:
                            if (verify.getContactType().intValue() == 1) {
                                ActivityLoginIdentity.start(ActivityVerify.this,
                                        verify.getContactType().intValue(),
                                        getCountryAndPhone(),
                                        accessToken);
                            } else if (verify.getContactType().intValue() == 2) {
                                ActivityLoginIdentity.start(ActivityVerify.this,
                                        verify.getContactType().intValue(),
                                        getSecondInputText(),
                                        accessToken);
                            }
                            break;
                        case 2:
                            //Do nothing
                            break;
                    }
                }
            });
            dialog.show(getFragmentManager(), "SocialLoginFirstAccess");
        } else {
            //show link screen
            if (verify.getContactType().intValue() == 1) {
                // Without first access there is no link item, only two: 0 logs in with the contact
                // and 1 cancels.
                title = getResources().getString(R.string.nuc_alert_link_phone_title);
                message = getResources().getString(R.string.nuc_alert_link_phone_msg_first_access);

                items = new CharSequence[]{
                        getResources().getString(R.string.nuc_alert_link_login_with, verify.getPhone()),
                        getResources().getString(R.string.nb_label_cancel)};
            } else if (verify.getContactType().intValue() == 2) {
                title = getResources().getString(R.string.nuc_alert_link_email_title);
                message = getResources().getString(R.string.nuc_alert_link_email_msg_first_access);

                items = new CharSequence[]{
                        getResources().getString(R.string.nuc_alert_link_login_with, verify.getEmail()),
                        getResources().getString(R.string.nb_label_cancel)};
            }

            //show dialog
            MenuDialogFragment dialog = MenuDialogFragment.newInstance(title, items);
            dialog.setMenuItemClickListener(new MenuDialogFragment.MenuItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    switch (position) {
                        case 0:
                            if (verify.getContactType().intValue() == 1) {
                                ActivityLoginIdentity.start(ActivityVerify.this,
                                        verify.getContactType().intValue(),
                                        getCountryAndPhone(),
                                        accessToken);
                            } else if (verify.getContactType().intValue() == 2) {
                                ActivityLoginIdentity.start(ActivityVerify.this,
                                        verify.getContactType().intValue(),
                                        getSecondInputText(),
                                        accessToken);
                            }
                            break;
                        case 1:
                            //Do nothing
                            break;
                    }
                }
            });
            dialog.show(getFragmentManager(), "SocialLogin");
        }
    }
}
