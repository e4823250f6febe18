/* Stand-in for MPAndroidChart 3.0 (not served by the registry): only the members the app calls. */
package com.github.mikephil.charting.components;

/** The x axis, along the bottom; spaceMin/spaceMax widen its range by that many x units. */
public class XAxis extends AxisBase {
    public enum XAxisPosition { BOTTOM }

    float spaceMin;
    float spaceMax;

    public float getSpaceMin() {
        return spaceMin;
    }

    public float getSpaceMax() {
        return spaceMax;
    }

    public void setPosition(XAxisPosition position) {
        // the axis is drawn along the bottom, the only position the app asks for
    }

    public void setSpaceMin(float space) {
        spaceMin = space;
    }

    public void setSpaceMax(float space) {
        spaceMax = space;
    }
}
