/*
 * Draws a two-thumb range slider and turns touches into whole-step values between the minimum and
 * maximum read from the layout's attributes. Touches map an x position to a value through left()
 * and right(), and drawing maps values back through xOf(), so both use the same inset track. A
 * press picks which thumb the gesture moves, and later events of that gesture move only that
 * thumb, never past the other. Each change, from touch or from setCurrentRange, redraws and
 * reports the range to the listener, with isFromUser telling the two apart.
 */
package com.solnevel.android.uikit.seekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.solnevel.android.uikit.R;

/**
 * A bar with two thumbs that pick a range of whole steps between the layout's nukMinValue and
 * nukMaxValue. Each thumb shows its value, as the decorator words it, above it.
 */
public class RangeSeekBar extends View {

    public interface OnRangeChangedListener {
        void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser);
    }

    public interface Decorator {
        String getDecoratedText(float value);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private float minValue;
    private float maxValue;
    private float currentMin;
    private float currentMax;
    /**
     * Chosen on ACTION_DOWN and kept for the rest of the gesture.
     */
    private boolean draggingMin;
    private OnRangeChangedListener listener;
    private Decorator decorator;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NUKRangeSeekBar);
        minValue = a.getFloat(R.styleable.NUKRangeSeekBar_nukMinValue, 0);
        maxValue = a.getFloat(R.styleable.NUKRangeSeekBar_nukMaxValue, 100);
        a.recycle();
        density = context.getResources().getDisplayMetrics().density;
        currentMin = minValue;
        currentMax = maxValue;
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    public void setDecorator(Decorator decorator) {
        this.decorator = decorator;
        invalidate();
    }

    public void setCurrentRange(float min, float max) {
        // Swapped bounds are ordered first, so setCurrentRange(80, 20) stores 20 to 80; each is
        // then clamped into the layout's range.
        currentMin = clamp(Math.min(min, max));
        currentMax = clamp(Math.max(min, max));
        changed(false);
    }

    /** Moves the lower thumb to the value; the upper one stays at the top of the range. */
    public void setValue(float value) {
        setCurrentRange(value, maxValue);
    }

    public float[] getCurrentRange() {
        return new float[]{currentMin, currentMax};
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the parent's spec; height asks for 56dp unless the spec is exact or
        // smaller, leaving room for the labels above the thumbs.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (56 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The track runs 14dp above the bottom edge, and labels sit 18dp above the track, clear of
        // the 10dp thumbs.
        float y = getHeight() - 14 * density;
        paint.setStrokeWidth(3 * density);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(left(), y, right(), y, paint);
        paint.setColor(0xFF1E88E5);
        canvas.drawLine(xOf(currentMin), y, xOf(currentMax), y, paint);
        paint.setTextSize(12 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        // The lower thumb is drawn first, so when both share a value the upper one is on top.
        // Without a decorator the label truncates, so 12.7 shows as 12.
        for (float value : getCurrentRange()) {
            paint.setColor(0xFF1E88E5);
            canvas.drawCircle(xOf(value), y, 10 * density, paint);
            paint.setColor(Color.DKGRAY);
            String text = decorator == null ? String.valueOf((int) value) : decorator.getDecoratedText(value);
            canvas.drawText(text, xOf(value), y - 18 * density, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // Inverse of xOf, rounded to a whole step: with padding 0, density 1 and width 400 the
        // track spans 24 to 376, so x 112 over range 0 to 100 gives 25.
        float value = clamp(Math.round(minValue + (event.getX() - left()) / (right() - left()) * (maxValue - minValue)));
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The nearer thumb wins; on a tie the lower thumb is taken when the touch sits on it
            // and below the maximum. Thumbs at 20 and 80 with a touch at 40: 20 is less than 40,
            // so the lower one moves.
            draggingMin = Math.abs(value - currentMin) < Math.abs(value - currentMax)
                    || (value == currentMin && value < maxValue);
            // Keeps a scrolling parent from taking over the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Each thumb is capped by the other, so currentMin never exceeds currentMax.
        if (draggingMin) {
            currentMin = Math.min(value, currentMax);
        } else {
            currentMax = Math.max(value, currentMin);
        }
        // Runs on every event of the gesture, so the listener also hears moves that change
        // nothing.
        changed(true);
        return true;
    }

    private void changed(boolean isFromUser) {
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, currentMin, currentMax, isFromUser);
        }
    }

    private float clamp(float value) {
        return Math.max(minValue, Math.min(maxValue, value));
    }

    private float left() {
        // The 24dp inset on both sides leaves room for the thumb radius and the centred label at
        // the ends.
        return getPaddingLeft() + 24 * density;
    }

    private float right() {
        return getWidth() - getPaddingRight() - 24 * density;
    }

    private float xOf(float value) {
        // Linear map from value to x: value 25 on range 0 to 100 over a 24 to 376 track gives 24 +
        // 0.25 × 352 = 112.
        return left() + (value - minValue) / (maxValue - minValue) * (right() - left());
    }
}
