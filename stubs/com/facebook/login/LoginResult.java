/*
 * Stand-in for Facebook Login (a sign-in SDK): the result of a Facebook sign-in, which this
 * stand-in never produces.
 */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

    public AccessToken getAccessToken() {
        return null;
    }
}
