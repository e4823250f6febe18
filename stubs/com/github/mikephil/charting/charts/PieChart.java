/* Stand-in for MPAndroidChart 3.0 (not served by the registry): only the members the app calls. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

/** Slices in proportion to their values, the values written on them, and a legend row below. */
public class PieChart extends Chart<PieData> {
    private boolean usePercentValues;
    private boolean drawEntryLabels = true;
    private boolean drawHole = true;
    private float rotationAngle = 270f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    public void setRotationEnabled(boolean enabled) {
        // the chart is not turned by touch here
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        // values are not highlighted here
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) return;
        PieDataSet set = data.getDataSet();
        List<PieEntry> entries = set.getEntries();
        float total = 0f;
        for (PieEntry entry : entries) total += entry.getY();
        if (total <= 0f) return;

        Legend legend = getLegend();
        float legendHeight = legend.isEnabled() ? dpToPx(legend.getTextSize() + 8f) : 0f;
        RectF content = getContentRect();
        content.bottom -= legendHeight;
        float radius = Math.min(content.width(), content.height()) / 2f;
        RectF oval = new RectF(content.centerX() - radius, content.centerY() - radius,
                content.centerX() + radius, content.centerY() + radius);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(dpToPx(data.getValueTextSize()));
        paint.setTypeface(data.getValueTypeface());
        float angle = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            PieEntry entry = entries.get(i);
            float sweep = entry.getY() / total * 360f;
            paint.setColor(set.getColor(i));
            // The slice space is taken as degrees of arc, half trimmed from each side, where the
            // library reads it in dp.
            canvas.drawArc(oval, angle + set.getSliceSpace() / 2f, sweep - set.getSliceSpace(), true, paint);
            double middle = Math.toRadians(angle + sweep / 2f);
            float x = (float) (content.centerX() + Math.cos(middle) * radius * 0.65);
            float y = (float) (content.centerY() + Math.sin(middle) * radius * 0.65);
            // Values are always written here, even after setDrawValues(false), which the library
            // honours.
            float value = usePercentValues ? entry.getY() / total * 100f : entry.getY();
            paint.setColor(data.getValueTextColor());
            // Without a formatter the raw float is written, e.g. 12.5 as "12.5" and 30 as "30.0",
            // where the library falls back to its default formatter.
            canvas.drawText(data.getValueFormatter() == null ? String.valueOf(value)
                    : data.getValueFormatter().getFormattedValue(value), x, y, paint);
            // The entry label takes the value text colour and size, unlike the library, which has
            // separate entry label settings.
            if (drawEntryLabels) canvas.drawText(entry.getLabel(), x, y + paint.getTextSize(), paint);
            angle += sweep;
        }
        if (drawHole) {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(content.centerX(), content.centerY(), radius / 2f, paint);
        }
        if (legend.isEnabled()) drawLegend(canvas, legend, entries, set, content.bottom + legendHeight / 2f);
    }

    /** One row, centred: for each slice a circle in its colour and its label. */
    private void drawLegend(Canvas canvas, Legend legend, List<PieEntry> entries, PieDataSet set, float centerY) {
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(dpToPx(legend.getTextSize()));
        paint.setTypeface(legend.getTypeface());
        float form = dpToPx(legend.getFormSize());
        float formSpace = dpToPx(legend.getFormToTextSpace());
        float entrySpace = dpToPx(legend.getXEntrySpace());
        float width = -entrySpace;
        for (PieEntry entry : entries) width += form + formSpace + paint.measureText(entry.getLabel()) + entrySpace;
        float x = (getWidth() - width) / 2f + dpToPx(legend.getXOffset());
        for (int i = 0; i < entries.size(); i++) {
            paint.setColor(set.getColor(i));
            canvas.drawCircle(x + form / 2f, centerY, form / 2f, paint);
            x += form + formSpace;
            paint.setColor(legend.getTextColor());
            canvas.drawText(entries.get(i).getLabel(), x, centerY + paint.getTextSize() / 3f, paint);
            x += paint.measureText(entries.get(i).getLabel()) + entrySpace;
        }
    }
}
