/*
 * Builds an int-keyed SparseArray from a string-array resource whose entries are written as key,
 * pipe, value.
 */
package com.solnevel.android.usercenter.util;

import android.content.Context;
import android.support.annotation.ArrayRes;
import android.util.SparseArray;

public class SparseStringParser {
    public static SparseArray<String> parseStringArray(Context context, @ArrayRes int arrayRes) {
        String[] items = context.getResources().getStringArray(arrayRes);

        SparseArray<String> sparseArray = new SparseArray<>(items.length);
        for (String item : items) {
            // each item is "<key>|<value>"
            String[] parts = item.split("\\|", 2);
            sparseArray.put(Integer.valueOf(parts[0]), parts[1]);
        }
        return sparseArray;
    }
}
