/*
 * Shows a web payment page in a WebView and signs it in with the current user's tokens, sent both
 * as cookies and as an authorization request header. start() puts the page URL into the intent,
 * and onCreate reads it before using it as the cookie URL and load target. onCreate then
 * configures the WebView, clears old cookies, writes the token cookies and loads the page with the
 * header. The WebViewClient keeps same-host links inside the WebView with the header attached.
 * Non-web links either open the transaction list, close this screen or go to the system, and every
 * page start rewrites the token cookies for same-host pages.
 */
package com.solnevel.property.pro.home.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solnevel.android.uikit.WebViewSeekBar;
import com.solnevel.living.account.UserSession;
import com.solnevel.living.base.utils.CommonUtils;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.main.activity.BaseActivity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class OrderWebViewActivity extends BaseActivity {

    /**
     * The URL travels under PAY_URL and is read back by handleIntent; it becomes both the first
     * page loaded and the host that isPayHost matches against.
     */
    public static void start(Context context, String payUrl) {
        Intent intent = new Intent(context, OrderWebViewActivity.class);
        intent.putExtra(PAY_URL, payUrl);
        context.startActivity(intent);
    }

    WebView webView;
    WebViewSeekBar seekBar;

    private static final String PAY_URL = "intent_key_pay_url";
    /**
     * The "" default is overwritten in handleIntent by getStringExtra, which gives null when the
     * extra is absent, so isPayHost checks for null.
     */
    private String payUrl = "";

    /**
     * Built once in onCreate with only the authorization entry and passed to every loadUrl call
     * this class makes.
     */
    private Map<String, String> headers;
    /**
     * The token and refreshToken are read once from UserSession in onCreate; onPageStarted reuses
     * these cached values.
     */
    private String token;
    private String refreshToken;

    @SuppressWarnings("all")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_web_view);
        webView = (WebView) findViewById(R.id.web_view);
        seekBar = (WebViewSeekBar) findViewById(R.id.seek_bar);

        // This must run before the cookie setup below, because payUrl is the URL the cookies are
        // written for.
        handleIntent(getIntent());

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        // Keeps the default user agent and appends " Propra-Agent/" plus the app version name,
        // with one space between the parts.
        settings.setUserAgentString(String.format(Locale.getDefault(),
                "%1$s Propra-Agent/%2$s", settings.getUserAgentString(), CommonUtils.getAppVersionName(this)));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowUniversalAccessFromFileURLs(true);
        }

        // On pre-Lollipop devices the sync manager must be created here before the sync() calls
        // further down can use it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(this);
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        CookieManager.setAcceptFileSchemeCookies(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
        // Existing cookies are wiped before the new ones are written, so cookies left over from an
        // earlier session are not sent alongside them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(null);
        } else {
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
        }
        // The values are written as name=value cookies scoped to payUrl, so the first request to
        // that host carries them.
        token = UserSession.getInstance().getToken();
        refreshToken = UserSession.getInstance().getRefreshToken();
        // 存入身份验证相关信息
        cookieManager.setCookie(payUrl, "token=" + token);
        cookieManager.setCookie(payUrl, "refresh_token=" + refreshToken);
        // N2 holds the current time in milliseconds and _n the value 1; onPageStarted does not
        // rewrite either of them.
        cookieManager.setCookie(payUrl, "N2=" + System.currentTimeMillis());
        cookieManager.setCookie(payUrl, "_n=" + 1);
        // Pushes the new cookies to storage before the first load: sync() on old devices, flush()
        // on newer ones.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        } else {
            CookieManager.getInstance().flush();
        }
        // Http请求Header保存身份验证相关信息
        headers = new HashMap<>();
        // The raw token is sent as the header value with no prefix added.
        headers.put("authorization", token);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A same-host link is loaded again through loadUrl with the headers, and true
                // stops the WebView from loading it a second time without them. A link to another
                // host returns false, so the WebView loads it itself without the authorization
                // header.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    if (isPayHost(url)) {
                        webView.loadUrl(url, headers);
                        return true;
                    }
                    return false;
                }
                // Non-http links: known paths are handled in the app, others go to the OS
                Intent intent  = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Non-web links are routed by path alone. "/orders" opens the transaction list and
                // "/order/back" closes this screen. Any other path, and a link with no parsed Uri,
                // goes to the system as ACTION_VIEW.
                Uri uri = intent.getData();
                if (uri != null) {
                    String path = uri.getPath();
                    if ("/orders".equals(path)) {
                        TransactionRecordActivity.start(OrderWebViewActivity.this);
                    } else if ("/order/back".equals(path)) {
                        finish();
                    } else {
                        // When no app handles the link, the exception is swallowed and the page
                        // stays as it is.
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // no app can handle this link
                        }
                    }
                } else {
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // no app can handle this link
                    }
                }
                // True is returned for every non-web link, so the WebView never tries to load one
                // itself.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                seekBar.startProgress();

                // The token cookies are written again for the exact URL being loaded, and only
                // when its host matches payUrl's. Other hosts get nothing.
                if (isPayHost(url)) {
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.setCookie(url, "token=" + token);
                    cookieManager.setCookie(url, "refresh_token=" + refreshToken);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        CookieSyncManager.getInstance().sync();
                    } else {
                        CookieManager.getInstance().flush();
                    }
                }

                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Together with startProgress above, this brackets each page load on the progress
                // bar.
                seekBar.finishProgress();
            }
        });

        // The tokens go in the cookies and the authorization header set above, not in the URL.
        webView.loadUrl(payUrl, headers);
        webView.requestFocus();
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            payUrl = intent.getStringExtra(PAY_URL);
        }
    }

    private boolean isPayHost(String url) {
        if (payUrl == null || url == null) {
            return false;
        }
        String payHost = Uri.parse(payUrl).getHost();
        return payHost != null && payHost.equalsIgnoreCase(Uri.parse(url).getHost());
    }

    /**
     * Forwarding these lifecycle calls pauses and resumes the WebView's own processing together
     * with the activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @SuppressWarnings("all")
    @Override
    protected void onDestroy() {
        if (webView.canGoBack()) {
            webView.goBack();
        }
        // After destroy() the WebView must not be used again.
        webView.destroy();

        super.onDestroy();
    }
}
