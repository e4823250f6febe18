/*
 * Stand-in for play-services-maps' SupportMapFragment on the support library: the only release
 * served (17.0.0) makes it an AndroidX fragment, which the app's support-library activities can't
 * host (its class is left out of the unpacked jar, see pom.xml), and its map needs
 * play-services-base, which is left out too. No map is drawn: getMapAsync calls back on the main
 * thread with a GoogleMap stand-in that shows its markers and info window in this fragment's view.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (map == null) {
                map = new GoogleMap((ViewGroup) getView());
            }
            callback.onMapReady(map);
        });
    }
}
