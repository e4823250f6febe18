/*
 * Hosts a web page in the parent web-view screen and adds a two-way bridge with it. After each
 * page load it runs javascript: URLs that call the page's SOLNEVEL object, and the page answers
 * through the @JavascriptInterface methods registered under the name "android", which post toolbar
 * and share-button changes to the handler. Link navigation passes through handleUrlOverride, which
 * handles an internal scheme (share, token hand-off, close), tel links and a sign-in callback, and
 * passes every other URL to the parent. When a share starts, the page learns the chosen channel
 * because its own URL is loaded again with a shareChannel fragment.
 */
package com.solnevel.living.base.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.solnevel.android.restfulapi.common.model.Token;
import com.solnevel.android.restfulapi.job.model.LinkedInAuthUrl;
import com.solnevel.android.socialsdk.SocialShareEnum;
import com.solnevel.android.socialsdk.SocialShareLauncher;
import com.solnevel.android.socialsdk.SocialShareObject;
import com.solnevel.living.account.UserSession;
import com.solnevel.living.base.R;
import com.solnevel.living.base.utils.CommonUtils;

import org.greenrobot.eventbus.EventBus;

public class ActivityWebViewWithSharing extends ActivityWebView {
    /**
     * The options are applied by the parent's launchWithIntent, which receives an intent aimed at
     * this subclass so the sharing behaviour is used.
     */
    public static void start(Context context, Options options) {
        Intent intent = new Intent(context, ActivityWebViewWithSharing.class);

        launchWithIntent(intent, context, options);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registering this activity under "android" makes shareEnabled, setNavigationBarStyle and
        // setTitleText callable by that name from the scripts in onPageLoaded.
        webView.addJavascriptInterface(this, "android");
    }

    @Override
    protected void onPageLoaded(WebView view, String url) {
        super.onPageLoaded(view, url);

        // Each script has a fallback for pages without window.SOLNEVEL: '0' hides the share
        // button, 'white' selects the light toolbar, and '-!-' is the marker that applyTitleText
        // replaces with the activity's own title.
        view.loadUrl("javascript:android.shareEnabled(window.SOLNEVEL?SOLNEVEL.canShare():'0')");
        view.loadUrl("javascript:android.setNavigationBarStyle(window.SOLNEVEL?SOLNEVEL.titleStyle():'white')");
        view.loadUrl("javascript:android.setTitleText(window.SOLNEVEL?SOLNEVEL.titleText():'-!-')");
    }

