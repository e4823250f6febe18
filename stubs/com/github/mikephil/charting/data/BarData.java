/* Stand-in for MPAndroidChart 3.0 (not served by the registry): only the members the app calls. */
package com.github.mikephil.charting.data;

import java.util.Collections;

public class BarData extends ChartData {
    float barWidth = 0.85f;

    public BarData(BarDataSet set) {
        super(Collections.singletonList(set));
    }

    /** The width of a bar in x units. */
    public float getBarWidth() {
        return barWidth;
    }

    public void setBarWidth(float width) {
        barWidth = width;
    }
}
