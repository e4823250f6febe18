/*
 * Tests the featured listing flow from the Home tab. With no slot, the tap opens the offer web
 * page; with a slot, it opens the slot list, whose rows launch the selection screen for a result.
 * slot adds a record to the backend's "featured_slots" collection with nested for, type and
 * district objects. row waits for a list row to be bound, and tapFeatured taps the Home entry and
 * waits until an activity start is recorded. The selection screen is built from the captured
 * intent, and its result is fed back to the slot list by hand.
 */
package com.solnevel.property.pro.home;

import static com.solnevel.property.pro.home.HomeTabTest.home;
import static com.solnevel.property.pro.list.ListingsTest.addRental;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.solnevel.android.uikit.statusview.MultiStateView;
import com.solnevel.living.base.view.ActivityWebView;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.home.activity.FeaturedListingHomeActivity;
import com.solnevel.property.pro.home.activity.FeaturedListingSelectActivity;
import com.solnevel.testing.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import backend.BackendServer;

public class FeaturedListingsTest extends AppTest {

    static ObjectNode slot(int id, int userId, int propertyFor, int propertyType, int district) {
        ObjectNode slot = BackendServer.current().collection("featured_slots").addObject().put("id", id)
                .put("user_id", userId).put("expired", false).put("begin_time", "2025-12-01").put("end_time", "2026-01-31");
        // Code 3 is named "Rental"; any other code is named "Sale".
        slot.putObject("property_for").put("code", propertyFor).put("name", propertyFor == 3 ? "Rental" : "Sale");
        slot.putObject("property_type").put("code", propertyType).put("name", "Condo");
        slot.putObject("district").put("id", district).put("name", "D09 Orchard");
        return slot;
    }

    static View row(Activity activity, int position) throws Exception {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Waiting for the holder rather than the item count covers both the load and the first
        // layout.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The Home tab's featured-listing entry, as the agent taps it. */
    static void tapFeatured() throws Exception {
        home().findViewById(R.id.featured_listing).performClick();
        // peek leaves the recorded start in place instead of consuming it.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
    }

    @Test
    public void aSlotIsFilledWithTheChosenRentals() throws Exception {
        signInAs(3);
        slot(31, 3, 3, 2, 9);
        // Of the three rentals for user 3, only 601 and 602 share the slot's district 9 and type
        // 2, which is why the slot row's total is 2.
        addRental(601, 3, "Orchard Residences", 1).put("district_id", 9).put("property_type", 2);
        addRental(602, 3, "Martin Modern", 1).put("district_id", 9).put("property_type", 2);
        addRental(603, 3, "Leedon Green", 1).put("district_id", 10).put("property_type", 2);
        tapFeatured();
        FeaturedListingHomeActivity slots = open(FeaturedListingHomeActivity.class);
        View slotRow = row(slots, 1);
        assertEquals(slots.getResources().getQuantityString(R.plurals.featured_listing_total, 2, 2), text(slotRow, R.id.tv_total));

        slotRow.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(slots).getNextStartedActivityForResult();
        assertEquals(111, pick.requestCode);
        // Robolectric does not start the activity by itself, so the picker is built from the
        // captured intent.
        FeaturedListingSelectActivity select = Robolectric.buildActivity(FeaturedListingSelectActivity.class, pick.intent).setup().get();
        // Waits for the picker's rows to bind, so select-all has listings to select.
        row(select, 1);
        select.findViewById(R.id.select_all_layout).performClick();
        assertEquals(select.getString(R.string.label_confirm_count, 2), text(select, R.id.btn_confirm));
        select.findViewById(R.id.btn_confirm).performClick();
        waitFor(select::isFinishing);
        // The newest slot record, here the only one, should carry the confirmed ids in the order
        // 601, 602.
        JsonNode confirmed = BackendServer.current().collection("featured_slots").get(BackendServer.current().collection("featured_slots").size() - 1);
        assertEquals("[601,602]", confirmed.path("confirm_ids").toString());

        // Hands the picker's result code and intent back to the slot list, as the system would
        // when the picker returns.
        shadowOf(slots).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        waitFor(() -> shown(slots.findViewById(R.id.recycler_view), R.id.tv_selected) != null);
        assertEquals(slots.getString(R.string.featured_listing_selected, 2), text(row(slots, 1), R.id.tv_selected));
    }

    @Test
    public void withoutSlotsTheOfferOpensAndAnEmptySlotLeadsToPosting() throws Exception {
        // User 5 has no slot yet, so the tap opens the offer page in a web view.
        signInAs(5);
        tapFeatured();
        ActivityWebView.Options offer = (ActivityWebView.Options) open(ActivityWebView.class).getIntent()
                .getSerializableExtra("INTENT_KEY_OPTIONS");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.url_featured_listing), offer.getUrl());

        // A sale slot is added for user 5, but no listings are added for that user.
        slot(51, 5, 4, 2, 9);
        tapFeatured();
        FeaturedListingHomeActivity slots = open(FeaturedListingHomeActivity.class);
        row(slots, 1).performClick();
        FeaturedListingSelectActivity select = Robolectric.buildActivity(FeaturedListingSelectActivity.class,
                shadowOf(slots).getNextStartedActivityForResult().intent).setup().get();
        MultiStateView state = select.findViewById(R.id.multi_state_view);
        // With nothing to choose, the picker should reach view state 2, the empty state this test
        // expects.
        waitFor(() -> state.getViewState() == 2);
        // Tapping the empty background finishes both the picker and the slot list.
        state.findViewById(R.id.ll_empty_bg).performClick();
        assertTrue(select.isFinishing());
        assertTrue(slots.isFinishing());
    }
}
