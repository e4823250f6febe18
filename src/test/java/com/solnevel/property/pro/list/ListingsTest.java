/*
 * Exercises an agent's own listings: the listings hub with its category chooser and status tabs,
 * row actions (repost, unpublish, delete, publish), keyword search, detail screens for sale,
 * rental and commercial listings, the chat listing picker, and syncing from the portal. Tests seed
 * records into backend collections named "agent_" plus a kind (rentals or sales), drive the
 * screens with clicks and confirm, and then wait on both the stored records and the views. The
 * public static helpers are shared: list and rows pick the shown RecyclerView, row scrolls a
 * position into view before returning its item, withText and first search the view tree
 * depth-first, and loading reads a private flag of the visible list fragment. Actions on the hub
 * are only sent once loading is false, because a click made mid-load would not be applied.
 */
package com.solnevel.property.pro.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.solnevel.android.uikit.LoadMoreAdapter;
import com.solnevel.android.uikit.statusview.MultiStateView;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.list.activity.ChatPropertiesActivity;
import com.solnevel.property.pro.list.activity.CommercialRentalDetailsActivity;
import com.solnevel.property.pro.list.activity.CommercialSaleDetailsActivity;
import com.solnevel.property.pro.list.activity.PropertyAlbumActivity;
import com.solnevel.property.pro.list.activity.PropertySearchActivity;
import com.solnevel.property.pro.list.activity.PropertySearchResultActivity;
import com.solnevel.property.pro.list.activity.PropertyWrapperActivity;
import com.solnevel.property.pro.list.activity.RentalDetailsActivity;
import com.solnevel.property.pro.list.activity.SaleDetailsActivity;
import com.solnevel.property.pro.list.fragment.DescriptionDialogFragment;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.property.pro.main.helper.CommonUtils;
import com.solnevel.property.pro.main.helper.MemberInfoManager;
import com.solnevel.property.pro.profile.api.ProfileApi;
import com.solnevel.android.socialsdk.ActivitySocialShare;
import com.solnevel.android.usercenter.login.activity.ActivityLink;
import com.solnevel.property.pro.main.helper.GuruDialogHelper;
import com.solnevel.testing.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;
import java.util.stream.StreamSupport;

public class ListingsTest extends AppTest {

    /** A new agent of the test's own (the stand-in's data outlives each test), signed in. */
    public static void newAgent(int id, String name) throws Exception {
        // The phone is "8100" plus the id, so id 81 gets "810081". A non-empty phone keeps
        // publishing from asking for verification, which the phoneless user in the publish test
        // relies on.
        BackendServer.current().collection("users").addObject().put("id", id).put("name", name)
                .put("country_code_id", 189).put("phone", "8100" + id);
        signInAs(id);
    }

    /**
     * Sales records are keyed by detail_id and all other kinds by id, matching how the tests seed
     * agent_sales and agent_rentals. A deleted listing yields null, which the delete step waits
     * for.
     */
    public static ObjectNode listing(String kind, int id) {
        return stored("agent_" + kind, kind.equals("sales") ? "detail_id" : "id", id);
    }

    /**
     * Type 1 shows residential rentals and type 2 the records seeded in agent_sales. Status 1 and
     * 3 show rows whose show_status is 1 (published) or 3 (unpublished).
     */
    public static PropertyWrapperActivity openListings(int type, int status) throws Exception {
        CommonUtils.openListings(host(), type, status);
        return open(PropertyWrapperActivity.class);
    }

    /** The list shown now (the hub keeps the other categories' lists, hidden). */
    public static RecyclerView list(Activity activity) {
        return shown(activity.getWindow().getDecorView(), R.id.rv_list);
    }

    public static int rows(Activity activity) {
        return rows(list(activity));
    }

