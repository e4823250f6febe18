/* Stand-in for MPAndroidChart 3.0 (not served by the registry): only the members the app calls. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * A chart on x and y axes. Each y axis runs from its minimum (or 0) to the largest value drawn
 * against it; the x axis spans the entries' x values, widened by its space settings.
 */
public abstract class BarLineChartBase<T extends ChartData> extends Chart<T> {
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final XAxis xAxis = new XAxis();
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public void setDrawGridBackground(boolean enabled) {
        // no grid background is drawn here
    }

    public void setScaleEnabled(boolean enabled) {
        // the chart does not zoom here
    }

    public void setPinchZoom(boolean enabled) {
        // the chart does not zoom here
    }

    /** Where the entry lies on the view, in pixels, against the given y axis. */
    public MPPointF getPosition(Entry entry, YAxis.AxisDependency axis) {
        RectF content = getContentRect();
        float[] x = xRange();
        float[] y = yRange(axis);
        return new MPPointF(content.left + (entry.getX() - x[0]) / (x[1] - x[0]) * content.width(),
                content.bottom - (entry.getY() - y[0]) / (y[1] - y[0]) * content.height());
    }

    private float[] xRange() {
        float[] range = data == null ? null : data.getXRange();
        if (range == null) range = new float[]{0f, 0f};
        float min = range[0] - xAxis.getSpaceMin();
        float max = range[1] + xAxis.getSpaceMax();
        return max > min ? new float[]{min, max} : new float[]{min - 0.5f, max + 0.5f};
    }

    private float[] yRange(YAxis.AxisDependency axis) {
        Float axisMin = (axis == YAxis.AxisDependency.LEFT ? axisLeft : axisRight).getAxisMinimum();
        float min = axisMin == null ? 0f : axisMin;
        Float max = data == null ? null : data.getYMax(axis);
        return new float[]{min, max == null || max <= min ? min + 1f : max};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) return;
        RectF content = getContentRect();
        paint.setStyle(Paint.Style.STROKE);
        for (YAxis axis : new YAxis[]{axisLeft, axisRight}) {
            if (!axis.isEnabled() || !axis.isDrawGridLinesEnabled() || axis.getLabelCount() < 2) continue;
            paint.setColor(axis.getGridColor());
            paint.setStrokeWidth(dpToPx(axis.getGridLineWidth()));
            float step = content.height() / (axis.getLabelCount() - 1);
            for (int i = 0; i < axis.getLabelCount(); i++) {
                canvas.drawLine(content.left, content.bottom - i * step, content.right,
                        content.bottom - i * step, paint);
            }
        }
        if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled()) {
            paint.setColor(xAxis.getAxisLineColor());
            paint.setStrokeWidth(dpToPx(xAxis.getAxisLineWidth()));
            canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
        }
        drawData(canvas);
    }

    abstract void drawData(Canvas canvas);
}
