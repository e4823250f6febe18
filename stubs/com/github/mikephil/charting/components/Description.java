/* Stand-in for MPAndroidChart 3.0 (not served by the registry): only the members the app calls. */
package com.github.mikephil.charting.components;

/** The chart's description text; the app switches it off. */
public class Description extends ComponentBase {
}
