/* Stand-in for MPAndroidChart 3.0 (not served by the registry): only the members the app calls. */
package com.github.mikephil.charting.components;

import android.graphics.Color;

/** An axis: its line, its grid lines (labelCount of them, evenly spaced) and its minimum. */
public abstract class AxisBase extends ComponentBase {
    boolean drawGridLines = true;
    boolean drawAxisLine = true;
    boolean drawLabels = true;
    int labelCount = 6;
    Float axisMinimum;
    float gridLineWidth = 1f;
    int gridColor = Color.GRAY;
    float axisLineWidth = 1f;
    int axisLineColor = Color.GRAY;

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public Float getAxisMinimum() {
        return axisMinimum;
    }

    public float getGridLineWidth() {
        return gridLineWidth;
    }

    public int getGridColor() {
        return gridColor;
    }

    public float getAxisLineWidth() {
        return axisLineWidth;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    /**
     * force is ignored and count is not clamped, where the library keeps it within 2 to 25 and
     * spaces labels exactly only when force is set.
     */
    public void setLabelCount(int count, boolean force) {
        labelCount = count;
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public void setGridLineWidth(float width) {
        gridLineWidth = width;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public void setAxisLineWidth(float width) {
        axisLineWidth = width;
    }

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }
}
