package com.solnevel.android.usercenter.adfree;

import com.android.billingclient.api.SkuDetails;

/**
 * A product of the ad-free list with its billing type ("subs" or "inapp").
 */
public class SkuDetailsRow {

    private final SkuDetails details;
    private final String type;

    public SkuDetailsRow(SkuDetails details, String type) {
        this.details = details;
        this.type = type;
    }

    public String getSkuId() {
        return details.getSku();
    }

    public String getType() {
        return type;
    }

    public SkuDetails getDetails() {
        return details;
    }
}
