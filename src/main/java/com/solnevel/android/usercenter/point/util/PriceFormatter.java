/*
 * Builds a struck-through price label such as "$12" from a product variant's market price,
 * dropping the decimal part when the price is a whole number.
 */
package com.solnevel.android.usercenter.point.util;

import android.text.SpannableString;
import android.text.style.StrikethroughSpan;

import com.solnevel.android.restfulapi.usercenter.point.model.Product;

public class PriceFormatter {
    public static SpannableString formatPrice(Product.Variant variant) {
        // A value within 0.000001 of its integer part prints without decimals, so 12.0 gives "12"
        // while 12.5 stays "12.5".
        String marketPrice = Math.abs(variant.getMarketPrice() - variant.getMarketPrice().intValue()) < 0.000001 ? String.valueOf(variant.getMarketPrice().intValue()) : String.valueOf(variant.getMarketPrice());
        SpannableString marketPriceSpannable = new SpannableString("$" + marketPrice);
        StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
        // The strikethrough covers the whole text, including the "$" sign.
        marketPriceSpannable.setSpan(strikethroughSpan, 0, marketPriceSpannable.length(), 0);

        return marketPriceSpannable;
    }
}
