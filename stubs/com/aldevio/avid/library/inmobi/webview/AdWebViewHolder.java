/*
 * Stand-in for a part of InMobi's bundled viewability library that the first commit does not
 * hold: holds the ad's web view, without keeping it alive, and runs scripts in it.
 */
package com.aldevio.avid.library.inmobi.webview;

import android.webkit.WebView;

import java.lang.ref.WeakReference;

public class AdWebViewHolder {

    private WeakReference<WebView> webView;

    public AdWebViewHolder(WebView webView) {
        set(webView);
    }

    public WebView get() {
        return webView.get();
    }

    public void set(WebView webView) {
        this.webView = new WeakReference<>(webView);
    }

    public boolean isEmpty() {
        return get() == null;
    }

    public void runScript(String script) {
        WebView view = get();
        if (view != null) {
            view.loadUrl(script);
        }
    }

    public void injectAvidJs(String script) {
        runScript("javascript: " + script);
    }
}
