/*
 * Collects a phone number or email address, checks it with the server and, when it is not yet
 * verified, moves on to ActivityOtpVerification. Callers either pass an existing
 * User.VerifyContact with a needLink flag, or pass no contact, which means linking a phone. With a
 * contact, type 1 uses the phone fields and type 2 the email fields, and needLink picks between
 * link and change mode. onCreate trims the base view switcher to the one page needed, and
 * onFirstPageShown sets the title and screen tracking. onNextClicked validates the input and sends
 * it through the VerifyPresenter, whose callback either shows a warning or opens the code screen.
 */
package com.solnevel.android.usercenter.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintSet;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.solnevel.android.restfulapi.common.model.User;
import com.solnevel.android.restfulapi.usercenter.model.login.CheckContact;
import com.solnevel.android.restfulapi.usercenter.model.login.Verify;
import com.solnevel.android.restfulapi.usercenter.model.login.VerifyError;
import com.solnevel.android.usercenter.R;
import com.solnevel.android.usercenter.login.ui.LoginHelper;
import com.solnevel.android.usercenter.login.presenter.LoginPresenter;
import com.solnevel.android.usercenter.login.presenter.VerifyCallback;
import com.solnevel.android.usercenter.login.presenter.VerifyPresenter;
import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.android.util.LocaleUtils;
import com.solnevel.living.base.utils.CommonUtils;

/**
 * Links or changes the user's phone number or email address.
 */
public class ActivityLink extends BaseLoginCommonActivity {
    private LoginPresenter presenter;

    /**
     * Boxed, but its only assignment is from getBooleanExtra in onCreate, which defaults to true.
     */
    private Boolean needLink;
    private User.VerifyContact contactInfo;

    private TextView contactLabel;

