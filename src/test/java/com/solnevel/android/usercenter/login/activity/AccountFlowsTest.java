/*
 * Drives the account screens end to end against the test backend: sign-up by phone, password
 * recovery, a known user signing in or switching, social sign-in, verifying a phone for a token,
 * and linking a phone, renaming and signing out. Each flow starts its first screen through that
 * screen's static starter and waits for the next activity start after each button. It then uses
 * enterCode to type the one-time code recorded for the contact. It ends by checking the session
 * with SignInTest.signedInAs and the user row stored on the backend. The waits between screens
 * matter because the next screen only appears after the request behind the button returns.
 */
package com.solnevel.android.usercenter.login.activity;

import static com.solnevel.android.usercenter.login.activity.SignInTest.signedInAs;
import static com.solnevel.android.usercenter.login.activity.SignInTest.snackbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.google.android.gms.auth.api.signin.SignInStandInActivity;
import com.solnevel.android.restfulapi.common.model.Token;
import com.solnevel.android.restfulapi.common.model.User;
import com.solnevel.android.restfulapi.usercenter.api.LoginApiRx;
import com.solnevel.android.restfulapi.usercenter.model.login.Verify;
import com.solnevel.android.uikit.AuthCodeInputView;
import com.solnevel.android.usercenter.R;
import com.solnevel.android.usercenter.login.presenter.LoginPresenter;
import com.solnevel.living.account.UserSession;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.living.base.network.HttpClientProvider;
import com.solnevel.living.session.UserProfileManager;
import com.solnevel.testing.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import java.io.IOException;
import okhttp3.Request;

public class AccountFlowsTest extends AppTest {

    /**
     * Calls the login API directly, with no screen involved, and blocks on toBlocking().first()
     * until the single response arrives. Contact type 1 and country code id 189 are the same
     * values that begin the keys passed to enterCode.
     */
    private static Token logIn(String phone, String password) {
        Verify verify = new Verify();
        verify.setContactType(1);
        verify.setCountryCodeId(189);
        verify.setPhone(phone);
        verify.setPassword(password);
        return ApiClient.create(LoginApiRx.class).login(verify).toBlocking().first().body();
    }

    /** Types the code the backend sent into the one-time code screen now shown. */
    private static ActivityOtpVerification enterCode(String contact) throws Exception {
        // The code screen is opened first, then the wait holds until the backend has recorded a
        // code for this contact key. codeSentTo is read again for the text, so the typed code is
        // the one sent to this contact.
        ActivityOtpVerification otp = open(ActivityOtpVerification.class);
        waitFor(() -> codeSentTo(contact) != null);
        ((AuthCodeInputView) otp.findViewById(R.id.otp_input_view)).setText(codeSentTo(contact));
        // Returned so callers can wait for the code screen itself to finish when the code ends the
        // flow.
        return otp;
    }

    @Test
    public void signUpByPhoneEndsSignedIn() throws Exception {
        // Started for result with request code 7, but the test never reads that result. It checks
        // the session and the stored user instead.
        ActivitySignUp.startForResult(host(), 7);
        ActivitySignUp signUp = open(ActivitySignUp.class);
        signUp.phoneInput.setText("90002222");
        // Next asks for a code for the typed phone. The wait below holds until the code screen has
        // been started.
        signUp.nextButton.performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        enterCode("1:189:90002222");
        // A correct code leads to a second start, the profile screen where a name and password are
        // set.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

        ActivitySignUpProfile profile = open(ActivitySignUpProfile.class);
        ((EditText) profile.findViewById(R.id.et_name)).setText("Eve Goh");
        ((EditText) profile.findViewById(R.id.et_password)).setText("12345");
        // A five-character password is refused with the length message. The snackbar is read
        // straight after the click with no wait, so this check runs on the screen before any
        // request.
        profile.findViewById(R.id.btn_done).performClick();
        assertEquals(profile.getString(R.string.nuc_error_password_length), snackbar(profile));
        ((EditText) profile.findViewById(R.id.et_password)).setText("evegoh123");
        profile.findViewById(R.id.btn_done).performClick();
        waitFor(profile::isFinishing);
        signedInAs("Eve Goh");
        // The phone typed on the first screen must be the one stored on the new user's row, which
        // ties both ends of the flow together.
        assertEquals("90002222", stored("users", "name", "Eve Goh").path("phone").asText());
    }

    @Test
    public void aForgottenPasswordIsReplacedAfterTheCode() throws Exception {
        // The phone comes from the account string passed here, so next is pressed without typing
        // anything.
        ActivityRecoverPassword.start(host(), 1, "189|65|+65|93334444", false);
        ActivityRecoverPassword recover = open(ActivityRecoverPassword.class);
        recover.nextButton.performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        enterCode("1:189:93334444");
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

        ActivityRecoverNewPassword newPassword = open(ActivityRecoverNewPassword.class);
        newPassword.passwordInput.setText("carol-new-1");
        // Saving the new password also signs in. The screen finishes, the session belongs to the
        // recovered user, and that user's stored password is the new one.
        newPassword.loginButton.performClick();
        waitFor(newPassword::isFinishing);
        signedInAs("Carol Ng");
        assertEquals("carol-new-1", stored("users", "name", "Carol Ng").path("password").asText());
    }

