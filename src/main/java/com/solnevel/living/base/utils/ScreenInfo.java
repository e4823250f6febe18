/*
 * Keeps the screen width, screen height and status bar height in pixels as static fields, filled
 * when the class loads. Each getter treats 0 as not yet known and recomputes on that call, so a
 * value that comes back 0 is retried on every later call. Once a value is nonzero, it is kept and
 * never recomputed.
 */
package com.solnevel.living.base.utils;

import com.solnevel.imagegallery.util.DisplayUtil;
import com.solnevel.living.base.SolnevelApplication;

/**
 * The sizes are computed when the class is first touched, so SolnevelApplication.getInstance() must
 * already be usable at that point.
 */
public class ScreenInfo {

    private static int screenWidth = computeScreenWidth();
    private static int screenHeight = computeScreenHeight();
    private static int statusBarHeight = computeStatusBarHeight();

    public static int getScreenWidth() {
        if (screenWidth == 0) {
            screenWidth = computeScreenWidth();
        }

        return screenWidth;
    }

    private static int computeScreenWidth() {
        return DisplayUtil.getScreenSize(SolnevelApplication.getInstance()).x;
    }

    public static int getScreenHeight() {
        if (screenHeight == 0) {
            screenHeight = computeScreenHeight();
        }

        return screenHeight;
    }

    private static int computeScreenHeight() {
        return DisplayUtil.getScreenSize(SolnevelApplication.getInstance()).y;
    }

    public static int getStatusBarHeight() {
        if (statusBarHeight == 0) {
            statusBarHeight = computeStatusBarHeight();
        }

        return statusBarHeight;
    }

    /**
     * getIdentifier returns 0 when no android status_bar_height dimen exists. In that case the
     * result stays 0, and getStatusBarHeight tries again on each call.
     */
    private static int computeStatusBarHeight() {
        int result = 0;
        int resourceId = SolnevelApplication.getInstance().getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = SolnevelApplication.getInstance().getResources()
                    .getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