    @Test
    public void hubShowsTheChosenCategoryAndStatusAndSwitchesCategory() throws Exception {
        signInAs(1);
        PropertyWrapperActivity hub = openListings(1, 1);
        // The totals are read from the status tabs: 2 published, 1 pending and 1 rejected for user
        // 1.
        waitFor(() -> rows(hub) == 2 && text(hub, R.id.tv_pending_total).equals("1"));
        assertEquals("2", text(hub, R.id.tv_published_total));
        assertEquals("1", text(hub, R.id.tv_rejected_total));
        assertEquals(hub.getString(R.string.label_residential_rental), text(hub, R.id.tv_choice));

        hub.findViewById(R.id.ll_choice).performClick();
        // The category chooser is a popup window, taken as the latest one the application shadow
        // recorded.
        View choice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Waits for the popup's counts to load before choosing, so the commercial sale count of 1
        // is known before the click.
        waitFor(() -> "1".equals(((TextView) choice.findViewById(R.id.tv_commercial_sale_count)).getText().toString()));
        choice.findViewById(R.id.rl_commercial_sale).performClick();
        // Switching category changes both the label and the shown list, which then has the 1 row
        // the popup counted.
        waitFor(() -> hub.getString(R.string.label_commercial_sale).equals(text(hub, R.id.tv_choice)) && rows(hub) == 1);
    }

    /** The membership as MainActivity keeps it (MemberInfoManager), read from the stand-in. */
    public static void loadMembership() {
        // Fetches the member info blocking, through toBlocking().first(), and stores it at once. A
        // membership seeded mid-test is then in effect before the next click, without reopening
        // MainActivity.
        MemberInfoManager.getInstance().saveMemberInfo(ApiClient.create(ProfileApi.class).getMemberInfo().toBlocking().first());
    }

    public static View row(Activity activity, int position) throws Exception {
        return row(activity, list(activity), position);
    }

    public static View row(Activity activity, RecyclerView list, int position) throws Exception {
        // Scrolling asks the RecyclerView to lay out that position so it gets a holder. The holder
        // is only there after a later layout pass, hence the wait.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static ObjectNode addRental(int id, int userId, String name, int status) {
        // Returns the stored node so callers can add fields such as description, amenities or
        // address parts before the screen reads it.
        return BackendServer.current().collection("agent_rentals").addObject()
                .put("id", id).put("user_id", userId).put("name", name).put("display_name", name)
                .put("show_status", status).put("price", 2000.0);
    }

    @Test
    public void rowActionsRepostUnpublishAndDelete() throws Exception {
        newAgent(81, "Ivan Koh");
        // Two published rows (281, 291) and one unpublished (292) for the new agent. Row 1 of the
        // published list is 291, as the repost counts below show.
        addRental(281, 81, "Kovan Heights", 1);
        addRental(291, 81, "Kovan Melody", 1);
        addRental(292, 81, "Kovan Residences", 3);
        PropertyWrapperActivity hub = openListings(1, 1);
        waitFor(() -> rows(hub) == 2);
        row(hub, 1).findViewById(R.id.btn_repost).performClick();
        // With no membership yet, repost is refused with the not-member hint that includes the
        // service phone.
        assertEquals(hub.getString(R.string.msg_not_member_hint, hub.getString(R.string.service_tel)), dialogMessage());

        // Membership 2 with 10 reposts allowed. loadMembership makes it take effect for the next
        // tap.
        BackendServer.current().collection("memberships").addObject()
                .put("user_id", 81).put("membership", 2).put("reposts_total_count", 10).put("listings_total_count", 10);
        loadMembership();
        row(hub, 1).findViewById(R.id.btn_repost).performClick();
        waitFor(() -> listing("rentals", 291).path("intraday_reposted_count").asInt() == 1);
        // Waits for the reposted toast and for the list to finish reloading, so the repost-all tap
        // is not made mid-load.
        waitFor(() -> hub.getString(R.string.msg_reposted).equals(ShadowToast.getTextOfLatestToast()) && !loading(hub));
        // Clears the last toast so the next wait needs a fresh reposted toast, not the one just
        // seen.
        ShadowToast.reset();
        shown(hub.getWindow().getDecorView(), R.id.iv_repost_all).performClick();
        confirm();
        // Repost-all adds one repost to every published row, so 291 reaches 2 and 281 reaches 1.
        waitFor(() -> listing("rentals", 291).path("intraday_reposted_count").asInt() == 2
                && listing("rentals", 281).path("intraday_reposted_count").asInt() == 1);
        waitFor(() -> hub.getString(R.string.msg_reposted).equals(ShadowToast.getTextOfLatestToast()) && !loading(hub));

        row(hub, 1).findViewById(R.id.btn_un_publish).performClick();
        confirm();
        // Unpublishing sets show_status to 3 and drops the row, leaving 1 published row.
        waitFor(() -> listing("rentals", 291).path("show_status").asInt() == 3 && rows(hub) == 1);

        hub.findViewById(R.id.ll_inactive).performClick();
        // The inactive tab now holds 292 and the just-unpublished 291.
        waitFor(() -> rows(hub) == 2);
        row(hub, 0).findViewById(R.id.iv_more).performClick();
        // The more button opens a share sheet activity, in which the delete entry is found by its
        // label text.
        Activity sheet = open(ActivitySocialShare.class);
        withText(sheet.getWindow().getDecorView(), hub.getString(R.string.label_delete)).performClick();
        confirm();
        // Delete removes the record itself, so listing returns null, and one inactive row remains.
        waitFor(() -> listing("rentals", 291) == null && rows(hub) == 1);
    }

