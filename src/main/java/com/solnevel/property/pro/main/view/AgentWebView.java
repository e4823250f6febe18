/*
 * Sets up a WebView for web pages shown in the app. Each constructor runs setup, which enables
 * JavaScript, zoom without on-screen controls, wide viewport and DOM storage, appends the app
 * version to the user agent, and writes or expires the session token cookies. setup touches
 * cookies only when the view is constructed. Both loadUrl overloads meet in the two-argument one,
 * which picks the cache mode from connectivity and adds the language and version headers before
 * handing off to WebView.
 */
package com.solnevel.property.pro.main.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.solnevel.android.view.LocationChromeClient;
import com.solnevel.android.view.UrlSchemeWebViewClient;
import com.solnevel.living.account.UserSession;
import com.solnevel.living.base.SolnevelApplication;
import com.solnevel.living.base.utils.CommonUtils;
import com.solnevel.property.pro.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AgentWebView extends WebView {

	public AgentWebView(Context context) {
		super(context);
		setup();
	}

	public AgentWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	public AgentWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setup();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setup() {
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);

		// zoom support
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);

		// set mobile viewport
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);

		// storage
		settings.setDomStorageEnabled(true);

		// user agent string
		@SuppressLint("DefaultLocale")
		String defaultUserAgent = settings.getUserAgentString();
		// The result is the platform default string, a space, a fixed agent token, a slash and the
		// app version name.
		String userAgent = String.format(Locale.getDefault(), "%1$s HomeFinder-Agent/%2$s",
			defaultUserAgent, CommonUtils.getAppVersionName(getContext()));
		settings.setUserAgentString(userAgent);

		// text size (not zoom)
		settings.setTextZoom(100);

		// mixed content mode (passive content such as images only)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Compatibility mode lets an HTTPS page load some HTTP subresources instead of
			// blocking all of them; the setter exists only from API 21.
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}

		// no universal access from file URLs
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// Pages loaded from file URLs may not read other file URLs or other origins; these
			// setters exist from API 16.
			settings.setAllowUniversalAccessFromFileURLs(false);
			settings.setAllowFileAccessFromFileURLs(false);
		}

		// set cookie
		CookieManager cookieManager = CookieManager.getInstance();
		if (UserSession.getInstance().isLoggedIn()) {
			// A max-age of 86400 seconds keeps each token cookie for one day.
			String cookiePlaceHolder = "%s=%s;max-age=86400;";
			cookieManager.setCookie(".homefinder.example",
				String.format(Locale.getDefault(), cookiePlaceHolder, "token", UserSession.getInstance().getToken()));
			cookieManager.setCookie(".homefinder.example",
				String.format(Locale.getDefault(), cookiePlaceHolder, "refresh_token", UserSession.getInstance().getRefreshToken()));
		} else {
			// clear cookie
			String cookiePlaceHolder = "%s=;max-age=0;";
			// An empty value with max-age=0 makes the cookie store drop any existing cookie of
			// that name for the domain.
			cookieManager.setCookie(".homefinder.example", String.format(Locale.getDefault(), cookiePlaceHolder, "token"));
			cookieManager.setCookie(".homefinder.example", String.format(Locale.getDefault(), cookiePlaceHolder, "refresh_token"));
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// flush writes the cookie store to disk on API 21 and up; older devices use
			// CookieSyncManager, which must be created before sync is called.
			cookieManager.flush();
		} else {
			CookieSyncManager syncManager = CookieSyncManager.createInstance(getContext());
			syncManager.sync();
		}

		// set custom client
		this.setWebViewClient(new UrlSchemeWebViewClient());
		this.setWebChromeClient(new LocationChromeClient(getContext()));

	}

	@Override
	public void loadUrl(String url) {
		// Routes through the two-argument overload so plain loads also get the headers and cache
		// mode.
		loadUrl(url, null);
	}

	/**
	 * When the caller passes a map, the headers are put into that same map, so it must be mutable.
	 */
	@Override
	public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
		// when online, always load from network
		// in case when load from web cache, set default cache mode to load all cache (do not check expired)
		if (CommonUtils.isNetworkAvailable(getContext())) {
			// The cache mode stays on the shared settings, so it also governs the page's own
			// requests until the next loadUrl sets it again.
			getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		} else {
			getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}

		// make sure map is not null
		if (additionalHttpHeaders == null) {
			additionalHttpHeaders = new HashMap<>();
		}

		// send accept-language header
		additionalHttpHeaders.put("Accept-Language", getContext().getString(R.string.nb_http_accept_language));

		// check if url is .homefinder.example (add device user agent)
		Uri uri = Uri.parse(url);
		// getHost is null for relative or scheme-less strings, which then get no version header.
		if (uri.getHost() != null) {
			// The suffix starts with a dot, so only hosts below the domain match, not the bare
			// domain itself.
			if (uri.getHost().endsWith(".homefinder.example")) {
				additionalHttpHeaders.put("X-Device-User-Agent", CommonUtils.getAppVersionName(SolnevelApplication.getInstance()));
			}
		}

		// call super
		super.loadUrl(url, additionalHttpHeaders);
	}

}
