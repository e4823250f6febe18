/*
 * A RelativeLayout that takes its width from the parent's spec and computes its height from it at
 * an XML-configured ratio, 4:3 by default.
 */
package com.solnevel.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.solnevel.living.base.R;

public class AspectRatioRelativeLayout extends RelativeLayout {

    private float aspectRatioWidth;
    private float aspectRatioHeight;

    public AspectRatioRelativeLayout(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public AspectRatioRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public AspectRatioRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatio);
        // The defaults apply to each attribute on its own, so setting only the height attribute to
        // 9 gives a 4:9 ratio.
        aspectRatioWidth = a.getFloat(R.styleable.AspectRatio_aspectRatioWidth, 4);
        aspectRatioHeight = a.getFloat(R.styleable.AspectRatio_aspectRatioHeight, 3);
        a.recycle();
    }

    // The height is derived from the measured width using the configured ratio.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int originalWidth = MeasureSpec.getSize(widthMeasureSpec);
        // For a width of 720 px at 4:3, the height comes out as 720 * 3 / 4 = 540.
        int calculatedHeight = (int) (originalWidth * aspectRatioHeight / aspectRatioWidth);
        // The width is passed on as EXACTLY even if the parent gave AT_MOST or UNSPECIFIED, so the
        // layout takes whatever size the spec carries and ignores the parent's height constraint.
        super.onMeasure(MeasureSpec.makeMeasureSpec(originalWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec
                (calculatedHeight, MeasureSpec.EXACTLY));
    }
}
