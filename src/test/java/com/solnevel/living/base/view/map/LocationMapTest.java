/*
 * Checks the location map screen end to end. It is started with a place's name, address and
 * coordinates as extras, and the test waits for the map and checks where the camera sits. It taps
 * the marker and its info window, then grants location permission, sets a last known GPS fix and
 * presses locate-me. The test reaches the marker and info window as child views of the MapView.
 */
package com.solnevel.living.base.view.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.solnevel.android.uikit.toolbar.Toolbar;
import com.solnevel.living.base.R;
import com.solnevel.testing.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The map stand-in (README) shows the markers and info window in the map's view. */
public class LocationMapTest extends AppTest {

    /**
     * Prefix of the intent extra keys, to which NAME, ADDRESS, LAT and LNG are appended, so it
     * must match the keys the activity reads.
     */
    private static final String EXTRA = "com.solnevel.living.base.view.map.ActivityLocationMap.EXTRA_";

    @Test
    public void thePlaceGetsAMarkerAndInfoWindowAndLocateMeMovesToTheUser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityLocationMap screen = Robolectric.buildActivity(ActivityLocationMap.class, new Intent(app, ActivityLocationMap.class)
                .putExtra(EXTRA + "NAME", "Tiong Bahru Market").putExtra(EXTRA + "ADDRESS", "30 Seng Poh Road")
                .putExtra(EXTRA + "LAT", 1.285).putExtra(EXTRA + "LNG", 103.8326)).setup().get();
        assertEquals("Tiong Bahru Market", ((Toolbar) screen.findViewById(R.id.toolbar)).getTitleTextView().getText().toString());

        MapView mapView = screen.findViewById(R.id.mapView);
        GoogleMap[] map = new GoogleMap[1];
        // getMapAsync returns the map through a callback, so a one-element array carries it out of
        // the lambda and waitFor polls until it is set.
        mapView.getMapAsync(ready -> map[0] = ready);
        waitFor(() -> map[0] != null);
        assertEquals(new LatLng(1.285, 103.8326), map[0].getCameraPosition().target);
        // The camera must start exactly on the extras' point, 1.285 and 103.8326, at zoom 16, and
        // the delta of 0 demands an exact float match.
        assertEquals(16, map[0].getCameraPosition().zoom, 0);
        // The first child of the map view is taken as the place's marker.
        View marker = mapView.getChildAt(0);
        assertEquals(View.VISIBLE, marker.getVisibility());
        marker.performClick();
        // After the marker click, the info window is the last child added, so it is read from the
        // end of the child list.
        View info = mapView.getChildAt(mapView.getChildCount() - 1);
        assertEquals("Tiong Bahru Market", ((TextView) info.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("30 Seng Poh Road", ((TextView) info.findViewById(R.id.tv_address)).getText().toString());
        // the directions link needs Google Play services: without them nothing opens
        info.performClick();
        assertNull(shadowOf(app).getNextStartedActivity());

        // Locate-me uses the last known location, so the permission, an enabled GPS provider and a
        // fix must all be set before the click. The camera should then move from 1.285, 103.8326
        // to 1.3521, 103.8198.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) screen.getSystemService(Application.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(1.3521);
        here.setLongitude(103.8198);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        screen.findViewById(R.id.btn_map_locate).performClick();
        assertEquals(new LatLng(1.3521, 103.8198), map[0].getCameraPosition().target);
    }
}
