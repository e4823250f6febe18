/*
 * Callback that the empty and error views use to report a click on their background area.
 */
package com.solnevel.android.uikit.statusview;

public interface OnLayoutClickListener {
    void onLayoutClicked();
}
