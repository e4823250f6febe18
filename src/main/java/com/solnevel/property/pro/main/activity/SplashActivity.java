/*
 * Acts as the launch gate. A user who is not logged in is sent to login for a result, and on
 * return is forwarded to MainActivity only if the session now reports a login. A logged-in user
 * with a "scheme" extra has that string resolved as a VIEW intent; otherwise the launching intent
 * itself, with its extras, is redirected to MainActivity.
 */
package com.solnevel.property.pro.main.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.solnevel.android.usercenter.login.activity.ActivityAgentLoginStarter;
import com.solnevel.living.account.UserSession;

public class SplashActivity extends AppCompatActivity {

    /**
     * Matched in onActivityResult to recognise the return from login.
     */
    private int requestCodeLogin = 110;

    public static void start(Context context) {
        context.startActivity(new Intent(context, SplashActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!UserSession.getInstance().isLoggedIn()) {
            startActivityForResult(new Intent(this, ActivityAgentLoginStarter.class), requestCodeLogin);
            return;
        }

        if (getIntent().hasExtra("scheme")) {
            handleScheme();
        } else {
            // setClass reuses the incoming intent, so its data and extras reach MainActivity.
            startActivity(getIntent().setClass(this, MainActivity.class));
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes later getIntent calls, such as the forward after login, use the newest intent.
        setIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == requestCodeLogin) {
            // The result code is ignored; success is judged only from session state, and the
            // splash finishes either way.
            if (UserSession.getInstance().isLoggedIn()) {
                startActivity(getIntent().setClass(this, MainActivity.class));
            }
            finish();
        }
    }

    private void handleScheme() {
        Intent schemeIntent = new Intent(Intent.ACTION_VIEW);
        String schemeExtra = getIntent().getStringExtra("scheme");
        // A missing extra is parsed from an empty string instead of passing null.
        Uri schemeUri = Uri.parse(schemeExtra == null ? "" : schemeExtra);
        schemeIntent.setData(schemeUri);

        String scheme = schemeUri.getScheme();
        if ("nestiapro".equals(scheme)) {
            // If an activity resolves the VIEW intent, the link is handed to it directly.
            if (getPackageManager().queryIntentActivities(schemeIntent, 0).size() > 0) {
                startActivity(schemeIntent);
                finish();
            } else if (!getIntent().getBooleanExtra("CANT_RESOLVE_SCHEME", false)) {
                Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mainIntent.putExtra("CANT_RESOLVE_SCHEME", true);
                startActivity(mainIntent);
                finish();
            }
        }
        // Reached when no branch above finished, such as for a different scheme: the original
        // intent goes to MainActivity.
        if (!isFinishing()) {
            startActivity(getIntent().setClass(this, MainActivity.class));
            finish();
        }
    }
}
