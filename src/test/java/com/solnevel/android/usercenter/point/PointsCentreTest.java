/*
 * Drives the points centre screens end to end against the in-process backend's collections.
 * Helpers seed point records, sum a user's balance from those records, and open the centre by deep
 * link, waiting until both the balance label and the gift list have loaded. Each test first
 * creates an agent and seeds points, then walks the UI by clicking views and picking up each next
 * activity with open or a Robolectric controller. It checks both screen text and the records the
 * backend stored. The tests rely on the backend's seeded products: the first gift is the coffee
 * voucher, and redeeming it takes 600 down to 500 points.
 */
package com.solnevel.android.usercenter.point;

import static com.solnevel.property.pro.list.ListingsTest.newAgent;
import static com.solnevel.property.pro.list.ListingsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.solnevel.android.socialsdk.ActivitySocialShare;
import com.solnevel.android.usercenter.R;
import com.solnevel.android.usercenter.UserCenterAppTest;
import com.solnevel.android.usercenter.point.ui.ActivityInviteFriend;
import com.solnevel.android.usercenter.point.ui.ActivityPointCentre;
import com.solnevel.android.usercenter.point.ui.ActivityPointCentreExchangeHistory;
import com.solnevel.android.usercenter.point.ui.ActivityPointCentreExchangeResult;
import com.solnevel.android.usercenter.point.ui.ActivityPointCentreOrder;
import com.solnevel.android.usercenter.point.ui.ActivityPointCentrePointsCollected;
import com.solnevel.android.usercenter.point.ui.ActivityPointCentreProductDetails;
import com.solnevel.android.usercenter.point.ui.ActivityPointCentreShippingInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

public class PointsCentreTest extends UserCenterAppTest {

    /**
     * Appends one point record for the user to point_records. Its amount counts toward balance,
     * and its description title is what the collected list shows. Every seeded record gets the
     * same kind, description_type and create_time.
     */
    private static void earned(int userId, int points, String title) {
        ObjectNode record = BackendServer.current().collection("point_records").addObject().put("user_id", userId)
                .put("amount", points).put("kind", "INVITE_DOWNLOAD").put("description_type", 1).put("create_time", 1);
        record.putObject("description").put("title", title);
    }

    /**
     * Recomputes a balance from the backend rather than the screen, so the tests can check that a
     * UI action really changed the stored records.
     */
    private static int balance(int userId) {
        int balance = 0;
        for (JsonNode record : BackendServer.current().collection("point_records")) {
            // Records of other users add 0, and a record without user_id reads as 0 through
            // path().asInt(). In the first test, the seeded +40 plus the +5 check-in record give
            // 45 for user 100.
            balance += record.path("user_id").asInt() == userId ? record.path("amount").asInt() : 0;
        }
        return balance;
    }

    /**
     * Takes the expected balance as the exact label text, for example "40".
     */
    private static ActivityPointCentre openCentre(String points) throws Exception {
        ActivityPointCentre centre = follow("solnevel://usercenter/mypointcenter", ActivityPointCentre.class);
        RecyclerView gifts = centre.findViewById(R.id.recyclerView);
        // Waits for the balance and for more than two gifts together, so callers can click row 0
        // without racing the list load.
        waitFor(() -> points.equals(text(centre, R.id.tv_points)) && gifts.getAdapter().getItemCount() > 2);
        return centre;
    }

    @Test
    public void theCentreShowsBalanceRulesAndGiftsChecksInAndListsThePointsCollected() throws Exception {
        newAgent(100, "Olga Yeo");
        earned(100, 40, "Invited a friend");
        ActivityPointCentre centre = openCentre("40");
        // This label holds the check-in reward, which is the +5 the click below adds to the 40
        // seeded points.
        waitFor(() -> "+5 points".equals(text(centre, R.id.tv_get_show_point)));
        assertEquals("Coffee voucher", text(row(centre, centre.findViewById(R.id.recyclerView), 0), R.id.tv_title));

        centre.findViewById(R.id.tv_show_up).performClick();
        waitFor(() -> "45".equals(text(centre, R.id.tv_points)));
        assertEquals(45, balance(100));
        assertFalse(centre.findViewById(R.id.tv_show_up).isClickable());

        centre.findViewById(R.id.tv_points_record).performClick();
        ActivityPointCentrePointsCollected collected = open(ActivityPointCentrePointsCollected.class);
        RecyclerView records = collected.findViewById(R.id.rv_points_collected);
        // Two rows are expected, the check-in and the seeded invite. The newest comes first, so
        // the check-in is at index 0 and the +40 record at index 1.
        waitFor(() -> records.getChildCount() >= 2);
        assertEquals("Daily check-in", text(records.getChildAt(0), R.id.tv_title));
        assertEquals("+5", text(records.getChildAt(0), R.id.tv_record));
        assertEquals("+40", text(records.getChildAt(1), R.id.tv_record));
    }

