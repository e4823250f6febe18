/*
 * Tests the Home tab of the main screen against the test backend's collections. home() starts
 * MainActivity as the launcher would, takes it through openMain and waits for the tab's
 * MultiStateView to reach state 0, the loaded content. count tallies a user's listings of one kind
 * with a given show_status, and yesterday adds one daily statistics record dated the previous UTC
 * day. The tests cover the per-tab figures and listing shortcuts, the error state and retry when
 * the backend is unreachable, and the one-time listing sync offer.
 */
package com.solnevel.property.pro.home;

import static com.solnevel.property.pro.main.MainScreenTest.openMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.solnevel.android.uikit.banner.BannerView;
import com.solnevel.android.uikit.statusview.MultiStateView;
import com.solnevel.living.base.view.ActivityWebView;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.list.activity.PropertyWrapperActivity;
import com.solnevel.property.pro.main.activity.MainActivity;
import com.solnevel.testing.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneOffset;

import backend.BackendServer;

public class HomeTabTest extends AppTest {

    /** The main screen on its Home tab, as the launcher opens it. */
    static View home() throws Exception {
        // FLAG_ACTIVITY_NEW_TASK is required because the start comes from the application context
        // rather than an activity.
        RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        View root = openMain().getWindow().getDecorView();
        waitFor(() -> ((MultiStateView) root.findViewById(R.id.multi_state_view)).getViewState() == 0);
        return root;
    }

    static int count(String kind, int userId, int status) {
        int count = 0;
        // The collection name is built as "agent_" + kind, so kind "rentals" reads agent_rentals.
        for (JsonNode item : BackendServer.current().collection("agent_" + kind)) {
            // Jackson's path(...).asInt() gives 0 for a missing field, so a record without user_id
            // or show_status matches only when 0 is asked for.
            count += item.path("user_id").asInt() == userId && item.path("show_status").asInt() == status ? 1 : 0;
        }
        return count;
    }

    static void yesterday(int userId, String kind, int views, int enquiries, int reposts) {
        // LocalDate.toString gives the ISO yyyy-mm-dd form, taken in UTC so the day does not shift
        // with the test machine's zone.
        BackendServer.current().collection("agent_daily_statistics").addObject().put("user_id", userId)
                .put("date", LocalDate.now(ZoneOffset.UTC).minusDays(1).toString()).put("kind", kind)
                .put("page_views_count", views).put("enquiries_count", enquiries).put("repost_count", reposts);
    }

    @Test
    public void yesterdaysFiguresPerTabTheBannerAndTheCountsThatOpenMyListings() throws Exception {
        signInAs(1);
        yesterday(1, "rentals", 34, 5, 2);
        yesterday(1, "sales", 12, 1, 0);
        yesterday(1, "commercial_sales", 7, 2, 1);
        View home = home();
        assertEquals("34", text(shown(home, R.id.hnv_page_views), R.id.tv_rental_num));
        assertEquals("12", text(shown(home, R.id.hnv_page_views), R.id.tv_sale_num));
        assertEquals("5", text(shown(home, R.id.hnv_enquires), R.id.tv_rental_num));
        // The expected texts come from the same plural and string resources the screen uses, with
        // counts read from the backend, so the test fixes no listing totals: status 1 for the
        // published count, status 4 for those needing edits.
        int published = count("rentals", 1, 1);
        assertEquals(home.getResources().getQuantityString(R.plurals.label_listing_count, published, published),
                text(home, R.id.tv_rental_count));
        assertEquals(home.getResources().getString(R.string.text_rental_count_require_editing, count("rentals", 1, 4)),
                text(home, R.id.tv_rental_editing_count));

        home.findViewById(R.id.tab_commercial).performClick();
        // The commercial tab shows 0 rental views, since only commercial_sales had figures
        // yesterday.
        assertEquals("0", text(shown(home, R.id.hnv_page_views), R.id.tv_rental_num));
        assertEquals("7", text(shown(home, R.id.hnv_page_views), R.id.tv_sale_num));
        shown(home, R.id.btn_sale).performClick();
        Intent listings = open(PropertyWrapperActivity.class).getIntent();
        // The commercial sale shortcut opens the listings with business type 4 and status 1; the
        // residential editing row below opens them with status 4.
        assertEquals(4, listings.getIntExtra("intent_key_listings_business_type", 0));
        assertEquals(1, listings.getIntExtra("intent_key_property_status", 0));
        home.findViewById(R.id.tab_residential).performClick();
        shown(home, R.id.rl_rental_edit).performClick();
        assertEquals(4, open(PropertyWrapperActivity.class).getIntent().getIntExtra("intent_key_property_status", 0));

        // The banner's first child is its ViewPager, whose adapter fills after the banners load.
        ViewPager banner = (ViewPager) ((BannerView<?, ?>) home.findViewById(R.id.banner_view)).getChildAt(0);
        waitFor(() -> banner.getAdapter().getCount() == 2);
        banner.getChildAt(0).performClick();
        ActivityWebView.Options page = (ActivityWebView.Options) open(ActivityWebView.class).getIntent()
                .getSerializableExtra("INTENT_KEY_OPTIONS");
        assertEquals("https://www.company.example/agent/featured-listings", page.getUrl());
    }

