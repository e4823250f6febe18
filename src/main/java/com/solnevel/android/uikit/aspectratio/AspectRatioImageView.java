/*
 * An AppCompatImageView whose measured height is its spec width times a height-over-width ratio.
 * The ratio is held by an AspectRatioHelper, loaded from XML attributes when the view is
 * constructed, and changing it through setAspectRatio requests a relayout.
 */
package com.solnevel.android.uikit.aspectratio;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

public class AspectRatioImageView extends AppCompatImageView {

    /**
     * Initialized before the constructor body, which needs it to load the ratio attributes.
     */
    private AspectRatioHelper delegate = new AspectRatioHelper(this);

    public AspectRatioImageView(Context context) {
        this(context, null);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.delegate.loadAttributes(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the spec size is used, whatever the mode: a width of 200 with a ratio of 1.5 gives
        // a height of 300, and fractional heights are truncated.
        final int measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        final int measuredHeight = (int) (measuredWidth * delegate.getRatio());

        // Forcing EXACTLY on both dimensions makes the image view take this exact size instead of
        // fitting its drawable.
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