    @Test
    public void aGiftIsRedeemedToTheGivenAddressForPointsAndListedInTheHistory() throws Exception {
        newAgent(101, "Pam Lee");
        earned(101, 600, "Invited friends");
        ActivityPointCentre centre = openCentre("600");
        row(centre, centre.findViewById(R.id.recyclerView), 0).performClick();
        ActivityPointCentreProductDetails details = open(ActivityPointCentreProductDetails.class);
        waitFor(() -> "Coffee voucher".equals(text(details, R.id.tv_title)));
        assertEquals("One coffee at any partner cafe.", text(details, R.id.tv_desc));
        details.findViewById(R.id.tv_exchange).performClick();

        // The details screen starts the order screen with startActivity. The test takes that
        // intent from the shadow application and builds the screen with a controller, because it
        // must pause and resume it later.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<ActivityPointCentreOrder> order = Robolectric.buildActivity(ActivityPointCentreOrder.class, started).setup();
        waitFor(() -> order.get().findViewById(R.id.tv_enter_address).isShown());
        order.get().findViewById(R.id.rl_enter_address).performClick();
        ActivityPointCentreShippingInfo shipping = open(ActivityPointCentreShippingInfo.class);
        ((EditText) shipping.findViewById(R.id.et_full_name)).setText("Pam Lee");
        ((EditText) shipping.findViewById(R.id.et_contact_number)).setText("91234567");
        // Focus is placed on the postcode field before its text is set. The test then waits until
        // the block field holds the street filled in from that postcode, rather than typing the
        // block itself.
        shadowOf(shipping).setCurrentFocus(shipping.findViewById(R.id.et_post_code));
        ((EditText) shipping.findViewById(R.id.et_post_code)).setText("520123");
        waitFor(() -> "123 Tampines Street 11".equals(text(shipping, R.id.et_block)));
        ((EditText) shipping.findViewById(R.id.et_floor)).setText("05");
        ((EditText) shipping.findViewById(R.id.et_unit)).setText("12");
        shipping.findViewById(R.id.tv_edit_toolbar_done).performClick();
        // Done saves the shipping info and finishes the screen; the order checks below only hold
        // once this has happened.
        waitFor(shipping::isFinishing);

        // Pausing and resuming the order screen mirrors coming back to it from the shipping
        // screen. The name and address checks rely on it picking up the saved info on resume.
        order.pause().resume();
        waitFor(() -> "Pam Lee".equals(text(order.get(), R.id.tv_name)));
        // The address joins the looked-up block with floor "05" and unit "12".
        assertEquals("123 Tampines Street 11, #05 Unit No.12", text(order.get(), R.id.tv_address));
        order.get().findViewById(R.id.tv_exchange).performClick();
        ActivityPointCentreExchangeResult result = open(ActivityPointCentreExchangeResult.class);
        assertEquals("Congratulations!", text(result, R.id.tv_title));
        // 600 seeded minus 500 left means the voucher cost 100 points.
        assertEquals(500, balance(101));

        result.findViewById(R.id.tv_my_exchange).performClick();
        ActivityPointCentreExchangeHistory history = open(ActivityPointCentreExchangeHistory.class);
        RecyclerView orders = history.findViewById(R.id.recyclerView);
        waitFor(() -> orders.getChildCount() > 0);
        assertEquals("Coffee voucher", text(orders.getChildAt(0), R.id.tv_title));
    }

    @Test
    public void aGiftWithoutPicturesIsListedAndCanBeOrdered() throws Exception {
        newAgent(104, "Rex Goh");
        earned(104, 600, "Invited friends");
        ((ObjectNode) BackendServer.current().collection("point_products").get(0).path("variants").get(0)).putArray("imgs");
        ActivityPointCentre centre = openCentre("600");
        assertEquals("Coffee voucher", text(row(centre, centre.findViewById(R.id.recyclerView), 0), R.id.tv_title));
        row(centre, centre.findViewById(R.id.recyclerView), 0).performClick();
        ActivityPointCentreProductDetails details = open(ActivityPointCentreProductDetails.class);
        waitFor(() -> "Coffee voucher".equals(text(details, R.id.tv_title)));
        details.findViewById(R.id.tv_exchange).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<ActivityPointCentreOrder> order = Robolectric.buildActivity(ActivityPointCentreOrder.class, started).setup();
        waitFor(() -> order.get().findViewById(R.id.tv_enter_address).isShown());
    }

    @Test
    public void inviteAFriendShowsTheInvitationsAndSharesTheUsersLink() throws Exception {
        newAgent(102, "Quin Ho");
        // A second user whose invited_by is 102 makes the invitation count 1.
        BackendServer.current().collection("users").addObject().put("id", 103).put("name", "Rae Ho").put("invited_by", 102);
        earned(102, 50, "Invited a friend");
        ActivityInviteFriend invite = follow("solnevel://usercenter/invitefriends", ActivityInviteFriend.class);
        waitFor(() -> invite.findViewById(R.id.invite_content_view).isShown());
        // Spaces are removed so the check does not depend on the spacing around the count.
        assertEquals("Invited1friends", text(invite, R.id.invite_num_tv).replace(" ", ""));
        assertEquals("Get 50 points for each friend", text(invite, R.id.invite_value));

        invite.findViewById(R.id.invite_btn).performClick();
        ActivitySocialShare share = open(ActivitySocialShare.class);
        Object shared = share.getIntent().getSerializableExtra("INTENT_KEY_SHARE_OBJECT");
        // The share object's link is read by reflection from its field "link"; it must carry the
        // inviting user's id.
        assertEquals("https://www.sampleco.example/invite/U102/", ReflectionHelpers.getField(shared, "link"));
    }
}
