/*
 * Stand-in for Google sign-in (play-services-auth, a sign-in SDK): its entry points. Sign-in
 * opens a screen that answers "cancelled"; sign-out succeeds with nobody signed in.
 */
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.SignInStandInActivity;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public final class Auth {

    public static final Object GOOGLE_SIGN_IN_API = new Object();

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

    private Auth() {
    }

    public static final class GoogleSignInApi {

        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent().setClassName("com.solnevel.property.pro", SignInStandInActivity.class.getName());
        }

        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            // Ignores the intent and always reports failure with no account; the real call reads
            // the sign-in result out of the intent.
            return new GoogleSignInResult();
        }

        public SignOut signOut(GoogleApiClient client) {
            return new SignOut();
        }
    }

    public static final class SignOut {
        public void setResultCallback(ResultCallback<? super Status> callback) {
            callback.onResult(new Status(CommonStatusCodes.SUCCESS));
        }
    }
}