    /**
     * Puts no extras, so onCreate sees a null contact and treats the screen as a new phone link.
     * FLAG_ACTIVITY_FORWARD_RESULT passes the calling activity's own result target on to this
     * screen, so a result set here goes to whoever started the caller.
     */
    public static void startNew(Activity activity) {
        Intent intent = new Intent(activity, ActivityLink.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        activity.startActivity(intent);
        LoginHelper.applyEnterTransition(activity);
    }

    /**
     * Both for-result starters put the same two extras. They differ only in whether the activity
     * or the fragment receives onActivityResult.
     */
    public static void startLinkForResult(Activity activity, User.VerifyContact contactInfo,
                                          boolean needLink, int requestCode) {
        Intent intent = new Intent(activity, ActivityLink.class);
        intent.putExtra(EXTRA_LINK_CONTACT_INFO, contactInfo);
        intent.putExtra(EXTRA_LINK_NEED_LINK, needLink);
        activity.startActivityForResult(intent, requestCode);
        LoginHelper.applyEnterTransition(activity);
    }

    public static void startLinkFromFragment(Fragment fragment, User.VerifyContact contactInfo,
                                             boolean needLink, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), ActivityLink.class);
        intent.putExtra(EXTRA_LINK_CONTACT_INFO, contactInfo);
        intent.putExtra(EXTRA_LINK_NEED_LINK, needLink);
        fragment.startActivityForResult(intent, requestCode);
        LoginHelper.applyEnterTransition(fragment.getActivity());
    }

    private static final String EXTRA_LINK_CONTACT_INFO = "com.solnevel.android.usercenter.login.activity.ActivityLink.LINK_CONTACT_INFO";
    private static final String EXTRA_LINK_NEED_LINK = "com.solnevel.android.usercenter.login.activity.ActivityLink.LINK_NEED_LINK";

    /**
     * True only when no contact extra was passed. Each branch that reads contactInfo first checks
     * this flag, since contactInfo is null in that case.
     */
    private boolean isNewLink;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The extras are read before super.onCreate. If they were read after it, anything the base
        // onCreate calls on this class would see isNewLink as false and needLink as null, and
        // unboxing that Boolean would throw.
        contactInfo = (User.VerifyContact) getIntent().getSerializableExtra(EXTRA_LINK_CONTACT_INFO);
        if (contactInfo == null) {
            isNewLink = true;
        }
        needLink = getIntent().getBooleanExtra(EXTRA_LINK_NEED_LINK, true);
        super.onCreate(savedInstanceState);

        if (!isNewLink) {
            // The switcher is emptied and rebuilt with only the page for this contact type plus a
            // blank view in the second slot.
            View empty = new View(this);
            viewSwitcher.removeAllViews();
            if (contactInfo.getContactType() == 1) {
                viewSwitcher = LoginHelper.setupViewSwitcher(this, firstPage, empty, R.id.nuc_login_common_view_switcher);
                // In link mode the known value is prefilled, and for a phone the country is
                // restored from the contact. In change mode the old value is shown as a label and
                // the input hint asks for a new one.
                if (needLink) {
                    if (contactInfo.getPhone() != null) {
                        phoneInput.setText(contactInfo.getPhone());
                        phoneInput.setState(0);
                        countryCodeView.updateCountry(contactInfo.getCountryCodeId(), contactInfo.getTelCode(), contactInfo.getCountryName());
                    }
                } else {
                    contactLabel = LoginHelper.findAddressText(rootLayout);
                    // For example, tel code 44 and phone 123456 show as "+44 123456".
                    contactLabel.setText("+" + contactInfo.getTelCode() + " " + contactInfo.getPhone());
                    phoneInput.setHint(getResources().getString(R.string.nuc_change_new_phone));
                    // The switcher's top is reattached to the title's bottom with zero margin, and
                    // the email branch below repeats the same step.
                    ConstraintSet constraintLayoutHelper = new ConstraintSet();
                    constraintLayoutHelper.clone(rootLayout);
                    constraintLayoutHelper.connect(viewSwitcher.getId(), ConstraintSet.TOP, titleText.getId(), ConstraintSet.BOTTOM, 0);
                    constraintLayoutHelper.applyTo(rootLayout);
                }
            } else if (contactInfo.getContactType() == 2) {
                viewSwitcher = LoginHelper.setupViewSwitcher(this, secondPage, empty, R.id.nuc_login_common_view_switcher);
                if (needLink) {
                    if (contactInfo.getEmail() != null) {
                        secondInput.setText(contactInfo.getEmail());
                        secondInput.setState(0);
                    }
                } else {
                    contactLabel = LoginHelper.findAddressText(rootLayout);
                    contactLabel.setText(contactInfo.getEmail());
                    secondInput.setHint(getResources().getString(R.string.nuc_change_new_email));
                    ConstraintSet constraintLayoutHelper = new ConstraintSet();
                    constraintLayoutHelper.clone(rootLayout);
                    constraintLayoutHelper.connect(viewSwitcher.getId(), ConstraintSet.TOP, titleText.getId(), ConstraintSet.BOTTOM, 0);
                    constraintLayoutHelper.applyTo(rootLayout);

                }
            }
        }
        // These two right-side texts are hidden in every mode.
        rightActionText.setVisibility(View.GONE);
        secondRightText.setVisibility(View.GONE);

        // The presenter is created last, after the base setup, and is used by onNextClicked and
        // onDestroy.
        presenter = new VerifyPresenter();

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
        // Cancels any verification still pending from onNextClicked. The null check covers a
        // destroy that happens before onCreate reaches the presenter assignment.
        if (presenter != null) {
            presenter.cancelVerify();
        }
    }

    @Override
    public void onFirstPageShown() {
        // The title and tracked screen name come from the contact type combined with needLink, and
        // a new link reuses the link-phone title and name.
        if (!isNewLink) {
            if (contactInfo.getContactType() == 1) {
                if (needLink) {
                    AnalyticsTracker.trackScreen("LinkPhone");
                    titleText.setText(getResources().getString(R.string.nuc_login_title_link_phone));
                } else {
                    AnalyticsTracker.trackScreen("ChangePhone");
                    titleText.setText(getResources().getString(R.string.nuc_login_title_change_phone));
                }
            } else if (contactInfo.getContactType() == 2) {
                if (needLink) {
                    AnalyticsTracker.trackScreen("LinkEmail");
                    titleText.setText(getResources().getString(R.string.nuc_link_email));
                } else {
                    AnalyticsTracker.trackScreen("ChangeEmail");
                    titleText.setText(getResources().getString(R.string.nuc_change_email));
                    // Only the change-email title is shrunk, to 30dp, and only when the app
                    // language is not Chinese.
                    if (!LocaleUtils.isChineseLanguage(ActivityLink.this)) {
                        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
                    }
                }
            }
        } else {
            AnalyticsTracker.trackScreen("LinkPhone");
            titleText.setText(getResources().getString(R.string.nuc_login_title_link_phone));
        }
    }

    @Override
    public void onFieldsReady() {

    }

    @Override
    public void onBackClicked() {

    }

    @Override
    public void onNextClicked() {
        // Tracking runs before validation, so a click is recorded even when the input is then
        // rejected.
        if (!isNewLink) {
            if (contactInfo.getContactType() == 1) {
                if (needLink) {
                    AnalyticsTracker.trackClick("LinkPhone-next");
                } else {
                    AnalyticsTracker.trackClick("ChangePhone-next");
                }
            } else if (contactInfo.getContactType() == 2) {
                if (needLink) {
                    AnalyticsTracker.trackClick("LinkEmail-next");
                } else {
                    AnalyticsTracker.trackClick("ChangeEmail-next");
                }
            }
            // The request carries the stored contact type. Phone requests add the country code id
            // and the number, and email requests add only the address. Invalid input returns
            // before showLoading, so no request goes out.
            Verify body = new Verify();
            body.setContactType(contactInfo.getContactType());
            if (contactInfo.getContactType() == 1) {
                if (!LoginHelper.validatePhone(this, phoneInput, phoneInput.getText())) {
                    return;
                }
                body.setCountryCodeId(countryCodeView.getCountryCodeId());
                body.setPhone(phoneInput.getText());
            } else if (contactInfo.getContactType() == 2) {
                if (!LoginHelper.validateEmail(this, secondInput, secondInput.getText())) {
                    return;
                }
                body.setEmail(secondInput.getText());
            }

            showLoading();
            presenter.verifyContact(body, new VerifyCallback() {
                @Override
                public void onVerifySuccess(Object o) {
                    hideLoading();
                    // A null result hides the loading indicator and does nothing else.
                    if (o == null) {
                        return;
                    }
                    CheckContact contact = (CheckContact) o;

                    if (contactInfo.getContactType() == 1) {
                        // A contact the server reports as already verified gets a warning on its
                        // field. Otherwise the code screen opens with a number chosen by needLink,
                        // the contact type and the entered value.
                        if (contact.getVerified()) {
                            LoginHelper.showWarning(ActivityLink.this, phoneInput, getResources().getString(R.string.nuc_error_linked_phone));
                        } else {
                            ActivityOtpVerification.start(ActivityLink.this,
                                    needLink ? 6 : 8, 1, getCountryAndPhone());
                        }
                    } else if (contactInfo.getContactType() == 2) {
                        if (contact.getVerified()) {
                            LoginHelper.showWarning(ActivityLink.this, secondInput, getResources().getString(R.string.nuc_error_linked_email));
                        } else {
                            ActivityOtpVerification.start(ActivityLink.this,
                                    needLink ? 7 : 9, 2, getSecondInputText());
                        }
                    }
                }

                @Override
                public void onVerifyError(final VerifyError error) {
                    hideLoading();
                    // On error the keyboard is toggled and focus returns to whichever input page
                    // is showing, before any warning is placed.
                    CommonUtils.toggleKeyboard(ActivityLink.this);
                    if (isFirstPageShown()) {
                        phoneInput.getEditText().requestFocus();
                    } else {
                        secondInput.getEditText().requestFocus();
                    }
                    // A missing error gives a generic retry warning on the active field. A parsed
                    // error always goes to showRetryError, and error code 1 also marks the field
                    // invalid.
                    if (error == null) {
                        if (contactInfo.getContactType() == 1) {
                            LoginHelper.showWarning(ActivityLink.this, phoneInput, getResources().getString(R.string.nuc_msg_try_again));
                        } else if (contactInfo.getContactType() == 2) {
                            LoginHelper.showWarning(ActivityLink.this, secondInput, getResources().getString(R.string.nuc_msg_try_again));
                        }
                    } else {
                        LoginHelper.showRetryError(ActivityLink.this, error);
                        if (error.getErrorCode() == 1) {
                            if (contactInfo.getContactType() == 1) {
                                LoginHelper.showWarning(ActivityLink.this, phoneInput, getResources().getString(R.string.nuc_error_invalid_phone));
                            } else if (contactInfo.getContactType() == 2) {
                                LoginHelper.showWarning(ActivityLink.this, secondInput, getResources().getString(R.string.nuc_error_invalid_email));
                            }
                        }
                    }
                }
            });
        } else {
            // This path handles only phones. It validates before showing loading and sends contact
            // type 1 with the country code id.
            if (!LoginHelper.validatePhone(this, phoneInput, phoneInput.getText())) {
                return;
            }

            showLoading();
            Verify body = new Verify();
            body.setContactType(1);
            body.setCountryCodeId(countryCodeView.getCountryCodeId());
            body.setPhone(phoneInput.getText());
            presenter.verifyContact(body, new VerifyCallback() {
                @Override
                public void onVerifySuccess(Object o) {
                    hideLoading();
                    if (o == null) {
                        return;
                    }
                    CheckContact contact = (CheckContact) o;

                    if (contact.getVerified()) {
                        LoginHelper.showWarning(ActivityLink.this, phoneInput, getResources().getString(R.string.nuc_error_linked_phone));
                    } else {
                        // needLink is true here unless a caller passed false together with a null
                        // contact.
                        ActivityOtpVerification.start(ActivityLink.this,
                                needLink ? 6 : 8, 1, getCountryAndPhone());
                    }
                }

                @Override
                public void onVerifyError(final VerifyError error) {
                    hideLoading();
                    CommonUtils.toggleKeyboard(ActivityLink.this);
                    if (isFirstPageShown()) {
                        phoneInput.getEditText().requestFocus();
                    } else {
                        secondInput.getEditText().requestFocus();
                    }
                    // Error handling matches the existing-contact path but always targets the
                    // phone field.
                    if (error == null) {
                        LoginHelper.showWarning(ActivityLink.this, phoneInput, getResources().getString(R.string.nuc_msg_try_again));
                    } else {
                        LoginHelper.showRetryError(ActivityLink.this, error);
                        if (error.getErrorCode() == 1) {
                            LoginHelper.showWarning(ActivityLink.this, phoneInput, getResources().getString(R.string.nuc_error_invalid_phone));
                        }
                    }
                }
            });
        }
    }
}
