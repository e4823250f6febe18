/*
 * Stand-in for play-services-maps' SupportMapFragment on the support library: the only release
 * served (17.0.0) makes it an AndroidX fragment, which the app's support-library activities can't
 * host (its class is left out of the unpacked jar, see pom.xml), and its map needs
 * play-services-base, which is left out too. No map is drawn here, and getMapAsync never calls
 * back, as on a device without Google Play services.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        // no Google Play services: the map never becomes ready
    }
}
