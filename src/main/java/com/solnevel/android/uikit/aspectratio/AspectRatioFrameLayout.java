/*
 * A FrameLayout whose height is always set from its width: the width comes from the parent's spec
 * and is multiplied by a height-over-width ratio kept in an AspectRatioHelper. The ratio is read
 * from XML attributes during construction and can be replaced later with setAspectRatio, which
 * triggers a new layout pass.
 */
package com.solnevel.android.uikit.aspectratio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class AspectRatioFrameLayout extends FrameLayout {

    /**
     * Created before the constructor body runs, so it exists when loadAttributes is called.
     */
    private AspectRatioHelper delegate = new AspectRatioHelper(this);

    public AspectRatioFrameLayout(Context context) {
        this(context, null);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.delegate.loadAttributes(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec's mode is ignored and only its size is used, so a width of 300 with a ratio of
        // 0.5 yields a height of 150; the cast truncates any fraction.
        final int measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        final int measuredHeight = (int) (measuredWidth * delegate.getRatio());

        // Both specs become EXACTLY, so FrameLayout measures itself and its children to exactly
        // this width and height.
        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(measuredWidth,
                View.MeasureSpec.EXACTLY);
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(measuredHeight,
                View.MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setAspectRatio(float aspectRatio) {
        delegate.setRatio(aspectRatio);
    }

    public float getAspectRatio() {
        return delegate.getRatio();
    }
}
