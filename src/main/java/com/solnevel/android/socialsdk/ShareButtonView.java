/*
 * Displays one share choice as centered, secondary-colored text with an icon drawn above it. The
 * package-private constructor applies fixed styling and loads the label and drawable from the
 * given option. onAttachedToWindow then places the icon, scaled to the layout width when one is
 * set and at intrinsic size otherwise.
 */
package com.solnevel.android.socialsdk;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public class ShareButtonView extends TextView {
    /**
     * Fraction of the layout width used for the icon's side. It is read only in
     * onAttachedToWindow, so it must be set before the view is attached to have any effect.
     */
    private float drawableResizeRatio = 1f;
    private Drawable icon;

    SolnevelOption option;

    public void setDrawableResizeRatio(float drawableResizeRatio) {
        this.drawableResizeRatio = drawableResizeRatio;
    }

    ShareButtonView(Context context, SolnevelOption option) {
        super(context, null);
        this.option = option;
        initView(context, null);
    }

    private int dimenToPixels(int resId) {
        return getResources().getDimensionPixelSize(resId);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getLayoutParams() != null && getLayoutParams().width > 0) {
            // icon is in square view
            int newSize = (int) (getLayoutParams().width * drawableResizeRatio);
            icon.setBounds(0, 0, newSize, newSize);
            setCompoundDrawables(null, icon, null, null);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        }
    }


    private void initView(@NonNull Context context, @Nullable AttributeSet attrs) {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        setTextColor(ContextCompat.getColorStateList(getContext(), R.color.nss_selector_text_color_secondary));
        setGravity(Gravity.CENTER_HORIZONTAL);
        setPadding(dimenToPixels(R.dimen.nss_dimen_10dp), 0, dimenToPixels(R.dimen.nss_dimen_10dp), 0);
        if (option != null) {
            setMaxLines(Integer.MAX_VALUE);
            setCompoundDrawablePadding(context.getResources().getDimensionPixelSize(R.dimen.nss_dimen_12dp));
            setText(option.getStringResId());
            icon = ContextCompat.getDrawable(getContext(), option.getDrawableResId());
        }
    }
}
