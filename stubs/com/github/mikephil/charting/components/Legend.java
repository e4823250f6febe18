/* Stand-in for MPAndroidChart 3.0 (not served by the registry): only the members the app calls. */
package com.github.mikephil.charting.components;

/** The legend: a form in each entry's colour followed by its label, in one row. */
public class Legend extends ComponentBase {
    public enum LegendVerticalAlignment { BOTTOM }

    public enum LegendHorizontalAlignment { CENTER }

    public enum LegendOrientation { HORIZONTAL }

    public enum LegendForm { CIRCLE }

    float formSize = 8f;
    float formToTextSpace = 5f;
    float xEntrySpace = 6f;
    float yEntrySpace;
    boolean drawInside;

    public float getFormSize() {
        return formSize;
    }

    public float getFormToTextSpace() {
        return formToTextSpace;
    }

    public float getXEntrySpace() {
        return xEntrySpace;
    }

    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
        // the legend is drawn in a row under the chart, the only layout the app asks for
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
        // centred, as above
    }

    public void setOrientation(LegendOrientation orientation) {
        // one row, as above
    }

    public void setForm(LegendForm form) {
        // circles, as above
    }

    public void setDrawInside(boolean inside) {
        drawInside = inside;
    }

    public void setFormSize(float size) {
        formSize = size;
    }

    public void setFormToTextSpace(float space) {
        formToTextSpace = space;
    }

    public void setXEntrySpace(float space) {
        xEntrySpace = space;
    }

    public void setYEntrySpace(float space) {
        yEntrySpace = space;
    }
}