    @Test
    public void aKnownUserSignsInOrSwitchesUser() throws Exception {
        // Opened for an e-mail contact (type 2). The switch-user control must start the login hub
        // with the switch flag set instead of signing in.
        ActivityLoginIdentity.start(host(), 2, "carol.ng@harbour-realty.example", null);
        ActivityLoginIdentity identity = open(ActivityLoginIdentity.class);
        identity.findViewById(R.id.nuc_login_common_with_avatar_switch_user).performClick();
        Intent switchUser = shadowOf(identity).getNextStartedActivity();
        assertEquals(ActivityLoginStarter.class.getName(), switchUser.getComponent().getClassName());
        assertTrue(switchUser.getBooleanExtra("com.solnevel.android.usercenter.login.activity.ActivityLoginStarter.EXTRA_SWITCH_USER", false));

        // The password is read from the backend row, not written here, so the test follows
        // whatever the seeded user has.
        identity.passwordInput.setText(stored("users", "name", "Carol Ng").path("password").asText());
        identity.loginButton.performClick();
        waitFor(identity::isFinishing);
        signedInAs("Carol Ng");
    }

    @Test
    public void socialSignInWithoutThoseServicesEndsCancelled() throws Exception {
        ActivityLoginStarter.start(host());
        ActivityLoginStarter hub = open(ActivityLoginStarter.class);
        // Facebook sign-in only shows the social error snackbar and starts nothing.
        hub.findViewById(R.id.nuc_btn_facebook_login).performClick();
        assertEquals(hub.getString(R.string.nuc_error_social_login), snackbar(hub));

        hub.findViewById(R.id.nuc_btn_google_login).performClick();
        // Google sign-in starts an activity for result. That activity is built from the started
        // intent, and its result code is handed back to the hub.
        ShadowActivity.IntentForResult google = shadowOf(hub).getNextStartedActivityForResult();
        Activity signIn = Robolectric.buildActivity(
                SignInStandInActivity.class, google.intent).setup().get();
        // receiveResult passes null data, so the hub gets only the result code. It must stay open
        // and leave the user signed out.
        shadowOf(hub).receiveResult(google.intent, shadowOf(signIn).getResultCode(), null);
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertFalse(hub.isFinishing());

        hub.findViewById(R.id.nuc_btn_log_in).performClick();
        // After the social buttons, plain log-in still opens the phone login screen.
        assertEquals(ActivityLogin.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSocialAccountWithoutAVerifiedContactVerifiesAPhone() throws Exception {
        // The token comes from a password login of a seeded account. The verify screen takes it
        // with request code 5 and must finish the sign-in once a phone is verified.
        Token social = logIn("97770000", "fayong2024");
        ActivityVerify.startWithToken(host(), social, false, 5);
        ActivityVerify verify = open(ActivityVerify.class);
        verify.phoneInput.setText("97778888");
        verify.nextButton.performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        ActivityOtpVerification otp = enterCode("1:189:97778888");
        waitFor(otp::isFinishing);
        signedInAs("Fay Ong");
        // The verified number replaces the phone on that user's row.
        assertEquals("97778888", stored("users", "name", "Fay Ong").path("phone").asText());
    }

    @Test
    public void aSignedInAgentLinksAPhoneRenamesAndSignsOut() throws Exception {
        signInAs(4);
        // Only contact type 1 is set on the contact given to the link screen. The phone itself is
        // typed below.
        User.VerifyContact noPhone = new User.VerifyContact();
        noPhone.setContactType(1);
        ActivityLink.startLinkForResult(host(), noPhone, true, 32);
        ActivityLink link = open(ActivityLink.class);
        link.phoneInput.setText("96667777");
        link.nextButton.performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        ActivityOtpVerification otp = enterCode("1:189:96667777");
        waitFor(otp::isFinishing);
        // Linking stores the new phone on the signed-in user's row.
        assertEquals("96667777", stored("users", "name", "Dan Wong").path("phone").asText());

        // ActivityChangeName.startForResult takes a Fragment, so a bare fragment is committed into
        // a plain FragmentActivity to act as the caller. commitNow makes sure it is attached
        // before the start.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment();
        host.getSupportFragmentManager().beginTransaction().add(fragment, "profile").commitNow();
        ActivityChangeName.startForResult(fragment, "Dan Wong", 3);
        ActivityChangeName rename = open(ActivityChangeName.class);
        // The new name is typed into the field named phoneInput. The first name brings up a dialog
        // and the screen stays open, and only the second name lets it finish.
        rename.phoneInput.setText("Alice Tan");
        rename.nextButton.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        rename.phoneInput.setText("Daniel Wong");
        rename.nextButton.performClick();
        waitFor(rename::isFinishing);
        // The cached local profile must already hold the accepted name.
        assertEquals("Daniel Wong", UserProfileManager.getInstance().getProfile().getName());

        // The token is kept before logout so it can be tried again once the session is cleared.
        String token = UserSession.getInstance().getToken();
        new LoginPresenter().logoutWithActivity(rename, null);
        // Logout clears the local session at once. The server-side effect is checked by polling
        // below.
        assertFalse(UserSession.getInstance().isLoggedIn());
        // Repeats a raw request with the old token until the server answers 401. An IOException
        // fails the test at once instead of being retried.
        waitFor(() -> {
            try {
                return HttpClientProvider.getClient().newCall(new Request.Builder()
                        .url("https://user.portal.example/api/v4.5/user").header("Authorization", token).build())
                        .execute().code() == 401;
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
    }
}
