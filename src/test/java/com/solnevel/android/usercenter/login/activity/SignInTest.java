package com.solnevel.android.usercenter.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.Snackbar;
import android.widget.TextView;

import com.solnevel.android.usercenter.R;
import com.solnevel.living.account.UserSession;
import com.solnevel.testing.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SignInTest extends AppTest {

    /** What the screen's last snackbar says. */
    private static String snackbar(Activity screen) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TextView text = screen.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void agentIdentifiesByPhoneAndSignsInWithPassword() throws Exception {
        ActivityLogin.start(host());
        ActivityLogin login = open(ActivityLogin.class);
        login.phoneInput.setText("91234567");
        login.nextButton.performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

        ActivityLoginPassword password = open(ActivityLoginPassword.class);
        password.passwordInput.setText("");
        password.loginButton.performClick();
        assertEquals(password.getString(R.string.nuc_error_password_null), snackbar(password));
        password.passwordInput.setText("wrong-one");
        password.loginButton.performClick();
        waitFor(() -> password.getString(R.string.nuc_error_invalid_password).equals(snackbar(password)));

        password.passwordInput.setText("secret123");
        password.loginButton.performClick();
        waitFor(password::isFinishing);
        assertTrue(UserSession.getInstance().isLoggedIn());
        assertEquals("Alice Tan", com.solnevel.living.session.UserProfileManager.getInstance().getProfile().getName());
    }
}
