/*
 * Routes an incoming deep-link URI, then closes this activity. A "/signup" path opens sign-up with
 * a registration request built from the query parameters when no user is logged in, and otherwise
 * opens the URI carried in the "scheme" parameter. A "/home" path opens the main tab at index 0.
 */
package com.solnevel.android.usercenter.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.solnevel.android.restfulapi.usercenter.model.login.RegisterRequest;
import com.solnevel.android.usercenter.login.activity.ActivitySignUp;
import com.solnevel.living.account.UserSession;
import com.solnevel.living.base.utils.CommonUtils;
import com.solnevel.living.base.utils.DeepLinkNavigator;

public class ActivityUserSchemeMatcher extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no URI data there is nothing to route, so the outer else only closes the screen.
        Uri u = getIntent().getData();
        if (u != null) {
            try {
                String pathSegment = u.getPath();
                if (TextUtils.equals("/signup", pathSegment)) {
                    String scheme = u.getQueryParameter("scheme");
                    // The "scheme" value is read before this branch because both outcomes use it:
                    // as a field of the registration request, or as the target to open.
                    if (!UserSession.getInstance().isLoggedIn()) {
                        // need login
                        String code = u.getQueryParameter("code");
                        String phoneNumber = u.getQueryParameter("phone");
                        String source = u.getQueryParameter("register_source");

                        RegisterRequest registerRequest = new RegisterRequest();
                        registerRequest.setScheme(scheme);
                        try {
                            // A missing "register_source" reaches Integer.valueOf as null, which
                            // also throws NumberFormatException, so the source simply stays unset.
                            registerRequest.setRegisterSource(Integer.valueOf(source));
                        } catch (NumberFormatException ignoredSource) {
                        }
                        // The extend key is set only when both values exist, e.g. phone 91234567
                        // and code ab12 give "91234567,ab12".
                        if (phoneNumber != null && code != null) {
                            registerRequest.setRegisterExtendKey(phoneNumber + "," + code);
                        }

                        ActivitySignUp.startWithRequest(this, registerRequest);
                    } else {
                        // already logged in
                        DeepLinkNavigator.openUri(this, Uri.parse(scheme));
                    }
                } else if ("/home".equals(pathSegment)) {
                    CommonUtils.openMainTab(this, 0);
                }
            } catch (Exception ignored) {

            } finally {
                // Finishing in finally closes the screen whether routing succeeded, threw, or
                // matched no known path.
                finish();
            }
        } else
            finish();
    }
}
