/*
 * Routes each activity's base context through LocaleUtils.wrapLocale, so its resources use the
 * saved language.
 */
package com.solnevel.android.util;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleUtils.wrapLocale(newBase));
    }
}
