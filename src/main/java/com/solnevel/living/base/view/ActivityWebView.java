package com.solnevel.living.base.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.solnevel.android.uikit.WebViewSeekBar;
import com.solnevel.android.uikit.toolbar.Toolbar;
import com.solnevel.android.uikit.toolbar.ToolbarButton;
import com.solnevel.android.view.SolnevelWebView;
import com.solnevel.android.view.UrlSchemeWebViewClient;
import com.solnevel.living.base.R;
import com.solnevel.living.base.analytics.AnalyticsTracker;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An activity which hosts a {@link SolnevelWebView} to render web page.
 */
public class ActivityWebView extends BaseActivity {
    ////////////////////////////////////////////////////////////////////////////////
    //  Fields
    ////////////////////////////////////////////////////////////////////////////////

    protected String url, title;

    protected Toolbar toolbar;
    protected SolnevelWebView webView;
    protected WebViewSeekBar progressIndicator;
    protected ToolbarButton shareButton;

    protected Options options;

    ////////////////////////////////////////////////////////////////////////////////
    //  Public methods
    ////////////////////////////////////////////////////////////////////////////////

    /**
     * Starts a new instance {@code ActivityWebView} with given url and title.
     *
     * @param context The context from which the activity starts from.
     * @param url     The url of the page.
     * @param title   The title of the page.
     * @see #startWithOptions(Context, String, String, Options)
     */
    public static void start(Context context, String url, String title) {
        startWithOptions(context, url, title, new Options());
    }

    /**
     * Starts a new instance {@code ActivityWebView} with given url, title, and screen name for tracking.
     *
     * @param context    The context from which the activity starts from.
     * @param url        The url of the page.
     * @param title      The title of the page.
     * @param screenName The name of this screen/page for analytics tracking.
     * @see #startWithOptions(Context, String, String, Options)
     */
    public static void startWithScreenName(Context context, String url, String title, String screenName) {
        Options options = new Options();
        options.screenName = screenName;
        startWithOptions(context, url, title, options);
    }

    /**
     * Starts a new instance {@code ActivityWebView} with given url, title, and some advanced options.
     *
     * @param context The context from which the activity starts from.
     * @param url     The url of the page.
     * @param title   The title of the page.
     * @param options The options for adjusting UI and tracking.
     */
    public static void startWithOptions(Context context, String url, String title, Options options) {
        startForClass(ActivityWebView.class, context, url, title, options);
    }

    /**
     * Starts a new instance of given activity with given {@link Options}. Note that you can pass a custom activity
     * for override.
     *
     * @param clazz   A class of the activity, which should extend {@link ActivityWebView}.
     * @param context The context from which the activity starts from.
     * @param url     The url of the page.
     * @param title   The title of the page.
     * @param options The options for adjusting UI and tracking.
     */
    public static void startForClass(Class<?> clazz, Context context, String url, String title, Options options) {
        Intent intent = new Intent(context, clazz);
        startWithIntent(intent, context, url, title, options);
    }

    public static void startWithIntent(Intent intent, Context context, String url, String title, Options options) {
        options.setUrl(url);
        options.setTitle(title);
        launchWithIntent(intent, context, options);
    }

    /**
     * Based on the options given, starts a new instance of {@link ActivityWebView}.
     *
     * @param context The context from which the activity starts from.
     * @param options The options for adjusting UI and tracking.
     */
    public static void launch(Context context, Options options) {
        Intent intent = new Intent(context, ActivityWebView.class);
        launchWithIntent(intent, context, options);
    }

