/*
 * Stand-in for Google sign-in (play-services-auth, a sign-in SDK): the result of a sign-in. Here
 * every sign-in ends unsigned: there is no Google sign-in service.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {

    public boolean isSuccess() {
        return false;
    }

    public GoogleSignInAccount getSignInAccount() {
        return null;
    }
}
