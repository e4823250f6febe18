/*
 * Drives purchases through the UI: a signed-in user opens a purchase screen from the home tab or
 * the profile's member card, picks a tier or credits and a start timing, and pays. Each test then
 * finds the order the app wrote to the backend's "transactions" collection and checks the payment
 * web page opened for it. lastOrder finds the order, paymentPage checks that the web view loaded
 * that order's page with the session token as both header and cookie, and row reads a cell of the
 * transaction record list once it is bound. Each test signs in as a different user id, so
 * lastOrder only sees that test's orders.
 */
package com.solnevel.property.pro.home;

import static com.solnevel.property.pro.home.HomeTabTest.home;
import static com.solnevel.property.pro.main.MainScreenTest.openMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.fasterxml.jackson.databind.JsonNode;
import com.solnevel.android.uikit.statusview.MultiStateView;
import com.solnevel.living.account.UserSession;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.home.activity.BuyMemberActivity;
import com.solnevel.property.pro.home.activity.BuyPostTopActivity;
import com.solnevel.property.pro.home.activity.ChooseMemberTypeActivity;
import com.solnevel.property.pro.home.activity.ChoosePostTopTypeActivity;
import com.solnevel.property.pro.home.activity.MemberDetailsActivity;
import com.solnevel.property.pro.home.activity.OrderWebViewActivity;
import com.solnevel.property.pro.home.activity.TransactionRecordActivity;
import com.solnevel.property.pro.main.activity.MainActivity;
import com.solnevel.property.pro.main.helper.MemberInfoManager;
import com.solnevel.testing.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import backend.BackendServer;

public class PurchaseTest extends AppTest {

    /**
     * Walks every transaction and keeps the last one whose user_id matches, so if a user has
     * several orders the one appended most recently wins. Returns null when none match, which
     * callers poll through waitFor until the app has created the order.
     */
    static JsonNode lastOrder(int userId) {
        JsonNode last = null;
        for (JsonNode order : BackendServer.current().collection("transactions")) {
            last = order.path("user_id").asInt() == userId ? order : last;
        }
        return last;
    }

    /** The payment page the order opened, as the web view loads it. */
    static OrderWebViewActivity paymentPage(JsonNode order) {
        // The page path is built from the order's pay_center_module_id and transaction_no. For
        // example, module 7 and number "T1" end in "/7/T1". A different order therefore fails the
        // URL assertion even if the page opened.
        OrderWebViewActivity payment = open(OrderWebViewActivity.class);
        String page = "https://payment.example/" + order.path("pay_center_module_id").asInt() + "/"
                + order.path("transaction_no").asText();
        ShadowWebView web = shadowOf((WebView) payment.findViewById(R.id.web_view));
        assertEquals(page, web.getLastLoadedUrl());
        assertEquals(UserSession.getInstance().getToken(), web.getLastAdditionalHttpHeaders().get("authorization"));
        // The cookie must start with the access token and then the refresh token, in that order.
        // startsWith lets any other cookies follow them.
        assertTrue(CookieManager.getInstance().getCookie(page).startsWith("token=" + UserSession.getInstance().getToken()
                + "; refresh_token=" + UserSession.getInstance().getRefreshToken() + ";"));
        return payment;
    }

    /**
     * Waits because RecyclerView binds holders on a later layout pass. It does not scroll first,
     * so only rows already laid out can be read.
     */
    static String row(Activity records, int position, int id) throws Exception {
        RecyclerView list = records.findViewById(R.id.rv_records);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return text(list.findViewHolderForAdapterPosition(position).itemView, id);
    }

