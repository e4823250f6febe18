/* Stand-in for MPAndroidChart 3.0 (not served by the registry): only the members the app calls. */
package com.github.mikephil.charting.components;

/** A y axis; each data set is drawn against the left or the right one. */
public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT, RIGHT }

    boolean drawZeroLine;

    public void setDrawZeroLine(boolean enabled) {
        drawZeroLine = enabled;
    }
}
