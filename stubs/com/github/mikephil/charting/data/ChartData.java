/* Stand-in for MPAndroidChart 3.0 (not served by the registry): only the members the app calls. */
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.Typeface;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.PercentFormatter;

import java.util.ArrayList;
import java.util.List;

/** The data sets of a chart, and how their values are written. */
public class ChartData {
    final List<DataSet<?>> sets = new ArrayList<>();
    PercentFormatter formatter;
    float valueTextSize = 10f;
    int valueTextColor = Color.BLACK;
    Typeface valueTypeface;

    ChartData(List<?> sets) {
        for (Object set : sets) {
            this.sets.add((DataSet<?>) set);
        }
    }

    public List<DataSet<?>> getDataSets() {
        return sets;
    }

    /** The smallest and largest x, or null without entries. */
    public float[] getXRange() {
        float[] range = null;
        for (DataSet<?> set : sets) {
            for (Entry e : set.entries) {
                range = range == null ? new float[]{e.getX(), e.getX()}
                        : new float[]{Math.min(range[0], e.getX()), Math.max(range[1], e.getX())};
            }
        }
        return range;
    }

    /** The largest y of the sets drawn against the given axis, or null without entries. */
    public Float getYMax(YAxis.AxisDependency axis) {
        Float max = null;
        for (DataSet<?> set : sets) {
            if (set.axisDependency != axis) continue;
            for (Entry e : set.entries) {
                max = max == null ? e.getY() : Math.max(max, e.getY());
            }
        }
        return max;
    }

    public PercentFormatter getValueFormatter() {
        return formatter;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    public Typeface getValueTypeface() {
        return valueTypeface;
    }

    public void setDrawValues(boolean enabled) {
        for (DataSet<?> set : sets) {
            set.drawValues = enabled;
        }
    }

    public void setHighlightEnabled(boolean enabled) {
        for (DataSet<?> set : sets) {
            set.highlightEnabled = enabled;
        }
    }

    public void setValueFormatter(PercentFormatter formatter) {
        this.formatter = formatter;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public void setValueTypeface(Typeface typeface) {
        valueTypeface = typeface;
    }
}