    @Test
    public void aMembershipIsOrderedAndShowsPendingAfterThePaymentPage() throws Exception {
        signInAs(3);
        View home = home();
        home.findViewById(R.id.rl_membership).performClick();
        BuyMemberActivity tiers = open(BuyMemberActivity.class);
        // Prices arrive asynchronously; once the premium price is shown, the other two tier prices
        // are read straight away.
        waitFor(() -> text(tiers, R.id.tv_price_premium).equals("1188"));
        assertEquals("588", text(tiers, R.id.tv_price_advance));
        assertEquals("2388", text(tiers, R.id.tv_price_exclusive));

        tiers.findViewById(R.id.btn_join_premium).performClick();
        ChooseMemberTypeActivity choose = open(ChooseMemberTypeActivity.class);
        assertTrue(choose.findViewById(R.id.btn_member_premium).isSelected());
        assertEquals("$1,188", text(choose, R.id.tv_price));
        // Pay stays disabled until a start timing is picked. Choosing next month is what yields
        // effective_timing 2 below, while the credits test picks "right now" and gets 1.
        assertFalse(choose.findViewById(R.id.btn_pay_now).isEnabled());
        choose.findViewById(R.id.btn_time_next_month).performClick();
        choose.findViewById(R.id.btn_pay_now).performClick();
        waitFor(() -> lastOrder(3) != null);
        JsonNode order = lastOrder(3);
        // goods_type 1 marks a membership order, compared with 3 for post-top credits. pay_status
        // 1 is what the record list later shows as pending.
        assertEquals(1, order.path("goods_type").asInt());
        assertEquals(2, order.path("effective_timing").asInt());
        assertEquals(1, order.path("pay_status").asInt());

        OrderWebViewActivity payment = paymentPage(order);
        // Feeding the web view client an app-scheme URL imitates the payment page redirecting
        // back. The app answers by opening the transaction record screen read below.
        shadowOf((WebView) payment.findViewById(R.id.web_view)).getWebViewClient()
                .shouldOverrideUrlLoading(payment.findViewById(R.id.web_view), "propra://payment/orders");
        Activity records = open(TransactionRecordActivity.class);
        assertEquals(records.getString(R.string.text_buy_member_premium), row(records, 0, R.id.tv_name));
        // The amount is shown as a debit, with a minus sign, dollar sign and thousands separator:
        // 1188 becomes "-$1,188".
        assertEquals("-$1,188", row(records, 0, R.id.tv_price));
        assertEquals(records.getString(R.string.label_pay_status_pending), row(records, 0, R.id.tv_transaction_status));
    }

    @Test
    public void postTopCreditsAreOrderedOnceAStartIsChosen() throws Exception {
        signInAs(5);
        View home = home();
        home.findViewById(R.id.rl_post_top).performClick();
        BuyPostTopActivity credits = open(BuyPostTopActivity.class);
        // Waits until the post-top price is formatted from the string resource with "100".
        waitFor(() -> text(credits, R.id.tv_price).equals(credits.getString(R.string.text_price_post_top, "100")));
        credits.findViewById(R.id.btn_buy).performClick();
        ChoosePostTopTypeActivity choose = open(ChoosePostTopTypeActivity.class);
        assertEquals("$1,200", text(choose, R.id.tv_price));
        assertFalse(choose.findViewById(R.id.btn_pay_now).isEnabled());
        choose.findViewById(R.id.btn_time_right_now).performClick();
        choose.findViewById(R.id.btn_pay_now).performClick();
        waitFor(() -> lastOrder(5) != null);
        assertEquals(3, lastOrder(5).path("goods_type").asInt());
        assertEquals(1, lastOrder(5).path("effective_timing").asInt());
        // Only the opened payment page is checked here; no redirect is followed.
        paymentPage(lastOrder(5));
    }

    @Test
    public void theMembershipCardRenewsTheMembersOwnTierAndListsNoPurchasesYet() throws Exception {
        signInAs(4);
        // Seeds a membership record directly. Membership 2 is what the card shows as premium and
        // what renewal preselects; 3 of 100 listings used feeds the count text checked below.
        BackendServer.current().collection("memberships").addObject().put("user_id", 4).put("membership", 2)
                .put("listings_total_count", 100).put("listings_used_count", 3).put("expire_time", 1798675200000L);
        // Opens MainActivity on tab index 4 through the same extra key that LinksTest sees set to
        // 3 for conversations.
        RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("intent_key_tab_index", 4));
        View profile = openMain().getWindow().getDecorView();
        // Waits for MemberInfoManager to report authorization before tapping the member card,
        // whose screen depends on that membership data.
        waitFor(() -> MemberInfoManager.getInstance().isAuthorized());
        profile.findViewById(R.id.ll_member).performClick();
        MemberDetailsActivity card = open(MemberDetailsActivity.class);
        assertEquals(card.getString(R.string.label_premium), text(card, R.id.tv_card_name));
        waitFor(() -> text(card, R.id.tv_number_of_listings)
                .equals(card.getString(R.string.text_total_number_of_listings, 3, 100)));

        card.findViewById(R.id.btn_renew).performClick();
        ChooseMemberTypeActivity renew = open(ChooseMemberTypeActivity.class);
        waitFor(() -> renew.findViewById(R.id.btn_member_premium).isSelected());
        // The buy-record button is clicked on the card screen, which the card variable still holds
        // after renewal opened.
        card.findViewById(R.id.btn_buy_record).performClick();
        MultiStateView records = open(TransactionRecordActivity.class).findViewById(R.id.multi_state_view);
        // View state 2 is the state whose empty-status text is checked next, since user 4 has no
        // orders.
        waitFor(() -> records.getViewState() == 2);
        assertEquals(card.getString(R.string.text_no_purchase_record), text(records, R.id.tv_empty_status));
    }
}
