/*
 * Drives the auto repost screens under Robolectric against BackendServer's collections. schedule
 * and addSale seed records, autoRepost reaches the schedule list from the Profile tab, and
 * returnTo hands a finished screen's result to its caller. Each test signs in its own agent
 * through ProfileTest.agent, taps views, then polls backend records or screen text, because
 * answers arrive on other threads. Ids are built from the agent id (7101 for agent 71) so that
 * records earlier tests left in the shared collections never match. Schedule nodes are the ones
 * the backend later updates, so tests can watch them change.
 */
package com.solnevel.property.pro.profile;

import static com.solnevel.property.pro.list.ListingsTest.addRental;
import static com.solnevel.property.pro.list.ListingsTest.dialogMessage;
import static com.solnevel.property.pro.list.ListingsTest.first;
import static com.solnevel.property.pro.list.ListingsTest.list;
import static com.solnevel.property.pro.list.ListingsTest.row;
import static com.solnevel.property.pro.profile.ProfileTest.agent;
import static com.solnevel.property.pro.profile.ProfileTest.profileTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.solnevel.android.uikit.LoadMoreAdapter;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.home.activity.BuyMemberActivity;
import com.solnevel.property.pro.main.activity.MainActivity;
import com.solnevel.property.pro.profile.activity.AutoRepostActivity;
import com.solnevel.property.pro.profile.activity.CreateScheduleActivity;
import com.solnevel.property.pro.profile.activity.SelectRepostPropertyActivity;
import com.solnevel.property.pro.profile.activity.SelectWeekdayActivity;
import com.solnevel.property.pro.profile.activity.SelectedRepostPropertyActivity;
import com.solnevel.property.pro.profile.view.AutoRepostFunctionView;
import com.solnevel.testing.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import java.util.Calendar;

public class AutoRepostTest extends AppTest {

    /**
     * Milliseconds in one day, 86,400,000, kept as a long so that 30 * DAY cannot overflow an int.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /** A schedule of the agent's, as the stand-in keeps one (from today for a month, every day at 09:00). */
    static ObjectNode schedule(int id, int userId, int[] rentals, int[] sales) {
        // start_time is now and end_time is 30 days later, so the schedule covers 31 calendar days
        // counted inclusively; at one repost a day that is 31 credits per listing, which is the
        // value use_credits takes.
        ObjectNode schedule = BackendServer.current().collection("repost_schedules").addObject().put("id", id)
                .put("user_id", userId).put("title", "Schedule " + id).put("start_time", System.currentTimeMillis())
                .put("end_time", System.currentTimeMillis() + 30 * DAY).put("status", 2).put("repost_status", 2)
                .put("listing_count", rentals.length + sales.length).put("use_credits", 31 * (rentals.length + sales.length));
        // Numbers 1 through 7 put every weekday in the schedule, and the single repost time gives
        // one repost per day.
        schedule.putArray("day_of_weeks").add(1).add(2).add(3).add(4).add(5).add(6).add(7);
        schedule.putArray("repost_times").add("09:00");
        ArrayNode rentalIds = schedule.putArray("rental_ids");
        for (int rental : rentals) {
            rentalIds.add(rental);
        }
        ArrayNode saleIds = schedule.putArray("sale_ids");
        for (int sale : sales) {
            saleIds.add(sale);
        }
        // The node that was added to the collection is returned, not a copy, so a test can poll
        // the status changes the backend writes to it.
        return schedule;
    }

    /**
     * detail_id is the key the sale list uses; show_status is the value
     * theListingsOfOneScheduleShowTheirStatus maps to a label.
     */
    static void addSale(int id, int userId, String name, int status) {
        BackendServer.current().collection("agent_sales").addObject().put("detail_id", id).put("user_id", userId)
                .put("name", name).put("show_status", status).put("price", 900000.0);
    }

    /** The auto repost list as its entry row on the Profile tab opens it. */
    static AutoRepostActivity autoRepost() throws Exception {
        // Only a member gets past the entry row; for anyone else the click shows a dialog instead
        // and the wait below times out.
        MainActivity main = profileTab();
        first(main.getWindow().getDecorView(), AutoRepostFunctionView.class).performClick();
        // The click starts the list asynchronously, so open can only build it once a started
        // activity is queued.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return open(AutoRepostActivity.class);
    }

