/*
 * Drives the in-app web page screens under Robolectric. Each test starts the activity with
 * options, opens it, and then fires WebViewClient callbacks and JavaScript-bridge calls by hand.
 * It then checks the toolbar, the progress indicator, the session and whether the page is
 * finishing. The sharing variant registers itself as the JavaScript interface named android, and
 * its client consumes the app's internal-scheme links for sign-in tokens, sharing and closing.
 */
package com.solnevel.living.base.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solnevel.android.socialsdk.ActivitySocialShare;
import com.solnevel.android.uikit.toolbar.Toolbar;
import com.solnevel.living.account.UserSession;
import com.solnevel.living.base.R;
import com.solnevel.testing.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;
import java.time.Duration;

public class WebPagesTest extends AppTest {

    @Test
    public void webPageShowsItsTitleCloseButtonAndLoadProgress() {
        ActivityWebView.Options options = new ActivityWebView.Options();
        options.setCloseButtonShown(true);
        // The activity is started through host() and then fetched with open, so the start call has
        // to come before open.
        ActivityWebView.startWithOptions(host(), "https://listings.example/help", "Help", options);
        ActivityWebView page = open(ActivityWebView.class);

        assertEquals("Help", ((Toolbar) page.findViewById(R.id.toolbar)).getTitleTextView().getText().toString());
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.nwv));
        assertEquals("https://listings.example/help", web.getLastLoadedUrl());
        // The shadow WebView loads nothing, so the page start and finish events are sent to the
        // real client by hand to drive the indicator.
        web.getWebViewClient().onPageStarted(page.webView, "https://listings.example/help", null);
        assertEquals(View.VISIBLE, page.findViewById(R.id.webview_indicator).getVisibility());
        web.getWebViewClient().onPageFinished(page.webView, "https://listings.example/help");
        // The GONE check passes only after the main looper has run the work queued up to one
        // second ahead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, page.findViewById(R.id.webview_indicator).getVisibility());

        // The close button is present because setCloseButtonShown(true) was set, and clicking it
        // finishes the activity.
        page.findViewById(R.id.tb_close).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void sharingPageFollowsItsJsBridgeAndAppLinks() {
        ActivityWebView.Options options = new ActivityWebView.Options();
        options.setUrl("https://listings.example/promo");
        options.setTitle("Promo");
        ActivityWebViewWithSharing.start(host(), options);
        ActivityWebViewWithSharing page = open(ActivityWebViewWithSharing.class);
        ShadowWebView web = shadowOf(page.webView);
        // The object registered under the name android is the activity itself, so calling it
        // stands in for calls from page script.
        ActivityWebViewWithSharing bridge = (ActivityWebViewWithSharing) web.getJavascriptInterface("android");

        bridge.shareEnabled("1");
        bridge.setTitleText("Spring offers");
        // Idling the main looper runs any view updates the bridge calls queued, before the share
        // button and title are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, page.shareButton.getVisibility());
        assertEquals("Spring offers", page.toolbar.getTitleTextView().getText().toString());

        WebViewClient client = web.getWebViewClient();
        // A true return means the client consumed the link instead of loading it. The token
        // parameter of the logininfo link becomes the session token.
        assertTrue(client.shouldOverrideUrlLoading(page.webView,
                "nestiaappinternal://logininfo?token=t1&refresh_token=r1"));
        assertEquals("t1", UserSession.getInstance().getToken());
        // The share link carries its target URL percent-encoded, and handling it starts the social
        // share screen, which open then brings up.
        assertTrue(client.shouldOverrideUrlLoading(page.webView,
                "nestiaappinternal://share?title=Offer&url=https%3A%2F%2Flistings.example%2Fpromo"));
        open(ActivitySocialShare.class);
        // The close link is consumed like the others and finishes the page.
        assertTrue(client.shouldOverrideUrlLoading(page.webView, "nestiaappinternal://close"));
        assertTrue(page.isFinishing());
    }
}
