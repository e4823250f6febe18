/* Stand-in for MPAndroidChart 3.0 (not served by the registry): only the members the app calls. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.utils.MPPointF;

/** Each entry drawn as a square of the set's shape size. */
public class ScatterChart extends BarLineChartBase<ScatterData> {
    public ScatterChart(Context context) {
        super(context);
    }

    public ScatterChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScatterChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    void drawData(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        for (DataSet<?> set : data.getDataSets()) {
            // Size is taken as pixels and each entry is a square; the library converts the size
            // from dp and draws the set's chosen shape.
            float half = ((ScatterDataSet) set).getScatterShapeSize() / 2f;
            for (int i = 0; i < set.getEntries().size(); i++) {
                MPPointF point = getPosition(set.getEntries().get(i), set.getAxisDependency());
                paint.setColor(set.getColor(i));
                canvas.drawRect(point.x - half, point.y - half, point.x + half, point.y + half, paint);
            }
        }
    }
}
