/*
 * Shows an about screen with the app's version name and three rows that each open a web page.
 * onCreate finds versionText before calling showVersion, which needs it, and registers this
 * activity as the click listener of the three rows.
 */
package com.solnevel.property.pro.profile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solnevel.living.base.utils.CommonUtils;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.main.activity.BaseActivity;
import com.solnevel.living.base.view.ActivityWebView;

public class AboutProActivity extends BaseActivity implements View.OnClickListener {

    TextView versionText;

    /**
     * Opens this screen from any Context. It needs no extras, since everything it shows comes from
     * resources and the installed app.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AboutProActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_pro);
        versionText = (TextView) findViewById(R.id.tv_version);
        findViewById(R.id.ll_privacy_policy).setOnClickListener(this);
        findViewById(R.id.ll_terms_use).setOnClickListener(this);
        findViewById(R.id.ll_agreement_listing).setOnClickListener(this);
        showVersion();
    }

    /**
     * Fills the label_version format string with the version name that CommonUtils reads for this
     * context.
     */
    private void showVersion() {
        versionText.setText(getString(R.string.label_version, CommonUtils.getAppVersionName(this)));
    }

    @Override
    public void onClick(View v) {
        // Each row opens ActivityWebView with a URL taken from string resources. Ids not listed
        // here do nothing.
        switch (v.getId()) {
            case R.id.ll_privacy_policy:
                ActivityWebView.start(this, getString(R.string.url_privacy_policy), null);
                break;

            case R.id.ll_terms_use:
                ActivityWebView.start(this, getString(R.string.url_terms_of_use), null);
                break;

            case R.id.ll_agreement_listing:
                ActivityWebView.start(this, getString(R.string.url_listing_sync_agreement), null);
                break;
        }
    }
}
