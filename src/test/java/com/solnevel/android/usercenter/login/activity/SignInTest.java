/*
 * Tests the sign-in screens and provides two helpers the other account tests import: snackbar for
 * the message a screen last showed, and signedInAs for checking the active session and profile
 * name. The agent landing page must offer log-in, sign-up and a help-line call that asks for
 * CALL_PHONE first. Phone-then-password sign-in must report an empty password on the screen and a
 * wrong one after the server answers. Unknown phones, the fixed dial code, codes typed or read
 * from an SMS Retriever broadcast, and a saved account signing in for the screen that asked are
 * also checked.
 */
package com.solnevel.android.usercenter.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.solnevel.android.uikit.banner.BannerView;
import com.solnevel.android.usercenter.R;
import com.solnevel.android.usercenter.login.ui.LoginHelper;
import com.solnevel.living.account.UserSession;
import com.solnevel.living.session.UserProfileManager;
import com.solnevel.testing.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class SignInTest extends AppTest {

    /** What the screen's last snackbar says. */
    static String snackbar(Activity screen) {
        // Runs pending main-looper tasks first, so a snackbar posted by the last click is already
        // in the decor view.
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = screen.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        // Null when no snackbar is shown. Callers compare with a string constant on the left of
        // equals, so waitFor conditions cope with that null.
        return text == null ? null : text.getText().toString();
    }

    static void signedInAs(String name) throws InterruptedException {
        assertTrue(UserSession.getInstance().isLoggedIn());
        // The name is read from the cached profile, so a login that sets the session but not the
        // profile fails here.
        assertEquals(name, UserProfileManager.getInstance().getProfile().getName());
        inviteCodeStored();
    }

    @Test
    public void agentLandingOffersLogInSignUpAndTheHelpLine() {
        Activity host = host();
        // Started for result with request code 110, so the landing screen has a caller to report
        // to.
        host.startActivityForResult(new Intent(host, ActivityAgentLoginStarter.class), 110);
        ActivityAgentLoginStarter landing = open(ActivityAgentLoginStarter.class);
        BannerView<?, ?> banner = landing.findViewById(R.id.banner_view);
        // The banner's first child is its ViewPager, and its adapter must hold exactly two pages.
        assertEquals(2, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());

        landing.findViewById(R.id.agent_btn_log_in).performClick();
        assertEquals(ActivityLogin.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
        landing.findViewById(R.id.agent_btn_sign_up).performClick();
        assertEquals(ActivitySignUp.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());

        // The help-line control opens a confirm dialog. Accepting it requests CALL_PHONE with
        // request code 1, which is read back before the permission is granted.
        landing.findViewById(R.id.agent_starter_contact_phone).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(landing).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The grant is delivered by calling onRequestPermissionsResult by hand with the same code
        // 1. After that the screen must start an ACTION_CALL intent for the help-line number.
        landing.onRequestPermissionsResult(1, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(landing).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+65 60000000", call.getDataString());
    }

    @Test
    public void agentIdentifiesByPhoneAndSignsInWithPassword() throws Exception {
        ActivityLogin.start(host());
        ActivityLogin login = open(ActivityLogin.class);
        login.phoneInput.setText("91234567");
        login.nextButton.performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

        ActivityLoginPassword password = open(ActivityLoginPassword.class);
        // An empty password is caught on the screen, so the snackbar is read without waiting.
        password.passwordInput.setText("");
        password.loginButton.performClick();
        assertEquals(password.getString(R.string.nuc_error_password_null), snackbar(password));
        password.passwordInput.setText("wrong-one");
        password.loginButton.performClick();
        // A wrong password needs the server's answer, hence the wait. The session must stay signed
        // out afterwards.
        waitFor(() -> password.getString(R.string.nuc_error_invalid_password).equals(snackbar(password)));
        assertFalse(UserSession.getInstance().isLoggedIn());

        password.passwordInput.setText("secret123");
        password.loginButton.performClick();
        waitFor(password::isFinishing);
        signedInAs("Alice Tan");
    }

    @Test
    public void anUnknownPhoneIsOfferedTheSignUp() throws Exception {
        ActivityLogin.start(host());
        ActivityLogin login = open(ActivityLogin.class);
        login.phoneInput.setText("90000001");
        login.nextButton.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // An unknown phone shows a dialog and no activity start may be queued.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void theAgentAppKeepsTheDialCodeFixed() {
        ActivityLogin.start(host());
        ActivityLogin login = open(ActivityLogin.class);
        // Tapping the dial code in this app opens no picker. The id stays 189 and the label stays
        // on Singapore (+65).
        login.countryCodeView.performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertEquals(189, (int) login.getCountryCodeId());
        assertEquals("Singapore (+65)", ((TextView) login.countryCodeView.findViewById(R.id.nuc_login_view_common_country_code)).getText().toString());
    }

    @Test
    public void aTypedOneTimeCodeSignsIn() throws Exception {
        ActivityLoginPassword.start(host(), 1, "189|65|Singapore|98765432");
        ActivityLoginPassword screen = open(ActivityLoginPassword.class);
        screen.switchToOtpButton.performClick();
        waitFor(() -> codeSentTo("1:189:98765432") != null);

        // Picks a wrong code that cannot match the real one: ones if the backend sent all zeros,
        // zeros otherwise. Setting the text alone submits, because no button is pressed.
        screen.otpInput.setText("000000".equals(codeSentTo("1:189:98765432")) ? "111111" : "000000");
        waitFor(() -> screen.getString(R.string.nuc_error_invalid_otp).equals(snackbar(screen)));
        screen.otpInput.setText(codeSentTo("1:189:98765432"));
        waitFor(screen::isFinishing);
        signedInAs("Ben Lim");
    }

    @Test
    public void theCodeInTheRetrievedSmsSignsIn() throws Exception {
        ActivityLoginPassword.start(host(), 1, "189|65|Singapore|91234567");
        ActivityLoginPassword screen = open(ActivityLoginPassword.class);
        screen.switchToOtpButton.performClick();
        waitFor(() -> codeSentTo("1:189:91234567") != null);

        // The broadcast carries a SUCCESS status and a message containing the sent code. The
        // screen must take the code out of the message, fill the six-digit field and sign in.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> Your verification code is " + codeSentTo("1:189:91234567") + ". FA+9qCX9VSu"));
        waitFor(screen::isFinishing);
        assertEquals(6, screen.otpInput.length());
        signedInAs("Alice Tan");
    }

    @Test
    public void aSavedUserSignsInForTheScreenThatAsked() throws Exception {
        // Saves an account of contact type 1 so the login hub finds it on start.
        LoginHelper.saveLoginAccount(RuntimeEnvironment.getApplication(), 1, "189|65|Singapore|91234567", null);
        Activity asking = host();
        ActivityLoginStarter.startForResult(asking, 10);
        // The hub is built from the intent the host queued. Its calling activity is set before
        // setup so it knows which screen asked.
        ActivityController<ActivityLoginStarter> starter = Robolectric.buildActivity(ActivityLoginStarter.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        shadowOf(starter.get()).setCallingActivity(asking.getComponentName());
        starter.setup();
        // With a saved account the hub stays open while the identity screen handles the password.
        assertFalse(starter.get().isFinishing());
        ActivityLoginIdentity identity = open(ActivityLoginIdentity.class);
        identity.passwordInput.setText("secret123");
        identity.loginButton.performClick();
        waitFor(identity::isFinishing);

        // The identity screen's result code is fed back to the hub, which must then set RESULT_OK
        // as its own result for the screen that asked.
        shadowOf(starter.get()).receiveResult(identity.getIntent(), shadowOf(identity).getResultCode(), null);
        assertEquals(Activity.RESULT_OK, shadowOf(starter.get()).getResultCode());
    }
}
