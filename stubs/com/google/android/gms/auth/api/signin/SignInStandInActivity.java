/*
 * Stand-in for Google sign-in's own screen (play-services-auth, a sign-in SDK): there is no Google
 * account to sign in with, so it answers "cancelled" at once.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.os.Bundle;

public class SignInStandInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