    /** Hands the screen's result back to the one that started it for a result. */
    static void returnTo(Activity caller, Activity screen) {
        // A screen that has not finished has set no final result, so this catches a click that
        // failed to close it.
        assertTrue(screen.isFinishing());
        // The screen's own intent stands in for the request, and its result code and intent are
        // delivered to the caller's onActivityResult.
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void theEntryRowOffersMembershipAndOpensTheSchedulesOfAMember() throws Exception {
        // Membership 6 is refused here; the dialog offers to buy a membership instead.
        agent(71, 6);
        MainActivity main = profileTab();
        View entry = first(main.getWindow().getDecorView(), AutoRepostFunctionView.class);
        entry.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(main.getString(R.string.msg_auto_repost_no_use), dialogMessage());
        confirm();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(BuyMemberActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // After the record changes to membership 1 and a schedule exists, the same entry row opens
        // the list and shows that schedule as its first row.
        stored("memberships", "user_id", 71).put("membership", 1);
        schedule(7101, 71, new int[0], new int[0]);
        entry.performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        AutoRepostActivity list = open(AutoRepostActivity.class);
        assertEquals("Schedule 7101", ((TextView) row(list, list.findViewById(R.id.rv_auto_repost), 0)
                .findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void aScheduleIsTurnedOnAfterConfirmingItsCreditsThenOffThenDeleted() throws Exception {
        agent(72, 2);
        // 100 credits is enough for the 31 that turning on this one-listing schedule costs.
        stored("memberships", "user_id", 72).put("credits", 100);
        addRental(7201, 72, "Kovan Melody", 1);
        ObjectNode schedule = schedule(7201, 72, new int[]{7201}, new int[0]);
        AutoRepostActivity list = autoRepost();
        View item = row(list, list.findViewById(R.id.rv_auto_repost), 0);
        assertEquals(list.getString(R.string.label_listings_included, 1), text(list, R.id.tv_active_listings));
        // The schedule was seeded with status 2, which the row shows as inactive.
        assertEquals(list.getString(R.string.label_auto_repost_status_inactive), text(list, R.id.tv_status));

        item.findViewById(R.id.switch_button).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The dialog names the credits the schedule uses: 31 days times one listing.
        assertEquals(list.getString(R.string.msg_auto_repost_confirm, 31), dialogMessage());
        confirm();
        // The backend sets status 1 only after the dialog is confirmed; the row's label follows
        // once the answer reaches the screen.
        waitFor(() -> schedule.path("status").asInt() == 1);
        waitFor(() -> list.getString(R.string.label_auto_repost_status_active).equals(text(list, R.id.tv_status)));

        Thread.sleep(1000); // a switch takes one tap a second
        // Turning the schedule off shows no dialog, so the wait goes straight to the backend
        // status returning to 2.
        item.findViewById(R.id.switch_button).performClick();
        waitFor(() -> schedule.path("status").asInt() == 2);
        waitFor(() -> list.getString(R.string.label_auto_repost_status_inactive).equals(text(list, R.id.tv_status)));

        list.findViewById(R.id.tv_edit).performClick();
        // The delete button is reached only after tv_edit switches the list into edit mode. With
        // the only schedule gone, the list is empty and tv_edit is hidden.
        row(list, list.findViewById(R.id.rv_auto_repost), 0).findViewById(R.id.btn_delete).performClick();
        waitFor(() -> stored("repost_schedules", "user_id", 72) == null);
        waitFor(() -> list.findViewById(R.id.tv_edit).getVisibility() == View.GONE);
    }

    @Test
    public void aNewScheduleIsPreviewedCreatedListedAndItsEndDateEdited() throws Exception {
        agent(73, 5);
        stored("memberships", "user_id", 73).put("credits", 1000);
        addRental(7301, 73, "Sengkang Grand", 1);
        AutoRepostActivity list = autoRepost();
        list.findViewById(R.id.btn_new_auto_repost).performClick();
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        CreateScheduleActivity create = open(CreateScheduleActivity.class);
        // A new schedule starts on every day of the week.
        assertEquals(create.getString(R.string.label_everyday), text(create, R.id.tv_week_day));

        create.findViewById(R.id.ll_all_listings).performClick();
        SelectRepostPropertyActivity pick = open(SelectRepostPropertyActivity.class);
        RecyclerView rentals = pick.findViewById(R.id.rv_list);
        // The list has an adapter only after the first page arrives, so the wait covers both the
        // null and the row count.
        waitFor(() -> rentals.getAdapter() != null && ((LoadMoreAdapter) rentals.getAdapter()).getItems().size() == 1);
        row(pick, rentals, 0).performClick();
        pick.findViewById(R.id.btn_affirm).performClick();
        // Confirming finishes the picker; its result carries the one chosen rental back to the
        // create screen.
        returnTo(create, pick);
        assertEquals("1", text(create, R.id.tv_listing_count));

        create.findViewById(R.id.btn_save).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The message is kept before confirming, because the credits it should quote are known
        // only once the backend has saved the schedule.
        String credits = dialogMessage();
        confirm();
        waitFor(create::isFinishing);
        JsonNode saved = stored("repost_schedules", "user_id", 73);
        assertEquals(7301, saved.path("rental_ids").path(0).asInt());
        // The quoted credits must equal the use_credits the backend computed for the saved
        // schedule.
        assertEquals(create.getString(R.string.msg_auto_repost_confirm, saved.path("use_credits").asInt()), credits);
        returnTo(list, create);
        assertEquals(saved.path("title").asText(), ((TextView) row(list, list.findViewById(R.id.rv_auto_repost), 0)
                .findViewById(R.id.tv_title)).getText().toString());

        // Tapping a row opens the same create screen in edit mode; it loads the schedule, so the
        // wait below covers the listing count arriving.
        row(list, list.findViewById(R.id.rv_auto_repost), 0).performClick();
        CreateScheduleActivity edit = open(CreateScheduleActivity.class);
        waitFor(() -> "1".equals(text(edit, R.id.tv_listing_count)));
        String monthLater = text(edit, R.id.tv_end_date);
        edit.findViewById(R.id.ll_end_date).performClick();
        DatePickerDialog endDate = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar later = Calendar.getInstance();
        // Ten days after today, counted inclusively, gives 11 days at one listing and one repost a
        // day; hence the 11 credits asserted below, as 30 days gave 31.
        later.add(Calendar.DAY_OF_MONTH, 10);
        endDate.updateDate(later.get(Calendar.YEAR), later.get(Calendar.MONTH), later.get(Calendar.DAY_OF_MONTH));
        endDate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !monthLater.equals(text(edit, R.id.tv_end_date)));
        edit.findViewById(R.id.btn_save).performClick();
        // The date picker is still the latest dialog until the save dialog opens, so the wait
        // checks for a different one that is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != endDate && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(edit.getString(R.string.msg_auto_repost_confirm, 11), dialogMessage());
        confirm();
        // saved is the live backend record, so this waits for the edit to rewrite its credits.
        waitFor(() -> saved.path("use_credits").asInt() == 11);
    }

    @Test
    public void listingsArePickedPageByPageWithSelectAll() throws Exception {
        agent(74, 2);
        for (int i = 0; i < 14; i++) {
            addRental(7401 + i, 74, "Rental " + i, 1);
        }
        addSale(7451, 74, "Bishan Loft", 1);
        stored("memberships", "user_id", 74).put("credits", 10000);
        // Starts the create screen directly from a bare host activity rather than through the
        // schedule list.
        CreateScheduleActivity.startCreate(host(), 1);
        CreateScheduleActivity create = open(CreateScheduleActivity.class);
        create.findViewById(R.id.ll_all_listings).performClick();
        SelectRepostPropertyActivity pick = open(SelectRepostPropertyActivity.class);
        RecyclerView rentals = pick.findViewById(R.id.rv_list);
        // The first page holds 12 of the 14 rentals. Scrolling far past the end makes the list
        // load the other 2.
        waitFor(() -> rentals.getAdapter() != null && ((LoadMoreAdapter) rentals.getAdapter()).getItems().size() == 12);
        rentals.scrollBy(0, 100000);
        waitFor(() -> ((LoadMoreAdapter) rentals.getAdapter()).getItems().size() == 14);

        ((CheckBox) pick.findViewById(R.id.checkbox)).performClick();
        // Select all checks all 14 loaded rentals; tapping the first row then unchecks rental
        // 7401, leaving 13.
        assertEquals(pick.getString(R.string.label_rental_select_count, 14), text(pick, R.id.tv_select_rental_count));
        row(pick, rentals, 0).performClick();
        assertEquals(pick.getString(R.string.label_rental_select_count, 13), text(pick, R.id.tv_select_rental_count));
        pick.findViewById(R.id.btn_sale).performClick();
        // The sale tab swaps in a different RecyclerView, so the wait compares instances rather
        // than counts.
        waitFor(() -> list(pick) != null && list(pick) != rentals);
        RecyclerView sales = list(pick);
        waitFor(() -> sales.getAdapter() != null && ((LoadMoreAdapter) sales.getAdapter()).getItems().size() == 1);
        row(pick, sales, 0).performClick();
        pick.findViewById(R.id.btn_affirm).performClick();
        returnTo(create, pick);
        // The count is rentals plus sales, 13 + 1.
        assertEquals("14", text(create, R.id.tv_listing_count));

        create.findViewById(R.id.btn_save).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        confirm();
        waitFor(create::isFinishing);
        JsonNode saved = stored("repost_schedules", "user_id", 74);
        assertEquals(13, saved.path("rental_ids").size());
        // 7401 was the first row, the one unchecked after select all.
        assertFalse(saved.path("rental_ids").toString().contains("7401"));
        assertEquals(7451, saved.path("sale_ids").path(0).asInt());
    }

    @Test
    public void theListingsOfOneScheduleShowTheirStatus() throws Exception {
        agent(75, 3);
        addRental(7501, 75, "Pasir Ris One", 1);
        addRental(7502, 75, "Pasir Ris Two", 3);
        addSale(7503, 75, "Tampines Court", 2);
        // The two rentals carry show_status 1 and 3 and the sale carries 2; the assertions below
        // map them to published, inactive and pending.
        schedule(7501, 75, new int[]{7501, 7502}, new int[]{7503});
        AutoRepostActivity list = autoRepost();
        // Tapping the listing count, not the row, opens the schedule's listings.
        row(list, list.findViewById(R.id.rv_auto_repost), 0).findViewById(R.id.tv_active_listings).performClick();
        SelectedRepostPropertyActivity listings = open(SelectedRepostPropertyActivity.class);
        waitFor(() -> list(listings) != null);
        RecyclerView rentals = list(listings);
        waitFor(() -> rentals.getAdapter() != null && ((LoadMoreAdapter) rentals.getAdapter()).getItems().size() == 2);
        assertEquals(listings.getString(R.string.label_published), state(listings, rentals, 0));
        assertEquals(listings.getString(R.string.label_inactive), state(listings, rentals, 1));
        listings.findViewById(R.id.btn_sale).performClick();
        waitFor(() -> list(listings) != null && list(listings) != rentals);
        RecyclerView sales = list(listings);
        waitFor(() -> sales.getAdapter() != null && ((LoadMoreAdapter) sales.getAdapter()).getItems().size() == 1);
        assertEquals(listings.getString(R.string.label_pending), state(listings, sales, 0));
    }

    /**
     * The status label shown in one row of a listing list.
     */
    static String state(Activity activity, RecyclerView list, int position) throws Exception {
        return ((TextView) row(activity, list, position).findViewById(R.id.tv_state)).getText().toString();
    }

    @Test
    public void theWeekdayPickerKeepsDoneOffWhileNoDayIsChecked() throws Exception {
        agent(76, 2);
        CreateScheduleActivity.startCreate(host(), 1);
        CreateScheduleActivity create = open(CreateScheduleActivity.class);
        create.findViewById(R.id.ll_work_date).performClick();
        SelectWeekdayActivity days = open(SelectWeekdayActivity.class);
        RecyclerView list = days.findViewById(R.id.rv_weekday);
        View done = days.findViewById(R.id.btn_done);
        // The picker starts with all seven days checked, so tapping each row unchecks them all and
        // Done turns off.
        for (int i = 0; i < 7; i++) {
            row(days, list, i).performClick();
        }
        assertFalse(done.isEnabled());
        // Rows 0 and 2 are Monday and Wednesday, which the create screen then shows as "Mon, Wed".
        row(days, list, 0).performClick();
        row(days, list, 2).performClick();
        assertTrue(done.isEnabled());
        done.performClick();
        returnTo(create, days);
        assertEquals("Mon, Wed", text(create, R.id.tv_week_day));
    }
}
