/*
 * Reads a string-array resource whose entries look like "12|Some text" and returns a SparseArray
 * mapping each parsed number to its text.
 */
package com.solnevel.android.support.report.util;

import android.content.Context;
import android.util.SparseArray;

public class ResourceMapLoader {
    public static SparseArray<String> loadKeyedStrings(Context context, int resId) {
        String[] strarray = context.getResources().getStringArray(resId);
        SparseArray<String> rv = new SparseArray<>(strarray.length);

        for (String str : strarray) {
            // The limit of 2 keeps any later '|' inside the value, so "3|a|b" maps 3 to "a|b"; an
            // entry without '|' or with a non-numeric key throws.
            String[] elements = str.split("\\|", 2);
            rv.put(Integer.valueOf(elements[0]), elements[1]);
        }

        return rv;
    }
}
