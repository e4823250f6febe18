package com.solnevel.android.usercenter.adfree;

import java.util.Locale;

/**
 * The ad-free products: "adfree_01" is the one subscription (it renews itself); "adfree_11" to
 * "adfree_13" are bought once. A product's type is the number in its id.
 */
public class AutoRenewUtils {

    public static boolean isAutoRenew(String productId) {
        return "adfree_01".equals(productId);
    }

    public static String resolveProductId(int productType) {
        return String.format(Locale.US, "adfree_%02d", productType);
    }
}
