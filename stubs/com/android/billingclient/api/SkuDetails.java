/*
 * Stand-in for Play Billing 1.x's SkuDetails (see BillingClient): read from the product's JSON.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads only productId, type, price and title, while Play Billing's SkuDetails also gives the
 * description, the price in micros and the currency code.
 */
public final class SkuDetails {

    private final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        json = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getType() {
        return json.optString("type");
    }

    public String getPrice() {
        return json.optString("price");
    }

    public String getTitle() {
        return json.optString("title");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + json;
    }
}
