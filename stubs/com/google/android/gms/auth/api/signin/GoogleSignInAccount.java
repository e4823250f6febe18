/*
 * Stand-in for Google sign-in (play-services-auth, a sign-in SDK): a signed-in account, which
 * this stand-in never produces.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    public String getServerAuthCode() {
        return null;
    }
}
