/* Stand-in for MPAndroidChart 3.0 (not served by the registry): only the members the app calls. */
package com.github.mikephil.charting.interfaces.datasets;

/** A data set drawn as a line. */
public interface ILineDataSet {
}
