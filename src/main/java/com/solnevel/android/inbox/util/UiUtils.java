/*
 * Small stateless UI helpers: a list dialog, a touch hit test in screen coordinates, whole-number
 * formatting with grouping, and a whitespace-only string test.
 */
package com.solnevel.android.inbox.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class UiUtils {

    public static void showListDialog(Context context, String[] items, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // The listener receives the tapped item's index in the array.
        builder.setItems(items, listener);

        builder.show();
    }

    public static boolean isTouchInside(View v, MotionEvent event) {
        if (v == null)
            return false;
        int[] location = new int[2];
        // Both the view position and getRawX/getRawY are in screen coordinates, so the view's
        // parent offsets don't matter.
        v.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        // Bounds are strict: for a view at x 100 and width 50, rawX 100 and 150 fall outside while
        // 101 is inside.
        return x < event.getRawX() && event.getRawX() < x + v.getWidth() && y < event.getRawY() && event.getRawY() < y + v.getHeight();
    }

    public static String formatNumber(float number) {
        // No decimal places and HALF_UP rounding, so 1234.5 becomes "1,235".
        DecimalFormat formatter = new DecimalFormat("#,###,###");
        formatter.setRoundingMode(RoundingMode.HALF_UP);
        return formatter.format(number);
    }

    public static boolean isBlank(String str) {
        if (str == null || "".equals(str)) {
            return true;
        }
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // Only space, tab, carriage return and line feed count as blank; any other character,
            // including other whitespace, makes the string non-blank.
            if (!(c == 32 || c == 9 || c == 13 || c == 10)) {
                return false;
            }
        }
        return true;
    }
}
