/*
 * Routes WebView navigations by URL scheme. http and https load in the WebView itself, and
 * "solnevel" links go to DeepLinkNavigator. intent: URIs open a matching app or else their
 * browser_fallback_url. Any other scheme opens through ACTION_VIEW when some activity can handle
 * it. Returning true stops the WebView from loading the URL itself.
 */
package com.solnevel.android.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solnevel.living.base.utils.DeepLinkNavigator;

import java.net.URISyntaxException;
import java.util.List;

public class UrlSchemeWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(final WebView webView, String url) {
        return handleUrl(webView, url);
    }

    private boolean handleUrl(WebView webView, String urlStr){
        Uri uri = Uri.parse(urlStr);
        String scheme = uri.getScheme();
        if (scheme.equals("http") || scheme.equals("https")) {
            return false;
        } else if(scheme.equals("solnevel")){
            DeepLinkNavigator.openUri(webView.getContext(), Uri.parse(urlStr));
        } else if (scheme.equals("intent")){
            try {
                Context context = webView.getContext();
                Intent intent = Intent.parseUri(urlStr, Intent.URI_INTENT_SCHEME);
                if (intent != null) {
                    // Adding BROWSABLE and clearing the component and selector limits the parsed
                    // intent to activities that accept browsable links, not an explicit target
                    // named inside the URI.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    webView.stopLoading();
                    PackageManager packageManager = context.getPackageManager();
                    ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    if (info != null) {
                        context.startActivity(intent);
                    } else {
                        String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                        // The fallback is routed through handleUrl again. It is loaded in the
                        // WebView only when that call returns false, that is, for http or https.
                        if (!TextUtils.isEmpty(fallbackUrl) && !handleUrl(webView, fallbackUrl)) {
                            webView.loadUrl(fallbackUrl);
                        }
                    }
                }
            } catch (URISyntaxException e){
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            List<ResolveInfo> resInfos = webView.getContext().getPackageManager().queryIntentActivities(intent, 0);
            // If no activity resolves, the URL is dropped: the method still returns true, so the
            // WebView does not load it either.
            if(resInfos.size() > 0){
                webView.getContext().startActivity(intent);
            }
        }
        return true;
    }
}
