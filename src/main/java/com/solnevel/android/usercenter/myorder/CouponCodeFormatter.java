/*
 * Turns a coupon code into space-separated blocks: the first four characters, the next four, then
 * everything that remains. For example, "ABCDEFGHIJ" becomes "ABCD EFGH IJ" and "ABCDEF" becomes
 * "ABCD EF". Codes of four characters or fewer are returned as they are, and null or empty input
 * returns null.
 */
package com.solnevel.android.usercenter.myorder;

import android.text.TextUtils;

public class CouponCodeFormatter {
    public static String formatCouponCode(String couponCode) {
        if (!TextUtils.isEmpty(couponCode)) {
            if (couponCode.length() <= 4) {
                return couponCode;
            } else if (couponCode.length() <= 8) {
                return couponCode.substring(0, 4) + " " + couponCode.substring(4, couponCode.length());
            } else {
                return couponCode.substring(0, 4) + " " + couponCode.substring(4, 8) + " " + couponCode.substring(8, couponCode.length());
            }
        }

        return null;
    }
}
