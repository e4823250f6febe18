/*
 * Routes a deep-link URI by its path to the lucky draw or game center screen, then always finishes
 * without showing any UI of its own.
 */
package com.solnevel.android.usercenter.interactivead.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

public class ActivityInteractiveAdSchemeMatcher extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Uri uri = getIntent().getData();
        if (uri != null) {
            try {
                String path = uri.getPath();
                if (TextUtils.equals(path, "/luckydraw")) {
                    ActivityLuckyDraw.start(this);
                } else if (TextUtils.equals(path, "/gamecenter")) {
                    ActivityGameCenter.start(this);
                }
            } catch (Exception ignored) {

            } catch (Throwable e) {
                // Any Exception is ignored; other throwables finish the activity before being
                // rethrown.
                finish();
                throw e;
            }
        }

        finish();
    }
}
