/*
 * Checks the order list and each kind of order detail screen against orders added to the test
 * backend's collections. The user is made with newAgent first, then rows are seeded under that
 * user's id. order writes the common fields to any collection, and listed adds the fields the list
 * tabs read. The list test moves through tabs, opens a top-up detail and sends feedback with a
 * photo. The other tests open detail screens through start, which waits until each screen has
 * shown its status.
 */
package com.solnevel.android.usercenter.myorder;

import static com.solnevel.property.pro.list.ListingsTest.newAgent;
import static com.solnevel.property.pro.list.ListingsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.solnevel.android.support.report.activity.ReportActivity;
import com.solnevel.android.usercenter.R;
import com.solnevel.android.usercenter.UserCenterAppTest;
import com.solnevel.living.base.utils.DeepLinkNavigator;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import backend.BackendServer;

public class MyOrdersTest extends UserCenterAppTest {

    /**
     * create_time is the current clock. The node is returned so callers can chain detail fields
     * onto the same stored row.
     */
    private static ObjectNode order(String collection, int userId, String orderNo, String title) {
        return BackendServer.current().collection(collection).addObject().put("user_id", userId)
                .put("order_no", orderNo).put("title", title).put("create_time", System.currentTimeMillis());
    }

    /**
     * status is derived from business_status: 1 stays 1 and any other value becomes 2. For
     * example, business status 3 is stored with status 2, while 1 keeps status 1. Quantity and
     * prices are fixed at 1 and 10.0.
     */
    private static ObjectNode listed(int userId, String orderNo, String title, int line, int status) {
        return order("orders", userId, orderNo, title).put("business_line", line).put("business_status", status)
                .put("status", status == 1 ? 1 : 2).put("quantity", 1).put("unit_price", 10.0).put("total_price", 10.0);
    }

    /** The list of the tab shown now. */
    private static RecyclerView shownList(MyOrderListActivity activity) {
        // Asks the pager's adapter for the item at the current page and looks up the recycler view
        // inside that fragment's view.
        ViewPager pager = activity.findViewById(R.id.view_pager);
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView().findViewById(R.id.recycler_view);
    }

