/*
 * Exercises ad slots end to end on Robolectric. Each test builds a SolnevelAdView, or a list row
 * holding one, in a fresh AppCompat activity. It picks a source from the ad configs the backend
 * server returns, then checks what the slot shows and what the server files under ad_impressions
 * and ad_clicks. Load callbacks are recorded in heard, and waitFor polls until asynchronous loads
 * and filings arrive. Before each test, AdSourceManager's Facebook request history and no-fill
 * time are reset.
 */
package com.solnevel.android.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.ads.AdError;
import com.fasterxml.jackson.databind.JsonNode;
import com.solnevel.android.ad.ads.SolnevelNativeAdView;
import com.solnevel.android.restfulapi.ad.api.AdApiRx;
import com.solnevel.android.restfulapi.ad.model.AdSource;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.testing.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.BackendServer;

/**
 * Ad slots as the screens use them: a SolnevelAdView in an AppCompat screen, fed from the stand-in's
 * ad config. The ad package runs on Robolectric's clock, so the Facebook limits can see time pass.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.solnevel.android.ad")
public class AdSlotTest extends AppTest {

    /**
     * Load outcomes, "loaded" or "failed", in the order the slot reported them; JUnit builds a new
     * instance per test, so the list starts empty each time.
     */
    private final List<String> heard = new ArrayList<>();
    private AppCompatActivity screen;

    @Before
    public void openScreen() throws Exception {
        // These statics outlive a test; resetting them keeps requests and no-fills recorded by one
        // test from changing which source the next one gets.
        setStatic(AdSourceManager.class, "facebookAdRequests", null);
        setStatic(AdSourceManager.class, "lastNoFillTime", 0L);
        screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /** A slot's first source as the screens pick it, from the stand-in's configs for the sources accepted here. */
    private AdSource firstSource(String module, String areaId) {
        // Blocks on the config request and takes its first emission; each call asks again, so
        // later calls reflect whatever the test changed in between.
        return AdConfigHelper.findFirstSource(ApiClient.create(AdApiRx.class)
                .getModuleAdConfigs(module, areaId, AdSourceManager.getEnabledAdTypes(screen), null, null)
                .toBlocking().first(), module, areaId);
    }

    private SolnevelAdView slot() {
        SolnevelAdView slot = new SolnevelAdView(screen);
        slot.setOnAdLoadedListener(ad -> heard.add("loaded"));
        slot.setOnAdFailedToLoadListener(ad -> heard.add("failed"));
        // Made the screen's whole content, so only this slot is on screen.
        screen.setContentView(slot);
        return slot;
    }

    /**
     * Copies a server collection into a list that tests can count and index; a count taken before
     * an action shows what that action added.
     */
    private static List<JsonNode> filed(String collection) {
        List<JsonNode> entries = new ArrayList<>();
        BackendServer.current().collection(collection).forEach(entries::add);
        return entries;
    }

    @Test
    public void ownAdIsShownCountedOnceOnScreenAndOpensItsLinkWhenTapped() throws Exception {
        // Counted first, so only this load's impression is checked; get(impressions) below is the
        // first new entry.
        int impressions = filed("ad_impressions").size();
        SolnevelAdView slot = slot();
        slot.loadAd(firstSource("inbox", "1"));
        // The impression is filed asynchronously, so the test waits for exactly one more.
        waitFor(() -> filed("ad_impressions").size() == impressions + 1);

        View ad = slot.getChildAt(0);
        assertEquals(View.VISIBLE, slot.getVisibility());
        assertEquals("New launch at Marina Bay", text(ad, R.id.native_ad_title));
        assertEquals("Two- to four-bedroom units, show flat open this weekend", text(ad, R.id.native_ad_body));
        assertEquals("101", filed("ad_impressions").get(impressions).get("ad_id").asText());

        // Registers an app that handles https links, so the tapped link resolves to an activity
        // and Robolectric records it as started.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme("https");
        shadowOf(screen.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(screen.getPackageManager()).addIntentFilterForActivity(browser, links);
        int clicks = filed("ad_clicks").size();
        ad.findViewById(R.id.native_ad_call_to_action).performClick();
        // Read from the application's shadow, which collects activities started from the app's
        // contexts.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Uri.parse("https://harbour-realty.example/marina-bay"), opened.getData());
        waitFor(() -> filed("ad_clicks").size() == clicks + 1);
        assertEquals("inbox-card", filed("ad_clicks").get(clicks).get("api_id").asText());
        // The tap must not file a second impression.
        assertEquals(1, filed("ad_impressions").size() - impressions);
    }

    @Test
    public void slotFallsBackThroughTheNetworksWithNoAdToTheOwnAd() throws Exception {
        SolnevelAdView slot = slot();
        slot.loadAd(firstSource("inbox", "2"));
        waitFor(() -> heard.contains("loaded"));

        assertEquals(Collections.singletonList("loaded"), heard);
        // Only one load is heard even though earlier sources were tried; the own ad that filled is
        // the last of the four children.
        assertEquals(4, slot.getChildCount());
        SolnevelNativeAdView ad = (SolnevelNativeAdView) slot.getChildAt(3);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals("Agent of the month", text(ad, R.id.native_ad_title));
        assertEquals("Join now", text(ad, R.id.native_ad_call_to_action));
    }

    @Test
    public void slotHidesWhenNoSourceHasAnAd() throws Exception {
        // The slot is given a source whose ad id the server does not know, so it reports failed
        // and hides.
        AdSource unknown = new AdSource(3, "no-such-ad", 1, null, null);
        SolnevelAdView slot = slot();
        slot.loadAd(unknown);
        waitFor(() -> heard.contains("failed"));
        assertEquals(View.GONE, slot.getVisibility());
    }

    @Test
    public void sourceIsUsedOnlyWhereItsNetworkHasALayoutForTheType() {
        // Both sources have type 4; source 4 passes and source 5 does not.
        assertTrue(AdConfigHelper.isSupported(new AdSource(4, "1500000000002", 4, null, null)));
        assertFalse(AdConfigHelper.isSupported(new AdSource(5, "0a1b2c3d4e5f60718293a4b5c6d7e8f9", 4, null, null)));
    }

    @Test
    public void facebookIsAskedForOnlyWithItsAppAndWithinItsRequestLimits() {
        ShadowSystemClock.advanceBy(Duration.ofDays(1)); // a clock far from 0, as a device's is
        assertEquals(3, (int) firstSource("inbox", "1").getSource());
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(screen.getPackageManager()).installPackage(facebook);
        // Source 3 comes first without the Facebook app; once the app is installed, source 2 does.
        assertEquals(2, (int) firstSource("inbox", "1").getSource());

        // Twenty recorded requests put Facebook over its limit; 31 minutes later it is picked
        // again.
        for (int i = 0; i < 20; i++) {
            AdSourceManager.recordFacebookAdRequest(screen);
        }
        assertEquals(3, (int) firstSource("inbox", "1").getSource());
        ShadowSystemClock.advanceBy(Duration.ofMinutes(31));
        assertEquals(2, (int) firstSource("inbox", "1").getSource());

        // A no-fill error also sets Facebook aside, until 31 minutes have passed.
        AdSourceManager.onFacebookAdError(new AdError(1002, "No fill"));
        assertEquals(3, (int) firstSource("inbox", "1").getSource());
        ShadowSystemClock.advanceBy(Duration.ofMinutes(31));
        assertEquals(2, (int) firstSource("inbox", "1").getSource());
    }

    @Test
    public void listRowHoldsItsAdSlotWhichLoadsWhenBound() throws Exception {
        int impressions = filed("ad_impressions").size();
        SolnevelAdView slot = new SolnevelAdView(screen);
        slot.setAdSource(firstSource("usercenter", "1"));
        AdRecyclerAdapter adapter = new AdRecyclerAdapter(screen, () -> { });
        RecyclerView list = new RecyclerView(screen);
        list.setLayoutManager(new LinearLayoutManager(screen));
        list.setAdapter(adapter);
        screen.setContentView(list);
        adapter.setItems(Collections.singletonList(slot), false);
        // Measuring and laying out by hand binds the row, and binding is what starts the slot's
        // load.
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        waitFor(() -> slot.isLoadRequested() && slot.getVisibility() == View.VISIBLE);

        // The adapter wraps the slot in a LinearLayout row that sits directly in the list.
        LinearLayout row = (LinearLayout) slot.getParent();
        assertEquals(list, row.getParent());
        assertEquals("New launch at Marina Bay", text(slot, R.id.native_ad_title));
        // its impression is filed on screen, after the load: waited for, it comes in no later test
        waitFor(() -> filed("ad_impressions").size() == impressions + 1);
    }
}
