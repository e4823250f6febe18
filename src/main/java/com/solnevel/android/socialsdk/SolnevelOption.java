/*
 * Describes one extra grid entry after the built-in share targets: icon and label resource ids,
 * plus an optional click listener that the share adapter prefers over the options-wide one.
 */
package com.solnevel.android.socialsdk;

import android.view.View;

import java.io.Serializable;

public class SolnevelOption implements Serializable {
    private int drawableResId;
    private int stringResId;
    private OnOptionClickListener onOptionClickListener;

    /**
     * Leaves the listener null, so a click falls through to the SolnevelOptions listener, if any,
     * and then closes the sheet.
     */
    public SolnevelOption(int drawableResId, int stringResId) {
        this(drawableResId, stringResId, null);
    }

    public SolnevelOption(int drawableResId, int stringResId, OnOptionClickListener onOptionClickListener) {
        this.drawableResId = drawableResId;
        this.stringResId = stringResId;
        this.onOptionClickListener = onOptionClickListener;
    }

    public int getDrawableResId() {
        return drawableResId;
    }

    public int getStringResId() {
        return stringResId;
    }

    public OnOptionClickListener getOnOptionClickListener() {
        return onOptionClickListener;
    }

    public interface OnOptionClickListener {
        void onClick(View view);
    }

    /**
     * Fixed so serialized instances stay readable while the class's fields are unchanged.
     */
    private static final long serialVersionUID = -1997705000990594574L;
}
