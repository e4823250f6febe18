/*
 * Turns on JavaScript, DOM storage and zoom, appends the app version to the user agent, and on
 * each construction writes or clears the session's token and refresh-token cookies for the app's
 * web domain. Every URL load passes through the two-argument loadUrl, which adds an
 * Accept-Language header and, for hosts in that domain, switches to a device user agent and also
 * sends it as a header.
 */
package com.solnevel.android.view;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.solnevel.living.account.UserSession;
import com.solnevel.living.base.R;
import com.solnevel.living.base.SolnevelApplication;
import com.solnevel.living.base.utils.CommonUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SolnevelWebView extends WebView {

    public static final String[] solnevelDomains = {
            ".webapp.example"
    };

    private String defaultUserAgent;

    public SolnevelWebView(Context context) {
        super(context);

        configureSettings();
    }

    public SolnevelWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        configureSettings();
    }

    public SolnevelWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        configureSettings();
    }

    private void configureSettings() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        // provide version info in user-agent
        settings.setUserAgentString(String.format(Locale.getDefault(), "%1$s ExampleApp/%2$s",
                settings.getUserAgentString(), CommonUtils.getAppVersionName(getContext())));

        settings.setTextZoom(100);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowUniversalAccessFromFileURLs(false);
            settings.setAllowFileAccessFromFileURLs(false);
        }

        CookieManager cookieManager = CookieManager.getInstance();
        // Logged in, both cookies last 86400 seconds, one day; logged out, max-age=0 removes any
        // earlier ones.
        if (UserSession.getInstance().isLoggedIn()) {
            cookieManager.setCookie(".webapp.example",
                    String.format(Locale.getDefault(), "token=%s;max-age=86400;",
                            UserSession.getInstance().getToken()));

            cookieManager.setCookie(".webapp.example",
                    String.format(Locale.getDefault(), "refresh_token=%s;max-age=86400;",
                            UserSession.getInstance().getRefreshToken()));
        } else {
            cookieManager.setCookie(".webapp.example", "token=;max-age=0;");
            cookieManager.setCookie(".webapp.example", "refresh_token=;max-age=0;");
        }
        // Writes the cookies out: Lollipop and later use CookieManager.flush, older versions use
        // CookieSyncManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        } else {
            CookieSyncManager.createInstance(getContext()).sync();
        }

        setWebViewClient(new UrlSchemeWebViewClient());

        defaultUserAgent = settings.getUserAgentString();
    }

    @Override
    public void loadUrl(String url) {
        // Routes the one-argument form through the header-adding overload.
        loadUrl(url, null);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        // Null or empty URLs are ignored without loading anything.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // A map passed by the caller is modified in place by the puts below.
        if (additionalHttpHeaders == null) {
            additionalHttpHeaders = new HashMap<>();
        }
        additionalHttpHeaders.put("Accept-Language",
                getContext().getString(R.string.nb_http_accept_language));

        Uri uri = Uri.parse(url);
        // Uri.getHost returns null for URLs with no host, which take the default branch; the user
        // agent setting persists between loads, so the else branch must restore the default or a
        // later load elsewhere would keep the app-domain agent.
        if (uri.getHost() != null && uri.getHost().endsWith(".webapp.example")) {
            String userAgent = CommonUtils.getUserAgent(SolnevelApplication.getInstance());
            getSettings().setUserAgentString(userAgent);

            additionalHttpHeaders.put("X-Device-User-Agent", userAgent);
        } else {
            getSettings().setUserAgentString(defaultUserAgent);
        }

        super.loadUrl(url, additionalHttpHeaders);
    }
}
