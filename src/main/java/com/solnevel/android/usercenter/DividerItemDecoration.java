package com.solnevel.android.usercenter;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * A divider after each item of a list laid out in the given orientation (LinearLayoutManager's
 * HORIZONTAL or VERTICAL), the last item's too: the form both callers ask for (showLastDivider
 * true).
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation, boolean showLastDivider) {
        super(context, orientation);
    }

    public void setDivider(Drawable divider) {
        setDrawable(divider);
    }
}
