/*
 * Adds even grid spacing around the content items of a RecyclerView, skipping a fixed number of
 * header and footer items, which get zero offsets. Each item's column is derived from its index
 * among the content items, and the left and right offsets are split so that every gap between
 * columns equals spacing. With includeEdge the outer edges and the top of the first row also get
 * spacing, and every row gets a bottom offset. Without it, only the inner gaps and the tops of
 * rows after the first are spaced.
 */
package com.solnevel.android.usercenter.point.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private boolean includeEdge;
    private int spacing;
    private int headerCount;
    private int footerCount;

    public ItemSpacingDecoration(int spanCount, int spacing, boolean includeEdge, int headerCount, int footerCount) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.headerCount = headerCount;
        this.footerCount = footerCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Subtracting headerCount makes the first content item position 0, so the column maths
        // ignores headers.
        int position = parent.getChildAdapterPosition(view) - headerCount; // item position
        if (position >= 0 && position < parent.getAdapter().getItemCount() - headerCount - footerCount) {
            // Assumes items fill rows left to right and each item takes one span.
            int column = position % spanCount; // item column

            if (includeEdge) {
                // For spanCount 3 and spacing 30, columns 0, 1 and 2 get left/right offsets of
                // 30/10, 20/20 and 10/30, so every gap is 30. Integer division truncates when
                // spacing is not a multiple of spanCount.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // For spanCount 3 and spacing 30, columns 0, 1 and 2 get left/right offsets of
                // 0/20, 10/10 and 20/0: the outer edges stay flush and the inner gaps are 30.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        } else {
            // Headers and footers get zero offsets. This also clears any values left in outRect.
            outRect.left = 0;
            outRect.right = 0;
            outRect.top = 0;
            outRect.bottom = 0;
        }
    }
}
