/* Stand-in for MPAndroidChart 3.0 (not served by the registry): only the members the app calls. */
package com.github.mikephil.charting.data;

import java.util.Collections;

/** Bar and line data drawn in one chart, on shared axes. */
public class CombinedData extends ChartData {
    private BarData barData;
    private LineData lineData;

    public CombinedData() {
        super(Collections.emptyList());
    }

    public BarData getBarData() {
        return barData;
    }

    public LineData getLineData() {
        return lineData;
    }

    public void setData(BarData data) {
        barData = data;
        sets.addAll(data.sets);
    }

    public void setData(LineData data) {
        lineData = data;
        sets.addAll(data.sets);
    }
}