    public static String dialogMessage() {
        AlertDialog alert = latestAlert();
        // Returns "" rather than null when no alert is showing, so a waitFor comparing messages
        // keeps polling instead of throwing.
        return alert == null ? "" : ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
    }

    public static View withText(View view, String text) {
        // Matches the exact full text. Children are searched in order, depth first, and the first
        // match is returned, or null when none is found.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static <T extends View> T first(View view, Class<T> type) {
        // The root itself counts, so asking for a type the root already has returns the root.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void saleDetailShowsTheListingAndItsDialogs() throws Exception {
        signInAs(1);
        SaleDetailsActivity.start(host(), 301);
        SaleDetailsActivity detail = open(SaleDetailsActivity.class);
        // Details load asynchronously; the postal code appearing in the address marks the load as
        // done.
        waitFor(() -> text(detail, R.id.tv_address).contains("098416"));
        assertEquals(detail.getString(R.string.label_tenure_sixty_years), text(detail, R.id.tv_tenure));
        assertEquals(detail.getString(R.string.label_sale_price, "2,400,000"), text(detail, R.id.tv_price));
        detail.findViewById(R.id.fl_cover).performClick();
        // Tapping the cover starts the album screen. getNextStartedActivity also consumes that
        // intent.
        assertEquals(PropertyAlbumActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        SaleDetailsActivity.start(host(), 302);
        SaleDetailsActivity noRooms = open(SaleDetailsActivity.class);
        // Listing 302 is only checked to load its address.
        waitFor(() -> text(noRooms, R.id.tv_address).contains("640520"));
    }

    @Test
    public void searchFindsByKeywordAndAnUnpublishedRowLeavesTheResults() throws Exception {
        signInAs(1);
        PropertySearchActivity.start(host(), 1);
        PropertySearchActivity search = open(PropertySearchActivity.class);
        EditText keyword = first(search.getWindow().getDecorView(), EditText.class);
        // Added after the search screen opens but before searching, so the query sees it. The
        // lowercase keyword still finds "Woodleigh Crest".
        addRental(193, 1, "Woodleigh Crest", 1);
        keyword.setText("woodleigh");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Search results are started for a result, which Robolectric only records, so the test
        // builds the results activity from that intent itself.
        PropertySearchResultActivity results = Robolectric.buildActivity(PropertySearchResultActivity.class,
                shadowOf(search).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView list = results.findViewById(R.id.rv_search_result);
        waitFor(() -> list.getAdapter() != null && ((LoadMoreAdapter) list.getAdapter()).getItems().size() == 1);

        row(results, list, 0).performClick();
        Intent toDetail = shadowOf(results).getNextStartedActivityForResult().intent;
        // The detail screen is built the same way from the recorded for-result intent, so its
        // result can be handed back.
        RentalDetailsActivity detail = Robolectric.buildActivity(RentalDetailsActivity.class, toDetail).setup().get();
        waitFor(() -> detail.findViewById(R.id.iv_un_publish).isShown());
        detail.findViewById(R.id.iv_un_publish).performClick();
        confirm();
        waitFor(() -> listing("rentals", 193).path("show_status").asInt() == 3 && !detail.findViewById(R.id.iv_un_publish).isShown());
        detail.onBackPressed();
        // Hands the detail's result back to the results screen by hand. On that result the results
        // screen drops the unpublished listing, leaving 0 items.
        shadowOf(results).receiveResult(toDetail, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals(0, ((LoadMoreAdapter) list.getAdapter()).getItems().size());
    }

    @Test
    public void syncFromTheGuruAgreementImportsThePortalListings() throws Exception {
        newAgent(83, "Jia Hui Lim");
        BackendServer.current().collection("memberships").addObject()
                .put("user_id", 83).put("membership", 2).put("reposts_total_count", 10).put("listings_total_count", 20);
        // The agent is marked as authorized for the portal, and one portal rental waits in
        // guru_listings with its fields nested under "fields".
        BackendServer.current().collection("agent_gurus").addObject().put("user_id", 83).put("authorized", true);
        ObjectNode onPortal = BackendServer.current().collection("guru_listings").addObject()
                .put("user_id", 83).put("kind", "rentals").put("guru_ref", "G-9001");
        onPortal.putObject("fields").put("name", "Queenstown Residences").put("price", 4300.0);
        GuruDialogHelper.openSyncListings(host());
        PropertyWrapperActivity hub = open(PropertyWrapperActivity.class);
        // A sync task for user 83 marks the sync as started. The imported rental is then looked up
        // by owner and name in agent_rentals.
        waitFor(() -> BackendServer.current().collection("sync_tasks").findValues("user_id").stream().anyMatch(id -> id.asInt() == 83));
        assertTrue(StreamSupport.stream(BackendServer.current().collection("agent_rentals").spliterator(), false)
                .anyMatch(rental -> rental.path("user_id").asInt() == 83 && rental.path("name").asText().equals("Queenstown Residences")));
        waitFor(() -> hub.findViewById(R.id.ic_syncing).isShown());
    }

    @Test
    public void chatPickerReturnsThePickedListing() throws Exception {
        signInAs(1);
        Activity chat = host();
        ChatPropertiesActivity.start(chat);
        ChatPropertiesActivity picker = open(ChatPropertiesActivity.class);
        RecyclerView published = picker.findViewById(R.id.recycler_view);
        // Waits until at least two published listings are loaded before picking the first.
        waitFor(() -> published.getAdapter() != null && ((LoadMoreAdapter) published.getAdapter()).getItems().size() >= 2);
        row(picker, published, 0).performClick();
        assertTrue(picker.isFinishing());
        Intent picked = shadowOf(picker).getResultIntent();
        // Picking finishes the picker with the listing's type, a scheme link ending in its id 101,
        // and a title starting with its name.
        assertEquals(13, picked.getIntExtra("type", 0));
        assertEquals("solnevel://property/rental/properties/101", picked.getStringExtra("scheme"));
        assertTrue(picked.getStringExtra("title").startsWith("The Sail @ Marina Bay"));
    }

    @Test
    public void listsPageOnRefreshAndShowAnEmptyCategory() throws Exception {
        newAgent(84, "Marcus Teo");
        // Seeds 25 sales with detail_id 4001 to 4025.
        for (int i = 1; i <= 25; i++) {
            BackendServer.current().collection("agent_sales").addObject().put("detail_id", 4000 + i)
                    .put("user_id", 84).put("name", "Tampines Court " + i).put("show_status", 1).put("price", 500000.0);
        }
        PropertyWrapperActivity hub = openListings(2, 1);
        // The first page holds 20 rows. Scrolling far down loads the next page, bringing the total
        // to 25.
        waitFor(() -> rows(hub) == 20);
        list(hub).scrollBy(0, 10000);
        waitFor(() -> rows(hub) == 25);

        for (int i = 4; i <= 25; i++) {
            // indexOf runs again on each pass because every removal shifts the later positions.
            // Removing 4004 to 4025 leaves 3 records.
            BackendServer.current().collection("agent_sales").remove(indexOf("sales", 4000 + i));
        }
        SwipeRefreshLayout refresh = shown(hub.getWindow().getDecorView(), R.id.swipe_refresh);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        waitFor(() -> rows(hub) == 3);

        hub.findViewById(R.id.ll_choice).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.rl_commercial_rental).performClick();
        // This agent has no commercial rentals, so the shown list reaches view state 2, the empty
        // state.
        waitFor(() -> ((MultiStateView) shown(hub.getWindow().getDecorView(), R.id.multi_state_view)).getViewState() == 2);
    }

    public static int indexOf(String kind, int id) {
        for (int i = 0; i < BackendServer.current().collection("agent_" + kind).size(); i++) {
            // Compares by identity, which relies on listing returning the very node held in the
            // collection. Returns -1 when the listing is not found.
            if (BackendServer.current().collection("agent_" + kind).get(i) == listing(kind, id)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void rentalDetailOpensItsDialogsShareAndCall() throws Exception {
        signInAs(1);
        // A three-line description and five amenities, which make the read-more and view-all
        // buttons available.
        ObjectNode rental = addRental(194, 1, "Mount Sophia", 1).put("description", "Quiet.\nNear school.\nHigh floor.");
        for (String amenity : new String[]{"Pool", "Gym", "BBQ pit", "Playground", "Tennis court"}) {
            rental.withArray("amenities").addObject().put("name", amenity).put("type", 1);
        }
        RentalDetailsActivity.startDetail(host(), 194);
        RentalDetailsActivity detail = open(RentalDetailsActivity.class);
        waitFor(() -> detail.findViewById(R.id.btn_read_more).isShown());
        detail.findViewById(R.id.btn_common).performClick();
        // A user with no membership gets the not-member hint. Confirming it dials the service
        // phone, as the dial intent checked below shows.
        assertEquals(detail.getString(R.string.msg_not_member_hint, detail.getString(R.string.service_tel)), dialogMessage());
        confirm();
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + detail.getString(R.string.service_tel), dial.getDataString());

        detail.findViewById(R.id.btn_read_more).performClick();
        detail.findViewById(R.id.btn_view_all).performClick();
        // Runs pending main-looper work so the fragment transactions from both taps have committed
        // before the lookups.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(detail.getFragmentManager().findFragmentByTag("DetailAmenitiesFragment"));
        assertTrue(detail.getFragmentManager().getFragments().stream().anyMatch(f -> f instanceof DescriptionDialogFragment));

        detail.findViewById(R.id.btn_more).performClick();
        // The more button starts the share sheet activity.
        assertEquals(ActivitySocialShare.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rentalDetailSeparatesTheAddressAndOtherInfo() throws Exception {
        signInAs(1);
        addRental(195, 1, "Tiong Bahru Estate", 1).put("building", "Blk 55").put("street", "Tiong Bahru Road")
                .put("post_code", "160055").put("furnishing", 1).put("cooking", 1);
        RentalDetailsActivity.startDetail(host(), 195);
        RentalDetailsActivity detail = open(RentalDetailsActivity.class);
        waitFor(() -> text(detail, R.id.tv_address).contains("160055"));
        // Building, street and post code are joined with ", ". Furnishing 1 and cooking 1 map to
        // the "fully" and "cooking allowed" labels, joined the same way.
        assertEquals("Blk 55, Tiong Bahru Road, 160055", text(detail, R.id.tv_address));
        assertEquals(detail.getString(R.string.label_furnished_type_fully) + ", "
                + detail.getString(R.string.label_cooking_type_cooking_allowed), text(detail, R.id.tv_other_info));
    }

    @Test
    public void publishIsRefusedOverTheQuotaAndWithoutAPhone() throws Exception {
        newAgent(85, "Nur Aisyah");
        addRental(591, 85, "Yishun Emerald", 3);
        addRental(592, 85, "Yishun Ridge", 1);
        // The quota is 1 listing and 592 is already published, so publishing 591 must be refused
        // with the quota message.
        BackendServer.current().collection("memberships").addObject().put("user_id", 85).put("membership", 2).put("listings_total_count", 1);
        PropertyWrapperActivity hub = openListings(1, 3);
        waitFor(() -> rows(hub) == 1);
        row(hub, 0).findViewById(R.id.btn_publish).performClick();
        confirm();
        waitFor(() -> dialogMessage().equals(
                hub.getString(R.string.msg_member_publish_times_out, hub.getString(R.string.service_tel))));

        // A user with an empty phone, so publishing asks for phone verification first.
        BackendServer.current().collection("users").addObject().put("id", 60).put("name", "Gus Lee").put("phone", "");
        signInAs(60);
        addRental(601, 60, "Yishun Emerald", 3);
        PropertyWrapperActivity phoneless = openListings(1, 3);
        waitFor(() -> rows(phoneless) == 1);
        row(phoneless, 0).findViewById(R.id.btn_publish).performClick();
        confirm();
        waitFor(() -> dialogMessage().equals(phoneless.getString(R.string.msg_is_verify_phone)));
        // Accepts the verification dialog, which starts the link screen for a result.
        confirm();
        Intent toLink;
        // Skips earlier for-result intents until the one for ActivityLink.
        do {
            toLink = shadowOf(phoneless).getNextStartedActivityForResult().intent;
        } while (!ActivityLink.class.getName().equals(toLink.getComponent().getClassName()));
        // Returning RESULT_OK with no data is enough for the verified toast.
        shadowOf(phoneless).receiveResult(toLink, Activity.RESULT_OK, null);
        assertEquals(phoneless.getString(R.string.msg_mobile_number_verified), ShadowToast.getTextOfLatestToast());
        // Agent 85's listing 591 is still unpublished after the refusal.
        assertEquals(3, listing("rentals", 591).path("show_status").asInt());
    }

    @Test
    public void commercialDetailsShowTheirInfoRows() throws Exception {
        signInAs(1);
        CommercialSaleDetailsActivity.start(host(), 501);
        CommercialSaleDetailsActivity sale = open(CommercialSaleDetailsActivity.class);
        // Prices are formatted with thousands separators, for example "1,350,000" and "6,800" in
        // the sale and rental price strings.
        waitFor(() -> text(sale, R.id.tv_price).equals(sale.getString(R.string.label_sale_price, "1,350,000")));
        assertNotNull(withText(sale.getWindow().getDecorView(), sale.getString(R.string.label_tenure_freehold)));

        CommercialRentalDetailsActivity.start(host(), 401);
        CommercialRentalDetailsActivity rental = open(CommercialRentalDetailsActivity.class);
        waitFor(() -> text(rental, R.id.tv_price).equals(rental.getString(R.string.label_rental_price, "6,800")));
        assertNotNull(withText(rental.getWindow().getDecorView(), rental.getString(R.string.label_tenure_ninety_nine_years)));
    }

    /** Whether the list shown is still loading a page (the next action would be dropped). */
    public static boolean loading(PropertyWrapperActivity hub) {
        // Looks inside the hub's first fragment at its child list fragments. Only a visible one
        // counts, and its private "loading" field must exist and be a Boolean.
        for (Fragment list : hub.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
            if (list.isVisible() && (Boolean) ReflectionHelpers.getField(list, "loading")) {
                return true;
            }
        }
        return false;
    }
}
