/*
 * Keeps a height-over-width ratio on behalf of a view. The ratio is read once from styled
 * attributes and can be replaced later; each replacement asks the view to lay out again.
 */
package com.solnevel.android.uikit.aspectratio;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.solnevel.android.uikit.R;

public class AspectRatioHelper {

    // height divided by width
    private float ratio;
    private View view;

    public AspectRatioHelper(View view) {
        this.view = view;
    }

    public void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NUKAspectRatio);

        final float width = typedArray.getFloat(R.styleable.NUKAspectRatio_nukAspectRatioWidth, 1);
        final float height = typedArray.getFloat(R.styleable.NUKAspectRatio_nukAspectRatioHeight, 1);
        // An explicit positive ratio wins; otherwise height/width is used, so width 16 and height
        // 9 give 0.5625, and leaving both unset gives 1.
        ratio = typedArray.getFloat(R.styleable.NUKAspectRatio_nukAspectRatio, -1.0f);
        // The values have already been copied out, so the array can be released before the ratio
        // is computed.
        typedArray.recycle();

        if (ratio <= 0)
            ratio = height / width;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        // Makes onMeasure run again so the new ratio takes effect.
        view.requestLayout();
    }

    public float getRatio() {
        return ratio;
    }
}
