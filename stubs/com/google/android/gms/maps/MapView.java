/*
 * Stand-in for play-services-maps' MapView: the served one (17.0.0) runs on play-services-base,
 * which is left out (its class is left out of the unpacked jar, see pom.xml). No map is drawn
 * here, and getMapAsync never calls back, as on a device without Google Play services.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        // no Google Play services: the map never becomes ready
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }
}
