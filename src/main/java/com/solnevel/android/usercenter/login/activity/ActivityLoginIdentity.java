/*
 * Lets a known user, shown by avatar and address, sign in with either a password or a one-time
 * code. A view switcher built from the inherited password and OTP layouts moves between the two.
 * The contact type, address and avatar URL arrive as intent extras, and the base class supplies
 * the contact fields and shared actions such as submitVerify and requestOtp. The first time the
 * OTP page is reached, the screen requests a code and starts the countdown, and otpSendPending
 * stops later flips from sending again. A switch-user flow is launched with request code 222, and
 * a successful result from it closes this screen.
 */
package com.solnevel.android.usercenter.login.activity;

import android.app.Activity;
import com.solnevel.imagegallery.util.DisplayUtil;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.solnevel.android.imageloader.ImageRequest;
import com.solnevel.android.imageloader.transform.PlaceholderTransformation;
import com.solnevel.android.imageloader.transform.Transformation;
import com.solnevel.android.uikit.toolbar.Toolbar;
import com.solnevel.android.usercenter.R;
import com.solnevel.android.usercenter.login.ui.LoginHelper;
import de.hdodenhof.circleimageview.CircleImageView;
import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.living.base.utils.CommonUtils;

public class ActivityLoginIdentity extends BaseLoginPasswordActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private ConstraintLayout rootLayout;
    private ConstraintLayout subtitleLayout;
    private CircleImageView avatarView;
    private TextView addressView;
    private TextView switchUserView;
    private ViewSwitcher viewSwitcher;
    private String avatarUrl;
    /**
     * Stays true until a code has been requested from this screen. Both paths that open the OTP
     * page clear it.
     */
    private boolean otpSendPending = true;

    /**
     * Forwards the eventual result to the caller's requester through FORWARD_RESULT and plays the
     * enter transition.
     */
    public static void start(Activity activity, int contactType, String contactAddress, String avatarUrl) {
        Intent intent = new Intent(activity, ActivityLoginIdentity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        // The extra keys carry the ActivityBaseLoginPassword names, and the avatar key must match
        // the one read in initIdentityViews.
        intent.putExtra("com.solnevel.android.usercenter.login.activity.ActivityBaseLoginPassword.EXTRA_BASE_LOGIN_PASSWORD_ADDRESS", contactAddress);
        intent.putExtra("com.solnevel.android.usercenter.login.activity.ActivityBaseLoginPassword.EXTRA_BASE_LOGIN_PASSWORD_CONTACT_TYPE", contactType);
        intent.putExtra("com.solnevel.android.usercenter.login.activity.ActivityBaseLoginPassword.EXTRA_BASE_LOGIN_PASSWORD_AVATAR", avatarUrl);
        activity.startActivity(intent);
        LoginHelper.applyEnterTransition(activity);
    }

    /**
     * Puts the same extras as start but leaves out FORWARD_RESULT, which Android refuses alongside
     * a result request.
     */
    public static void startForResult(Activity activity, int contactType, String contactAddress, String avatarUrl, int requestCode) {
        Intent intent = new Intent(activity, ActivityLoginIdentity.class);
        intent.putExtra("com.solnevel.android.usercenter.login.activity.ActivityBaseLoginPassword.EXTRA_BASE_LOGIN_PASSWORD_ADDRESS", contactAddress);
        intent.putExtra("com.solnevel.android.usercenter.login.activity.ActivityBaseLoginPassword.EXTRA_BASE_LOGIN_PASSWORD_CONTACT_TYPE", contactType);
        intent.putExtra("com.solnevel.android.usercenter.login.activity.ActivityBaseLoginPassword.EXTRA_BASE_LOGIN_PASSWORD_AVATAR", avatarUrl);
        activity.startActivityForResult(intent, requestCode);
        LoginHelper.applyEnterTransition(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nuc_activity_login_common_with_avatar);

        AnalyticsTracker.trackScreen("Login-knownUser-PasswordOrOTP");

        initIdentityViews();
        // Runs after initIdentityViews so switchUserView, which the keyboard callbacks toggle,
        // already exists.
        setupKeyboardListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the screen returns to the foreground on the OTP page, the keyboard is hidden.
        if (viewSwitcher.getCurrentView() == otpLayout) {
            CommonUtils.hideKeyboard(ActivityLoginIdentity.this);
        }
    }

    @Override
    public void finish() {
        CommonUtils.hideKeyboard(ActivityLoginIdentity.this);
        super.finish();
        LoginHelper.applyCloseTransition(ActivityLoginIdentity.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 222 is the request code given to the switch-user flow in onClick. Only an OK result for
        // it closes this screen; a cancel leaves it open.
        if (resultCode == RESULT_OK && requestCode == 222) {
            finish();
        }
    }

    private void initIdentityViews() {
        avatarUrl = getIntent().getStringExtra("com.solnevel.android.usercenter.login.activity.ActivityBaseLoginPassword.EXTRA_BASE_LOGIN_PASSWORD_AVATAR");

        toolbar = (Toolbar) findViewById(R.id.nuc_login_common_with_avatar_toolbar);
        toolbar.setNavIcon(ContextCompat.getDrawable(ActivityLoginIdentity.this, R.drawable.nr_ic_close));

        rootLayout = (ConstraintLayout) findViewById(R.id.root_layout);
        // Any touch on the background hides the keyboard. Returning false lets the touch continue
        // to other handlers.
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CommonUtils.hideKeyboard(ActivityLoginIdentity.this);
                return false;
            }
        });
        subtitleLayout = (ConstraintLayout) findViewById(R.id.nuc_login_common_with_avatar_subtitle_layout);
        avatarView = (CircleImageView) findViewById(R.id.nuc_login_common_with_avatar_avatar);
        // An empty or null URL shows the empty-avatar drawable directly. Otherwise an 84dp
        // thumbnail is loaded, with the same drawable used as placeholder and error image.
        if (TextUtils.isEmpty(avatarUrl)) {
            avatarView.setImageResource(R.drawable.nr_bg_empty_avatar);
        } else {
            ImageRequest.with(ActivityLoginIdentity.this)
                    .url(avatarUrl)
                    .sizeDp(84, 84)
                    .thumbnail()
                    .transform(new Transformation[]{new PlaceholderTransformation()})
                    .error(R.drawable.nr_bg_empty_avatar)
                    .placeholder(R.drawable.nr_bg_empty_avatar)
                    .into(avatarView);
        }
        addressView = (TextView) findViewById(R.id.nuc_login_common_with_avatar_edit);
        // Phone contacts are shown as "+", the country id, a space and the number, so countryId 44
        // and phoneNumber 12345 give "+44 12345". Other types show the address as given.
        if (contactType == 1) {
            addressView.setText("+" + countryId + " " + phoneNumber);
        } else {
            addressView.setText(contactAddress);
        }
        switchUserView = (TextView) findViewById(R.id.nuc_login_common_with_avatar_switch_user);
        switchUserView.setVisibility(View.VISIBLE);
        switchUserView.setOnClickListener(this);

        // The avatar header already shows the address, so the inherited help button and address
        // text are hidden.
        helpButton.setVisibility(View.GONE);
        addressText.setVisibility(View.GONE);

        viewSwitcher = LoginHelper.setupViewSwitcher(ActivityLoginIdentity.this, passwordLayout, otpLayout, R.id.nuc_login_common_with_avatar_view_switcher);

        // place the view switcher below the subtitle
        ConstraintSet constraintSet = new ConstraintSet();
        // clone copies the constraints of every child of rootLayout. Only the switcher's top is
        // then connected to the subtitle's bottom with a 20dp margin, and applyTo writes the set
        // back, leaving the rest unchanged.
        constraintSet.clone(rootLayout);
        constraintSet.connect(viewSwitcher.getId(), ConstraintSet.TOP, subtitleLayout.getId(), ConstraintSet.BOTTOM, DisplayUtil.dpToPx(ActivityLoginIdentity.this, 20.0F));
        constraintSet.applyTo(rootLayout);

        ConstraintSet otpSet = new ConstraintSet();
        otpSet.clone(otpLayout);
        // Parent id 0 is ConstraintSet.PARENT_ID, so the timer text and the get-code button are
        // centred across otpLayout.
        otpSet.centerHorizontally(otpTimerText.getId(), 0);
        otpSet.centerHorizontally(getCodeButton.getId(), 0);
        otpSet.applyTo(otpLayout);
    }

    @Override
    protected void onKeyboardShown(int keyboardHeight) {
        super.onKeyboardShown(keyboardHeight);
        // The switch-user link is hidden while the keyboard is up and comes back 100 ms after the
        // keyboard hides.
        switchUserView.setVisibility(View.GONE);
    }

    @Override
    protected void onKeyboardHidden() {
        super.onKeyboardHidden();
        switchUserView.postDelayed(new Runnable() {
            @Override
            public void run() {
                switchUserView.setVisibility(View.VISIBLE);
            }
        }, 100);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        // Both left-side texts flip the page, and the page is checked after the flip. Landing on
        // the password page therefore logs the return from OTP.
        if (viewId == R.id.login_view_common_left_text || viewId == R.id.otp_option_left_text) {
            viewSwitcher.showNext();
            if (viewSwitcher.getCurrentView() == passwordLayout) {
                AnalyticsTracker.trackClick("login-knownUser-OTP-loginPassword");
            } else if (viewSwitcher.getCurrentView() == otpLayout) {
                AnalyticsTracker.trackClick("login-knownUser-loginOTP");
                // Sends a code only on the first flip to the OTP page. Focus moves to the code
                // input after 500 ms, the flag is cleared, then the countdown starts and the
                // request is made.
                if (otpSendPending) {
                    AnalyticsTracker.trackClick("login-knownUser-OTP-sendOTP");
                    otpInput.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            otpInput.requestFocus();
                        }
                    }, 500);
                    otpSendPending = false;
                    otpCountdown.start();
                    requestOtp();
                }
            }
        } else if (viewId == R.id.nuc_login_common_with_avatar_switch_user) {
            AnalyticsTracker.trackClick("login-knownUser-switchUser");
            // Request code 222 ties this launch to the check in onActivityResult.
            ActivityLoginStarter.startForSwitchUser(ActivityLoginIdentity.this, 222);
        }
    }

    @Override
    public void submitVerify(String password) {
        // A failed validation returns before anything else. The keyboard is hidden only when the
        // OTP page is showing, and then the base submit takes over.
        if (!LoginHelper.validatePassword(ActivityLoginIdentity.this, passwordInput, password, false)) return;
        if (viewSwitcher.getCurrentView() == otpLayout) {
            CommonUtils.hideKeyboard(ActivityLoginIdentity.this);
        }
        super.submitVerify(password);
    }

    @Override
    public void onLoginViaOtpConfirmed() {
        // Flips the page and clears otpSendPending at once, so a manual flip made before the
        // delayed block runs cannot send a second code.
        viewSwitcher.showNext();
        otpSendPending = false;
        otpInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                otpInput.requestFocus();
                // After the 500 ms delay, a code is requested only if the countdown is idle, so a
                // request already counting down is not repeated.
                if (!otpCountdown.isRunning()) {
                    otpCountdown.start();
                    requestOtp();
                }
            }
        }, 500);
    }

    @Override
    public void onForgotPasswordClicked() {
        // The remaining callbacks only log analytics events.
        AnalyticsTracker.trackClick("login-knownUser-forgetPassword");
    }

    @Override
    public void onOtpOptionClicked() {
        AnalyticsTracker.trackClick("login-knownUser-OTP-feedback");
    }

    @Override
    public void onGetCodeClicked() {
        AnalyticsTracker.trackClick("login-knownUser-OTP-resendOTP");
    }
}
