/*
 * An ImageView whose height follows its width at a ratio read from XML attributes, 4:3 unless they
 * are set.
 */
package com.solnevel.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.solnevel.living.base.R;

public class AspectRatioImageView extends ImageView {

    /**
     * These initializers run right after the ImageView constructor returns and before
     * readAttributes, so they serve as the fallbacks passed to getFloat.
     */
    private float aspectRatioWidth = 4;
    private float aspectRatioHeight = 3;

    public AspectRatioImageView(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatio);
        aspectRatioWidth = a.getFloat(R.styleable.AspectRatio_aspectRatioWidth, aspectRatioWidth);
        aspectRatioHeight = a.getFloat(R.styleable.AspectRatio_aspectRatioHeight, aspectRatioHeight);
        a.recycle();
    }

    // The height is derived from the measured width using the configured ratio.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int originalWidth = MeasureSpec.getSize(widthMeasureSpec);
        // With a 600 px width and attributes of 16 and 9, the height is (int) (600 * 9 / 16.0) =
        // 337, dropping the half.
        int calculatedHeight = (int) (originalWidth * aspectRatioHeight / aspectRatioWidth);
        // Forcing EXACTLY on both sides makes the view take this size whatever its drawable's own
        // proportions. How the image fits inside is left to the scale type.
        super.onMeasure(MeasureSpec.makeMeasureSpec(originalWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec
                (calculatedHeight, MeasureSpec.EXACTLY));
    }
}
