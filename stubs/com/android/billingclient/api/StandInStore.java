/*
 * Part of the Play Billing stand-in (see BillingClient): what the store offers and what the user
 * owns. Empty unless a test's own call fills it; nothing in the app calls it.
 */
package com.android.billingclient.api;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StandInStore {

    static final List<SkuDetails> offered = new ArrayList<>();
    static final List<Purchase> owned = new ArrayList<>();
    static final Map<String, Purchase> queued = new HashMap<>();

    private StandInStore() {
    }

    /** A product the store offers, as the Play Store describes it: {productId, type, price, title}. */
    public static void offer(String skuDetailsJson) throws JSONException {
        offered.add(new SkuDetails(skuDetailsJson));
    }

    /** The next purchase flow for this purchase's product completes with it (the user paid). */
    public static void payNext(String purchaseJson) throws JSONException {
        Purchase purchase = new Purchase(purchaseJson, "");
        queued.put(purchase.getSku(), purchase);
    }

    public static void clear() {
        offered.clear();
        owned.clear();
        queued.clear();
    }

    static String typeOf(String sku) {
        for (SkuDetails details : offered) {
            if (details.getSku().equals(sku)) {
                return details.getType();
            }
        }
        return BillingClient.SkuType.INAPP;
    }
}