    @Test
    public void withoutTheBackendTheTabShowsTheErrorUntilARetryLoads() throws Exception {
        signInAs(1);
        // The backend address lives in a system property; it is pointed at a local address where
        // nothing answers and restored in finally, even if the wait fails.
        String backend = System.getProperty(BackendServer.SETTING);
        System.setProperty(BackendServer.SETTING, "http://127.0.0.1:9");
        View root;
        try {
            RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            root = openMain().getWindow().getDecorView();
            waitFor(() -> ((MultiStateView) root.findViewById(R.id.multi_state_view)).getViewState() == 1);
        } finally {
            // The address is restored before the retry, so the retry reaches the working backend
            // and the state can return to 0.
            System.setProperty(BackendServer.SETTING, backend);
        }
        MultiStateView state = root.findViewById(R.id.multi_state_view);
        shown(state, R.id.ll_error_bg).performClick();
        waitFor(() -> state.getViewState() == 0);
    }

    @Test
    public void anAgentWithoutTheListingSyncIsOfferedItOnceAndAgreeingOpensTheSync() throws Exception {
        signInAs(4);
        // User 4 has no sync account yet, so once pending requests are answered no dialog has
        // appeared.
        home();
        requestsAnswered();
        assertEquals(null, ShadowDialog.getLatestDialog());

        // Adds an unauthorised sync account, a membership and one external listing for user 4,
        // which lets the next visit show the offer.
        BackendServer.current().collection("agent_gurus").addObject().put("user_id", 4).put("authorized", false)
                .put("guru_user_name", "dan.wong");
        BackendServer.current().collection("memberships").addObject().put("user_id", 4).put("membership", 2).put("listings_total_count", 100);
        BackendServer.current().collection("guru_listings").addObject().put("user_id", 4).put("kind", "rentals")
                .put("guru_ref", "G-4001").putObject("fields").put("name", "Bishan Loft");
        home();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("dan.wong", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.guru_name)).getText().toString());
        assertEquals("R013579D", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.guru_no)).getText().toString());
        confirm();
        // Idling the main looper after confirming lets the agreement popup show.
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow agreement = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View page = agreement.getContentView();
        // The popup's web view should have loaded the agreement page named by the app's string
        // resource.
        assertEquals(page.getResources().getString(R.string.url_listing_sync_agreement),
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        // Agreeing closes the popup and opens the listings screen flagged to sync.
        page.findViewById(R.id.btn_agree).performClick();
        assertFalse(agreement.isShowing());
        PropertyWrapperActivity sync = open(PropertyWrapperActivity.class);
        assertTrue(sync.getIntent().getBooleanExtra("extra_listing_to_sync", false));
        // The sync copies the external listing into agent_rentals, where it keeps its guru_ref.
        waitFor(() -> BackendServer.current().collection("agent_rentals").findValuesAsText("guru_ref").contains("G-4001"));
        waitFor(() -> sync.findViewById(R.id.ic_syncing).isShown());
        // Idling 10 seconds of looper time lets the syncing icon give way to the idle one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> sync.findViewById(R.id.ic_sync_idel).isShown());
        // Resetting the dialog record makes the null check below cover only the tap on the idle
        // icon.
        ShadowDialog.reset();
        sync.findViewById(R.id.ic_sync_idel).performClick();
        waitFor(() -> sync.findViewById(R.id.ic_syncing).isShown());
        assertEquals(null, ShadowDialog.getLatestDialog());

        // A later visit shows no offer, since it is made only once.
        home();
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
