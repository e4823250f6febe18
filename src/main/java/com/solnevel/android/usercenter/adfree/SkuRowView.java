/*
 * A checkable row that shows one product's title and price, using the subscription wording once
 * setSubscription(true) has been called.
 */
package com.solnevel.android.usercenter.adfree;

import android.content.Context;
import android.view.Gravity;
import android.widget.CheckedTextView;

import com.solnevel.android.usercenter.R;

/**
 * A row of the ad-free list: the product's title and price, marked when it renews itself, and
 * checked when chosen.
 */
public class SkuRowView extends CheckedTextView {

    private SkuDetailsRow row;
    private boolean subscription;

    public SkuRowView(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.drawable.nuc_ad_free_sku_row_bg);
    }

    public void setSku(SkuDetailsRow row) {
        this.row = row;
        showText();
    }

    public SkuDetailsRow getSkuRowData() {
        return row;
    }

    public void setSubscription(boolean subscription) {
        this.subscription = subscription;
        showText();
    }

    /**
     * Reads row, so setSku has to be called before setSubscription; title and price fill the two
     * arguments of either format string.
     */
    private void showText() {
        setText(getContext().getString(subscription ? R.string.nuc_ad_free_sku_subscription : R.string.nuc_ad_free_sku,
                row.getDetails().getTitle(), row.getDetails().getPrice()));
    }
}
