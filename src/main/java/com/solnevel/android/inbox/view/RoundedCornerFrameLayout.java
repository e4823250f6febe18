/*
 * Draws a FrameLayout whose background and children have rounded corners, with each of the four
 * corners switchable and an optional stroke and fill colour. Settings come from XML attributes in
 * the constructor or from the setters. Each corner change rebuilds both the background drawable
 * and the clip path. The clip path is inset by the stroke width and rebuilt when the size changes,
 * and dispatchDraw clips the children to it so they stay inside the border.
 */
package com.solnevel.android.inbox.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

import com.solnevel.android.inbox.R;

public class RoundedCornerFrameLayout extends FrameLayout {
    private Path clipPath;
    private float cornerRadius = 4;
    private int strokeWidth = 0;
    private int strokeColor;
    private int fillColor;

    private int viewWidth;
    private int viewHeight;
    private boolean roundTopLeft = true, roundTopRight = true, roundBottomRight = true, roundBottomLeft = true;


    /**
     * Only this two-argument constructor exists, so the view can be created from XML or from code
     * with explicit attributes.
     */
    public RoundedCornerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        clipPath = new Path();

        // Get attributes from XML
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NIBChatRoundedCornerFrameLayout);

        // These are 0 before layout, so the first clip path is a degenerate rectangle until
        // onSizeChanged supplies the real size.
        viewWidth = getWidth();
        viewHeight = getHeight();

        // Read custom attributes
        roundTopLeft = a.getBoolean(R.styleable.NIBChatRoundedCornerFrameLayout_chatRound_top_left, true);
        roundTopRight = a.getBoolean(R.styleable.NIBChatRoundedCornerFrameLayout_chatRound_top_right, true);
        roundBottomRight = a.getBoolean(R.styleable.NIBChatRoundedCornerFrameLayout_chatRound_bottom_right, true);
        roundBottomLeft = a.getBoolean(R.styleable.NIBChatRoundedCornerFrameLayout_chatRound_bottom_left, true);

        // The default radius is 4dp converted to pixels, for example 12px at a density of 3.0.
        cornerRadius = a.getDimension(R.styleable.NIBChatRoundedCornerFrameLayout_chatCorner_radius,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics()));
        // The stroke width is truncated to whole pixels, because the clip inset and
        // GradientDrawable.setStroke both use this int.
        strokeWidth = (int) a.getDimension(R.styleable.NIBChatRoundedCornerFrameLayout_chatStroke_width, 0);
        strokeColor = a.getColor(R.styleable.NIBChatRoundedCornerFrameLayout_chatStroke_color, getResources().getColor(android.R.color.transparent));
        fillColor = a.getColor(R.styleable.NIBChatRoundedCornerFrameLayout_chatFill_color, getResources().getColor(android.R.color.transparent));

        // The TypedArray is recycled only after every attribute has been read from it.
        a.recycle();

        applyBackground();
        updateClipPath();
    }

    // Optional: Allow programmatic changes
    public void setRoundTopLeft(boolean value) {
        this.roundTopLeft = value;
        applyBackground();
        updateClipPath();
    }

    public void setRoundTopRight(boolean value) {
        this.roundTopRight = value;
        applyBackground();
        updateClipPath();
    }

    public void setRoundBottomRight(boolean value) {
        this.roundBottomRight = value;
        applyBackground();
        updateClipPath();
    }

    public void setRoundBottomLeft(boolean value) {
        this.roundBottomLeft = value;
        applyBackground();
        updateClipPath();
    }

    // Corner radii for the selected corners, zero for the others
    private float[] getCornerRadii() {
        // Both GradientDrawable and Path take eight values, an x and a y radius for each corner in
        // the order top-left, top-right, bottom-right, bottom-left. For example, only top-left
        // rounded with radius 8 gives {8,8,0,0,0,0,0,0}.
        return new float[]{
                roundTopLeft ? cornerRadius : 0, roundTopLeft ? cornerRadius : 0,
                roundTopRight ? cornerRadius : 0, roundTopRight ? cornerRadius : 0,
                roundBottomRight ? cornerRadius : 0, roundBottomRight ? cornerRadius : 0,
                roundBottomLeft ? cornerRadius : 0, roundBottomLeft ? cornerRadius : 0
        };
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // The clip path depends on the size, so it is rebuilt here. The background drawable scales
        // with its bounds and is not rebuilt.
        updateClipPath();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Saving and restoring the canvas limits the clip to the children, so later drawing
        // outside this view is unaffected.
        int saveCount = canvas.save();
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    private void updateClipPath() {
        // For example, a 100x50 view with stroke 2 gives the rectangle (2,2,98,48), which keeps
        // children off the stroke.
        float left = strokeWidth;
        float top = strokeWidth;
        float right = viewWidth - strokeWidth;
        float bottom = viewHeight - strokeWidth;

        RectF rect = new RectF(left, top, right, bottom);

        // The single Path is reused, so it is reset first; otherwise the old shape would stay and
        // combine with the new one.
        clipPath.reset();
        clipPath.addRoundRect(rect, getCornerRadii(), Path.Direction.CW);
    }

    private void applyBackground() {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadii(getCornerRadii());
        shape.setColor(fillColor);
        shape.setStroke(strokeWidth, strokeColor);
        // Replaces any background set in XML, and it does so again on each corner setter call.
        setBackgroundDrawable(shape);
    }


}