    @Override
    protected boolean handleUrlOverride(final WebView view, String targetUrl) {
        // A null URL returns false here and is never given to the parent.
        if (targetUrl == null) return false;
        Uri targetUri = Uri.parse(targetUrl);
        // Only the hosts share, logininfo and close are handled for this scheme; any other host
        // falls through to the parent call at the end.
        if ("nestiaappinternal".equals(targetUri.getScheme())) {
            if ("share".equals(targetUri.getHost())) {
                // The four query parameters fill the share object, and getQueryParameter gives
                // null for any that are absent.
                SocialShareObject socialShareObject = new SocialShareObject(targetUri.getQueryParameter("title"),
                        targetUri.getQueryParameter("description"),
                        targetUri.getQueryParameter("url"),
                        targetUri.getQueryParameter("thumbnail"));

                SocialShareLauncher.launchShare(this, socialShareObject, new SocialShareLauncher.ShareListener() {
                    @Override
                    public void onShareStart(SocialShareEnum channel) {
                        // Report the chosen channel back to the page through the URL fragment
                        String fragment = "shareChannel=";
                        // Each channel becomes a lowercase id, so EMAIL gives "shareChannel=email"
                        // and MESSAGE gives "shareChannel=sms"; a channel with no case leaves the
                        // value empty, as "shareChannel=".
                        switch (channel) {
                            case FACEBOOK:
                                fragment += "facebook";
                                break;
                            case TWITTER:
                                fragment += "twitter";
                                break;
                            case WHATSAPP:
                                fragment += "whatsapp";
                                break;
                            case WECHAT:
                                fragment += "wechat";
                                break;
                            case WECHAT_MOMENT:
                                fragment += "wechat-moment";
                                break;
                            case MESSAGE:
                                fragment += "sms";
                                break;
                            case EMAIL:
                                fragment += "email";
                                break;
                        }

                        // Only the fragment of the current URL is replaced, so a page at
                        // /a?x=1#old is loaded as /a?x=1#shareChannel=email and keeps its path and
                        // query.
                        if (view != null && view.getContext() != null) {
                            String currentUrl = view.getUrl();
                            Uri uri = Uri.parse(currentUrl);
                            Uri.Builder uriBuilder = uri.buildUpon();
                            currentUrl = uriBuilder.encodedFragment(fragment).toString();
                            view.loadUrl(currentUrl);
                        }
                    }

                    @Override
                    public void onShareSuccess(SocialShareEnum channel) {
                        Toast.makeText(ActivityWebViewWithSharing.this, R.string.nb_label_shared, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onShareCancel(SocialShareEnum channel) {
                        // A cancel shows the same failure message as an error.
                        Toast.makeText(ActivityWebViewWithSharing.this, R.string.nb_label_failed_to_share, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onShareError(SocialShareEnum channel, Exception ex) {
                        Toast.makeText(ActivityWebViewWithSharing.this, R.string.nb_label_failed_to_share, Toast.LENGTH_SHORT).show();
                    }
                });

                // Returning true marks the URL as handled, so the parent never sees share
                // requests.
                return true;
            } else if ("logininfo".equals(targetUri.getHost())) {
                String token = targetUri.getQueryParameter("token");
                String refreshToken = targetUri.getQueryParameter("refresh_token");

                // The token pair is saved only when both values are non-empty and either no user
                // is logged in or the refresh token matches the current session's; a page cannot
                // replace a logged-in session that has a different refresh token. Token takes the
                // refresh token first.
                if (!TextUtils.isEmpty(refreshToken) && !TextUtils.isEmpty(token) &&
                        (!UserSession.getInstance().isLoggedIn() ||
                                refreshToken.equals(UserSession.getInstance().getRefreshToken()))) {
                    Token t = new Token(refreshToken, token);
                    UserSession.getInstance().saveToken(t);
                }

                // This returns true even when the tokens are rejected, so logininfo URLs never
                // reach the parent.
                return true;
            } else if ("close".equals(targetUri.getHost())) {
                finish();

                return true;
            }
        } else if ("tel".equals(targetUri.getScheme())) {
            // The number is the text after the first colon, so "tel:12345" gives "12345".
            String phoneNumber = targetUri.toString().split(":")[1];
            String path = "FeaturedLisitngAds-Enquire";

            CommonUtils.confirmCall(this, phoneNumber, path);

            return true;
        } else if ("solnevel".equals(targetUri.getScheme())
                && targetUri.toString().startsWith("solnevel://job/signin")) {
            // The full callback URL is posted on the default EventBus for its subscribers, and
            // this screen closes.
            EventBus.getDefault().post(new LinkedInAuthUrl(targetUri.toString()));
            ActivityWebViewWithSharing.this.finish();

            return true;
        }

        return super.handleUrlOverride(view, targetUrl);
    }

    @JavascriptInterface
    public void shareEnabled(final String param) {
        // JavaScript interface methods do not run on the UI thread, so every view change is posted
        // to the handler.
        handler.post(() -> updateShareButton(param));
    }

    private void updateShareButton(String param) {
        // Only the exact string "1" shows the button, and a click calls SOLNEVEL.share() in the
        // page; any other value, including the '0' fallback, hides the button and clears its
        // listener.
        if ("1".equals(param)) {
            setShareButton(true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.loadUrl("javascript:SOLNEVEL.share()");
                }
            });
        } else {
            setShareButton(false, null);
        }
    }

    public void setShareButton(boolean show, View.OnClickListener listener) {
        shareButton.setVisibility(show ? View.VISIBLE : View.GONE);
        shareButton.setOnClickListener(listener);
    }

    @JavascriptInterface
    public void setNavigationBarStyle(String theme) {
        handler.post(() -> applyNavigationBarStyle(theme));
    }

    private void applyNavigationBarStyle(String theme) {
        // "black" gives a black bar with white icon, title and share icon; every other value,
        // including the 'white' fallback, gives a white bar tinted with the secondary text colour.
        if ("black".equals(theme)) {
            toolbar.setBackgroundColor(Color.BLACK);

            // Unwrapping before wrapping avoids nesting wrappers on repeated calls, and mutate()
            // keeps the tint from changing other drawables that share the same state.
            Drawable drawable = DrawableCompat.wrap(DrawableCompat.unwrap(toolbar.getNavIcon())).mutate();
            DrawableCompat.setTint(drawable, Color.WHITE);
            toolbar.setNavIcon(drawable);

            toolbar.getTitleTextView().setTextColor(Color.WHITE);

            drawable = DrawableCompat.wrap(DrawableCompat.unwrap(shareButton.getDrawable())).mutate();
            DrawableCompat.setTint(drawable, Color.WHITE);
            shareButton.setImageDrawable(drawable);
        } else {
            toolbar.setBackgroundColor(Color.WHITE);

            Drawable drawable = DrawableCompat.wrap(DrawableCompat.unwrap(toolbar.getNavIcon())).mutate();
            DrawableCompat.setTint(drawable, ContextCompat.getColor(this, R.color.nb_text_secondary));
            toolbar.setNavIcon(drawable);

            toolbar.getTitleTextView().setTextColor(ContextCompat.getColor(this, R.color.nb_text_secondary));

            drawable = DrawableCompat.wrap(DrawableCompat.unwrap(shareButton.getDrawable())).mutate();
            DrawableCompat.setTint(drawable, ContextCompat.getColor(this, R.color.nb_text_secondary));
            shareButton.setImageDrawable(drawable);
        }
    }

    @JavascriptInterface
    public void setTitleText(String title) {
        handler.post(() -> applyTitleText(title));
    }

    private void applyTitleText(String title) {
        // "-!-" comes from the onPageLoaded fallback when the page sets no title, so the toolbar
        // falls back to the activity's title field.
        if ("-!-".equals(title)) {
            toolbar.setTitle(this.title);
        } else {
            toolbar.setTitle(title);
        }
    }
}
