/*
 * A country-code item view that keeps its parent's behaviour and changes only the layout it
 * inflates, by overriding inflateLayout.
 */
package com.solnevel.android.usercenter.payment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.solnevel.android.usercenter.R;
import com.solnevel.android.usercenter.login.view.CountryCodeItemView;

public class ManualAuthCountryCodeView extends CountryCodeItemView {
    public ManualAuthCountryCodeView(Context context) {
        super(context);
    }

    public ManualAuthCountryCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ManualAuthCountryCodeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public View inflateLayout(Context context) {
        // Passing this as the root attaches the layout's views to this view, so the returned root
        // is this view itself rather than the layout's top element.
        View root = inflate(context, R.layout.nuc_view_manual_auth_country_code_item, this);
        return root;
    }
}