    @Test
    public void theListShowsEachTabsOrdersAndOpensTheirDetail() throws Exception {
        newAgent(104, "Mia Chua");
        // Two list rows are seeded. The first tab shows both, tab index 2 shows one with a visible
        // pay button, and tab index 1 shows the top-up.
        listed(104, "T104", "Top-up $10", 2, 3);
        listed(104, "G104", "Spa voucher", 1, 1);
        // This topup_orders row shares the order number with the list row and holds the detail
        // figures. A 1.0 voucher and 9.0 paid in SGD appear as Voucher: -$1.00 and Paid: SGD 9.00.
        order("topup_orders", 104, "T104", "Top-up $10").put("status", 3).put("total_amount", 10.0).put("voucher_amount", 1.0)
                .put("trading_currency_name", "SGD").put("trading_amount", 9.0).put("phone_no", "81234567");
        DeepLinkNavigator.openMyOrders(host());
        MyOrderListActivity list = open(MyOrderListActivity.class);
        waitFor(() -> rows(shownList(list)) == 2);
        assertEquals("Spa voucher", text(row(list, shownList(list), 0), R.id.tv_title));
        TabLayout tabs = list.findViewById(R.id.tab_layout);
        tabs.getTabAt(2).select();
        waitFor(() -> rows(shownList(list)) == 1);
        assertEquals(View.VISIBLE, row(list, shownList(list), 0).findViewById(R.id.btn_pay).getVisibility());
        tabs.getTabAt(1).select();
        waitFor(() -> rows(shownList(list)) == 1);
        View topUp = row(list, shownList(list), 0);
        assertEquals("Top-up $10", text(topUp, R.id.tv_title));
        assertEquals("Topped up", text(topUp, R.id.tv_status));
        topUp.performClick();
        PhoneTopUpOrderDetailActivity detail = open(PhoneTopUpOrderDetailActivity.class);
        // The detail screen loads its order after opening, so its labels are only read once
        // tv_status shows.
        waitFor(() -> shown(detail.getWindow().getDecorView(), R.id.tv_status) != null);
        assertEquals("Topped up", text(detail, R.id.tv_status));
        assertEquals("Voucher: -$1.00", text(detail, R.id.tv_voucher_discount));
        assertEquals("Paid: SGD 9.00", text(detail, R.id.tv_payment));

        detail.findViewById(R.id.tv_feedback).performClick();
        ReportActivity report = open(ReportActivity.class);
        // Storage permission is granted before tapping add-photo, so the screen starts the picker
        // for result instead of asking first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        report.findViewById(R.id.rl_addphone).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(report).getNextStartedActivityForResult();
        // The picker result hands back one temp jpg path under SELECTED_PHOTOS, as a real
        // selection would.
        shadowOf(report).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS",
                new ArrayList<>(Collections.singletonList(File.createTempFile("receipt", ".jpg").getPath()))));
        ((EditText) report.findViewById(R.id.et_report_input)).setText("The credit never arrived");
        report.findViewById(R.id.tv_report_done).performClick();
        // Done asks for confirmation before sending, and the screen finishes only after the
        // feedback is posted.
        confirm();
        waitFor(report::isFinishing);
        // The last feedback row is the one just sent. It must name the order, and its first image
        // path must be an image-service URL, not the local temp path.
        JsonNode sent = BackendServer.current().collection("feedback").get(BackendServer.current().collection("feedback").size() - 1);
        assertEquals("T104", sent.path("order_no").asText());
        assertTrue(sent.path("images").path(0).path("path").asText().startsWith("https://image.service.example/img/"));
    }

    @Test
    public void couponWeChatAndUmbrellaOrdersShowTheirDetail() throws Exception {
        newAgent(108, "Nora Sim");
        // The coupon order has two codes: the first is active and has a QR image, and the second
        // has status 2, which the detail shows as Used.
        ObjectNode coupon = order("groupon_orders", 108, "G108", "Spa voucher").put("status", 2).put("quantity", 2).put("amount", 30.0);
        coupon.putArray("groupons").addObject().put("code", "ABCD1234EFGH").put("status", 1).put("qcode", "https://image.service.example/qr/1.png");
        coupon.withArray("groupons").addObject().put("code", "IJKL5678").put("status", 2);
        // Status 6 on a WeChat top-up is shown as a failed top-up with a refund message.
        order("wechat_orders", 108, "W108", "WeChat top-up").put("status", 6);
        // The node is kept because the backend updates this row in place. The wait below reads
        // display_status changing from 2 to 5 after cancel-and-refund is confirmed.
        ObjectNode rental = order("umbrella_orders", 108, "U108", "Umbrella").put("display_status", 2).put("rent_amount", 2.0);

        CouponOrderDetailActivity couponDetail = start(() -> CouponOrderDetailActivity.start(host(), "G108"), CouponOrderDetailActivity.class);
        assertEquals("Paid", text(couponDetail, R.id.tv_status));
        RecyclerView codes = couponDetail.findViewById(R.id.rv_coupon_code);
        waitFor(() -> codes.getChildCount() == 2);
        // The twelve-character code is shown in groups of four.
        assertEquals("ABCD 1234 EFGH", text(codes.getChildAt(0), R.id.tv_code));
        assertEquals("Used", text(codes.getChildAt(1), R.id.tv_status));
        codes.getChildAt(0).performClick();
        // Tapping a code opens a dialog fragment tagged coupon_qr_code. Its index reads 1/1.
        waitFor(() -> couponDetail.getSupportFragmentManager().findFragmentByTag("coupon_qr_code") != null);
        DialogFragment qr = (DialogFragment) couponDetail.getSupportFragmentManager().findFragmentByTag("coupon_qr_code");
        assertEquals("1/1", text(qr.getView(), R.id.tv_index));

        WeChatTopUpOrderDetailActivity weChat = start(() -> WeChatTopUpOrderDetailActivity.start(host(), "W108"), WeChatTopUpOrderDetailActivity.class);
        assertEquals("Top-up failed", text(weChat, R.id.tv_status));
        assertEquals("The top-up failed; your payment will be refunded.", text(weChat, R.id.tv_message));

        UmbrellaOrderDetailActivity umbrella = start(() -> UmbrellaOrderDetailActivity.start(host(), "U108"), UmbrellaOrderDetailActivity.class);
        assertEquals("To be borrowed", text(umbrella, R.id.tv_status));
        umbrella.findViewById(R.id.tv_cancel_and_refund).performClick();
        confirm();
        waitFor(() -> rental.path("display_status").asInt() == 5);
    }

    @Test
    public void aCouponOrderAwaitingPaymentShowsItsDetailWithoutCodes() throws Exception {
        newAgent(109, "Owen Tan");
        // Status 1 with no groupons array must show Awaiting payment.
        order("groupon_orders", 109, "G109", "Spa voucher").put("status", 1).put("quantity", 1).put("amount", 15.0);
        CouponOrderDetailActivity detail = start(() -> CouponOrderDetailActivity.start(host(), "G109"), CouponOrderDetailActivity.class);
        assertEquals("Awaiting payment", text(detail, R.id.tv_status));
    }

    /** Opens the screen as its caller does and waits for its order to show. */
    private static <T extends Activity> T start(Runnable caller, Class<T> type) throws Exception {
        // Runs the screen's own static start from the host, opens the started screen, and waits
        // for tv_status to show, which means its order has loaded.
        caller.run();
        T detail = open(type);
        waitFor(() -> shown(detail.getWindow().getDecorView(), R.id.tv_status) != null);
        return detail;
    }
}