    /**
     * Based on the options and intent given, starts a new instance of {@link ActivityWebView}.
     *
     * @param intent  The intent of the launched activity.
     * @param context The context from which the activity starts from.
     * @param options The options for adjusting UI and tracking.
     */
    public static void launchWithIntent(Intent intent, Context context, Options options) {
        intent.putExtra("INTENT_KEY_OPTIONS", options);
        context.startActivity(intent);
        if (context instanceof Activity && !options.isBackNavButtonShown()) {
            ((Activity) context).overridePendingTransition(R.anim.nb_slide_in_from_bottom, 0);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    //  Life cycle / Base methods
    ////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fetch info from intent extra
        options = (Options) getIntent().getSerializableExtra("INTENT_KEY_OPTIONS");
        url = options.resolveUrl(this);
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        setContentView(getLayoutId());

        // Resolve string
        title = options.resolveTitle(this);

        // Views
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        shareButton = findViewById(R.id.iv_share);
        webView = findViewById(R.id.nwv);
        progressIndicator = (WebViewSeekBar) findViewById(R.id.webview_indicator);

        // Toolbar
        toolbar.setTitle(title);
        final View closeButtonLayout = findViewById(R.id.tb_close);
        closeButtonLayout.setOnClickListener(this::onCloseClicked);
        if (options.isCloseButtonShown()) {
            closeButtonLayout.setVisibility(View.VISIBLE);
        }

        // Tracking
        if (!TextUtils.isEmpty(options.getScreenName())) {
            AnalyticsTracker.trackScreen(options.getScreenName());
        }

        // Options
        if (options.isBackNavButtonShown()) {
            toolbar.setNavIcon(ContextCompat.getDrawable(this, R.drawable.nr_ic_back));
        }
        toolbar.setShadowShown(options.isToolbarShadowShown());

        // Web view
        webView.setWebViewClient(new UrlSchemeWebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressIndicator.startProgress();
                onPageLoadStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressIndicator.finishProgress();
                onPageLoaded(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Block all navigation when internal hyperlinks are disabled.
                if (!options.isInternalHyperlinkEnabled()) {
                    return true;
                }

                // Let subclasses handle the url first, then fall back to the default client.
                return handleUrlOverride(view, url) || super.shouldOverrideUrlLoading(view, url);
            }
        });

        // Make sure the activity is rendered with the orientation mode specified
        switch (options.getOrientation()) {
            case "landscape":
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            case "portrait":
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;
            case "unspecified":
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                break;
        }

        // Apply the full screen flag configured in options for the current orientation
        applyOrientation(getResources().getConfiguration().orientation);

        // Load url
        if (options.isWhiteListEnabled()) {
            Uri uri = Uri.parse(url);
            for (String solnevelDomain : SolnevelWebView.solnevelDomains) {
                if (uri.getHost() != null && uri.getHost().endsWith(solnevelDomain)) {
                    webView.loadUrl(url);
                }
            }
        } else {
            webView.loadUrl(url);
        }
    }

    private void onCloseClicked(View view) {
        finish();
    }

    public @LayoutRes
    int getLayoutId() {
        return R.layout.nb_activity_web_view;
    }

    protected void onPageLoadStarted(WebView view, String url, Bitmap favicon) {
    }

    protected void onPageLoaded(WebView view, String url) {
    }


    protected boolean handleUrlOverride(WebView view, String url) {
        // Please return true if you have already handled the url.
        return false;
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();

        if (options != null && !options.isBackNavButtonShown()) {
            overridePendingTransition(0, R.anim.nb_slide_out_to_bottom);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (progressIndicator != null) {
            progressIndicator.release();
        }

        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyOrientation(newConfig.orientation);
    }


    private void applyOrientation(int orientation) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // fullscreen in portrait, adjust the view
            setFullScreen(options.isFullScreenInPortrait());
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // fullscreen in landscape, adjust the view
            setFullScreen(options.isFullScreenInLandscape());
        }
    }

    private void setFullScreen(boolean enableFullScreen) {
        if (enableFullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            toolbar.setVisibility(View.GONE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            toolbar.setVisibility(View.VISIBLE);
        }
    }


    ////////////////////////////////////////////////////////////////////////////////
    //  Nested classes
    ////////////////////////////////////////////////////////////////////////////////

    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public static class Options implements Serializable {
        private static final long serialVersionUID = -205486575883795795L;
        private String url;
        private @StringRes
        int urlResId;
        private String title;
        private @StringRes
        int titleResId;
        private String screenName;
        private boolean backNavButtonShown;
        private boolean toolbarShadowShown = true;
        private boolean internalHyperlinkEnabled = true;
        private boolean closeButtonShown;
        private boolean whiteListEnabled;
        private String orientation = "portrait";
        private boolean fullScreenInPortrait;
        private boolean fullScreenInLandscape;

        /**
         * Resolves the url string using {@code context}.
         *
         * @param context The associated {@link Context}.
         * @return the url string that is determined using {@link Options#url} or {@link Options#urlResId}.
         */
        public String resolveUrl(Context context) {
            return url == null && urlResId != 0 ? context.getString(urlResId) : url;
        }

        /**
         * Resolves the title string using {@code context}.
         *
         * @param context The associated {@link Context}.
         * @return the title string that is determined using {@link Options#title} or {@link Options#titleResId}.
         */
        public String resolveTitle(Context context) {
            return title == null && titleResId != 0 ? context.getString(titleResId) : title;
        }

        /**
         * Sets the screen orientation
         *
         * @param orientation {@code "unspecified"} or {@code "landscape"}; any other value falls back
         *                    to {@code "portrait"}
         */
        public void setOrientation(String orientation) {
            // Default to portrait
            boolean isValidOrientation = orientation != null &&
                    (orientation.equals("unspecified") ||
                            orientation.equals("landscape"));
            this.orientation = isValidOrientation ? orientation : "portrait";
        }
    }
}
