package com.solnevel.android.uikit;

/**
 * The module's data-binding variable and property ids, numbered as the data-binding compiler
 * numbers them: _all first, then the names in order.
 */
public class BR {
    public static final int _all = 0;
    public static final int flag = 1;
    public static final int title = 2;
    public static final int viewModel = 3;
    public static final int visible = 4;
}
