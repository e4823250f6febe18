/* Stand-in for MPAndroidChart 3.0 (not served by the registry): only the members the app calls. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;

/** A view that draws its data inside the content area left by the view-port offsets. */
public abstract class Chart<T extends ChartData> extends View {
    T data;
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final RectF offsets = new RectF();

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    /** The offsets, in pixels, between the view's edges and the area the data is drawn in. */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        offsets.set(left, top, right, bottom);
        invalidate();
    }

    public RectF getContentRect() {
        return new RectF(offsets.left, offsets.top, getWidth() - offsets.right,
                getHeight() - offsets.bottom);
    }

    /** Values are not highlighted here, so there is nothing to set or clear: it redraws. */
    public void highlightValues(Object[] highlights) {
        invalidate();
    }

    float dpToPx(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }
}
