/*
 * Reads the page url, title, orientation and three boolean flags from the incoming intent's data
 * URI, builds an ActivityWebView.Options with the domain whitelist enabled, and launches either
 * the sharing variant or the plain web view. Nothing is launched when url is empty.
 */
package com.solnevel.living.base.view;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Opens the page given in the incoming intent's query parameters in {@link ActivityWebView},
 * then finishes itself.
 */
public class ActivityWebViewSchemeMatcher extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the intent carries no data URI, the first query call throws inside the try, and the
        // finally block still closes this activity.
        Uri data = getIntent().getData();
        try {
            String url = data.getQueryParameter("url");
            String title = data.getQueryParameter("title");
            String orientation = data.getQueryParameter("orientation");
            boolean sharing = data.getBooleanQueryParameter("sharing", false);
            boolean fullScreenInPortrait = data.getBooleanQueryParameter("fullScreenInPortrait", false);
            boolean fullScreenInLandscape = data.getBooleanQueryParameter("fullScreenInLandscape", false);

            // Start activity instance.
            if (!TextUtils.isEmpty(url)) {
                ActivityWebView.Options options = new ActivityWebView.Options();
                options.setUrl(url);
                // With the whitelist on, ActivityWebView loads the url only when its host ends
                // with one of the listed domains.
                options.setWhiteListEnabled(true);
                options.setTitle(title);
                // A null or unrecognised value such as "sideways" falls back to "portrait".
                options.setOrientation(orientation);
                options.setFullScreenInPortrait(fullScreenInPortrait);
                options.setFullScreenInLandscape(fullScreenInLandscape);

                if (sharing) {
                    ActivityWebViewWithSharing.start(this, options);
                } else {
                    ActivityWebView.launch(this, options);
                }
            }
        } catch (Exception e) {
        } finally {
            // Runs after a launch, an empty url or a caught exception, so this activity always
            // closes.
            finish();
        }
    }
}
