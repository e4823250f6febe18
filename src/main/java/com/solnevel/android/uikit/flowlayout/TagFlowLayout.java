/*
 * Builds its children from a TagAdapter. setAdapter drops all current children and adds one view
 * per item, each with a 4 dp margin on every side and a click listener that reports the tag's
 * position. The boolean that onTagClick returns is not used here.
 */
package com.solnevel.android.uikit.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A FlowLayout of the tags a TagAdapter makes; a tap on a tag goes to the OnTagClickListener with
 * the tag's position.
 */
public class TagFlowLayout extends FlowLayout {

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    private OnTagClickListener onTagClickListener;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }

    public void setAdapter(TagAdapter<?> adapter) {
        removeAllViews();
        // Converts 4 dp to pixels; at density 2.0 this gives 8 px.
        int gap = Math.round(4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View tag = tagAt(adapter, i);
            tag.setOnClickListener(v -> {
                // The listener is read at tap time, so one set after setAdapter still receives the
                // taps.
                if (onTagClickListener != null) {
                    onTagClickListener.onTagClick(v, position, this);
                }
            });
            MarginLayoutParams lp = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.setMargins(gap, gap, gap, gap);
            addView(tag, lp);
        }
    }

    private <T> View tagAt(TagAdapter<T> adapter, int position) {
        // This typed helper passes the item from getItem to getView with a matching T, which the
        // wildcard TagAdapter<?> parameter does not allow directly.
        return adapter.getView(this, position, adapter.getItem(position));
    }
}
