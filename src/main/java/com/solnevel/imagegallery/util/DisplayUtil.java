/*
 * Static display helpers for converting dp to pixels, checking numeric strings and reading the
 * default display size.
 */
package com.solnevel.imagegallery.util;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

public class DisplayUtil {

    public static int dpToPx(Context context, float dp) {
        // densityDpi over 160 gives the scale: at 480 dpi it is 3.0, so 8 dp becomes 24 px.
        float scale = context.getResources().getDisplayMetrics().densityDpi / 160f;
        return Math.round(dp * scale);
    }

    /**
     * Any string Double.parseDouble accepts counts, such as "1e3" or " 2.5"; a null string throws
     * NullPointerException, which is not caught here.
     */
    public static boolean isNumeric(String str)
    {
        try
        {
            Double.parseDouble(str);
        }
        catch(NumberFormatException nfe)
        {
            return false;
        }
        return true;
    }

    public static Point getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        // Without a window manager the returned point stays at 0,0.
        if (wm != null) {
            wm.getDefaultDisplay().getSize(size);
        }
        return size;
    }
}
