/*
 * Fills the view with a translucent dark layer that leaves a round hole in the middle, drawn as
 * one even-odd path of the view's rectangle and its inscribed circle.
 */
package com.solnevel.living.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Dims the preview around the largest centred circle, the part an avatar keeps.
 */
public class MaskCircleView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public MaskCircleView(Context context) {
        this(context, null);
    }

    public MaskCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x99000000);
        // Even-odd fill leaves the overlap of rectangle and circle empty, so the circle becomes
        // the hole.
        path.setFillType(Path.FillType.EVEN_ODD);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Cleared first, or each draw would stack more shapes on the path.
        path.reset();
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        path.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.drawPath(path, paint);
    }
}
