/*
 * Tests ad-free buying from the profile tab: a list of the store's offers, purchase, a grant that
 * depends on server verification, a retry through refresh, and the status screen after a
 * subscription. StandInStore and the cached AdFreeSubscriptionManager singleton are reset both
 * before and after each test, so offers, queued payments and cached purchases do not carry over
 * between tests. Grants are read back from the server's ad_free_payments records.
 */
package com.solnevel.android.usercenter.adfree;

import static com.solnevel.android.usercenter.fragment.FragmentProfileTest.profile;
import static com.solnevel.property.pro.list.ListingsTest.newAgent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.StandInStore;
import com.fasterxml.jackson.databind.JsonNode;
import com.solnevel.android.uikit.statusview.MultiStateView;
import com.solnevel.android.usercenter.R;
import com.solnevel.android.usercenter.UserCenterAppTest;
import com.solnevel.living.base.utils.DateFormatter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import backend.BackendServer;

/**
 * Ad-free is bought through Play Billing (a stand-in store that offers and charges nothing unless
 * the test says so) and granted only by the server's verification. Its screens are reached from
 * the "Me" tab, FragmentProfile, which nothing in this app creates.
 */
public class AdFreeTest extends UserCenterAppTest {

    /**
     * One day in milliseconds.
     */
    private static final long DAY = 86_400_000L;

    @Before
    @After
    public void emptyStore() throws Exception {
        StandInStore.clear();
        // Clearing the static instance makes the next getInstance build a new manager.
        setStatic(AdFreeSubscriptionManager.class, "instance", null);
    }

    /**
     * Builds the purchase JSON the store returns. The token serves as both the order id suffix and
     * the purchase token.
     */
    private static String purchase(String token, String productId) {
        return "{\"orderId\": \"GPA." + token + "\", \"packageName\": \"com.solnevel.property.pro\", \"productId\": \""
                + productId + "\", \"purchaseTime\": 1, \"purchaseToken\": \"" + token + "\"}";
    }

    /** What the Play Store has charged the user for, as the server learns it. */
    private static void charged(String token, String productId) {
        // Records the token as charged, so the server can match a purchase against it.
        BackendServer.current().collection("play_purchases").addObject().put("purchase_token", token)
                .put("product_id", productId).put("package_name", "com.solnevel.property.pro");
    }

    private static ActivityAdFreeSkuList openProductList() throws Exception {
        profile().findViewById(R.id.nuc_tv_ad_free).performClick();
        ActivityAdFreeSkuList list = open(ActivityAdFreeSkuList.class);
        // The list is returned only once its state view reports state 0.
        waitFor(() -> ((MultiStateView) list.findViewById(R.id.nuc_multi_state_view)).getViewState() == 0);
        return list;
    }

    @Test
    public void withNothingOfferedTheListShowsNoProductsAndBuysNothing() throws Exception {
        newAgent(105, "Jun Ong");
        ActivityAdFreeSkuList list = openProductList();
        // With nothing offered, no rows are listed, and tapping get starts no screen.
        assertEquals(0, ((ViewGroup) list.findViewById(R.id.nuc_ll_sku_list)).getChildCount());
        list.findViewById(R.id.nuc_tv_get).performClick();
        idle();
        assertNull(started());
    }

    @Test
    public void aPaymentTheServerCannotConfirmIsRetriedAndThenGranted() throws Exception {
        newAgent(106, "Kai Ng");
        StandInStore.offer("{\"productId\": \"adfree_01\", \"type\": \"subs\", \"price\": \"$2.99\", \"title\": \"Monthly\"}");
        StandInStore.offer("{\"productId\": \"adfree_11\", \"type\": \"inapp\", \"price\": \"$3.49\", \"title\": \"One month\"}");
        // The one-month product is queued as the next payment but not yet charged, so the first
        // verification cannot confirm it.
        StandInStore.payNext(purchase("tok-106", "adfree_11"));
        ActivityAdFreeSkuList list = openProductList();
        ViewGroup rows = list.findViewById(R.id.nuc_ll_sku_list);
        // The subscription row comes first and is checked, so the test taps the second row to buy
        // the one-month product.
        assertEquals("Monthly · $2.99, renewed automatically", ((SkuRowView) rows.getChildAt(0)).getText().toString());
        assertTrue(((SkuRowView) rows.getChildAt(0)).isChecked());
        rows.getChildAt(1).performClick();
        list.findViewById(R.id.nuc_tv_get).performClick();

        ActivityAdFreeRegister register = open(ActivityAdFreeRegister.class);
        // Before the charge is recorded, the server has granted nothing.
        assertEquals(0, adFreeUntil(106));
        charged("tok-106", "adfree_11");
        // After the charge is recorded, refresh retries the verification, which now succeeds.
        register.findViewById(R.id.nuc_tv_refresh).performClick();
        ActivitydAdFreePaymentSucc success = open(ActivitydAdFreePaymentSucc.class);
        long until = adFreeUntil(106);
        // The one-month product must grant more than 29 days from now.
        assertTrue(until > System.currentTimeMillis() + 29 * DAY);
        assertEquals("Ad-free until " + DateFormatter.formatDate(until, "MM/dd/yyyy"), text(success, R.id.nuc_tv_expired_time));
    }

    @Test
    public void aVerifiedSubscriptionIsRecordedAndThenShowsItsStatus() throws Exception {
        newAgent(107, "Lena Teo");
        StandInStore.offer("{\"productId\": \"adfree_01\", \"type\": \"subs\", \"price\": \"$2.99\", \"title\": \"Monthly\"}");
        StandInStore.payNext(purchase("tok-107", "adfree_01"));
        // The charge is recorded before buying, so the first verification succeeds.
        charged("tok-107", "adfree_01");
        ActivityAdFreeSkuList list = openProductList();
        list.findViewById(R.id.nuc_tv_get).performClick();
        ActivitydAdFreePaymentSucc success = open(ActivitydAdFreePaymentSucc.class);
        assertEquals("Ad-free, renewed automatically", text(success, R.id.nuc_tv_expired_time));
        assertTrue(adFreeUntil(107) > 0);

        // A fresh manager must still recognise the purchase by the same JSON. The profile row then
        // shows the status key, and tapping it opens the status screen.
        setStatic(AdFreeSubscriptionManager.class, "instance", null);
        assertTrue(AdFreeSubscriptionManager.getInstance().hasPurchase(new Purchase(purchase("tok-107", "adfree_01"), "")));
        View tab = profile();
        waitFor(() -> tab.findViewById(R.id.nuc_tv_ad_free).findViewById(R.id.tv_sub_key).isShown());
        tab.findViewById(R.id.nuc_tv_ad_free).performClick();
        ActivityAdFreeStatus status = open(ActivityAdFreeStatus.class);
        assertEquals("Lena Teo", text(status, R.id.nuc_tv_user_name));
        assertEquals(View.VISIBLE, status.findViewById(R.id.nuc_tv_cancel_subscription).getVisibility());
        assertEquals(View.GONE, status.findViewById(R.id.nuc_tv_renew).getVisibility());
    }

    private static long adFreeUntil(int userId) {
        // Returns the expire time of the last ad_free_payments record for that user, or 0 if there
        // is none. For example, records for user 106 expiring at 5 and then at 9 give 9.
        long until = 0;
        for (JsonNode payment : BackendServer.current().collection("ad_free_payments")) {
            until = payment.path("user_id").asInt() == userId ? payment.path("expire_time").asLong() : until;
        }
        return until;
    }
}
