/* Stand-in for MPAndroidChart 3.0 (not served by the registry): only the members the app calls. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.MPPointF;

/** Bars and lines on shared axes, drawn in the given order. */
public class CombinedChart extends BarLineChartBase<CombinedData> {
    /**
     * Only BAR and LINE, where the library also has BUBBLE, CANDLE and SCATTER.
     */
    public enum DrawOrder { BAR, LINE }

    private DrawOrder[] drawOrder = {DrawOrder.BAR, DrawOrder.LINE};

    public CombinedChart(Context context) {
        super(context);
    }

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CombinedChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDrawOrder(DrawOrder[] order) {
        drawOrder = order;
    }

    public void setDrawBarShadow(boolean enabled) {
        // no bar shadows are drawn here
    }

    public void setHighlightFullBarEnabled(boolean enabled) {
        // values are not highlighted here
    }

    @Override
    void drawData(Canvas canvas) {
        for (DrawOrder order : drawOrder) {
            if (order == DrawOrder.BAR && data.getBarData() != null) {
                drawBars(canvas, data.getBarData());
            } else if (order == DrawOrder.LINE && data.getLineData() != null) {
                for (DataSet<?> set : data.getLineData().getDataSets()) {
                    drawLine(canvas, (LineDataSet) set);
                }
            }
        }
    }

    private void drawBars(Canvas canvas, BarData barData) {
        paint.setStyle(Paint.Style.FILL);
        float half = barData.getBarWidth() / 2f;
        for (DataSet<?> set : barData.getDataSets()) {
            for (int i = 0; i < set.getEntries().size(); i++) {
                Entry entry = set.getEntries().get(i);
                MPPointF topLeft = getPosition(new Entry(entry.getX() - half, entry.getY()), set.getAxisDependency());
                MPPointF bottomRight = getPosition(new Entry(entry.getX() + half, 0f), set.getAxisDependency());
                paint.setColor(set.getColor(i));
                canvas.drawRect(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y, paint);
            }
        }
    }

    private void drawLine(Canvas canvas, LineDataSet set) {
        Path path = new Path();
        for (Entry entry : set.getEntries()) {
            MPPointF point = getPosition(entry, set.getAxisDependency());
            if (path.isEmpty()) path.moveTo(point.x, point.y);
            else path.lineTo(point.x, point.y);
            if (set.isDrawCirclesEnabled()) path.addCircle(point.x, point.y, dpToPx(4f), Path.Direction.CW);
        }
        paint.setColor(set.getColor(0));
        // A filled line closes straight back to its first point, where the library fills down to
        // the axis.
        paint.setStyle(set.isDrawFilledEnabled() ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
        paint.setStrokeWidth(dpToPx(set.getLineWidth()));
        canvas.drawPath(path, paint);
    }
}
