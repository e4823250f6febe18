package com.solnevel.living.base.view.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zze;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.zzab;
import com.google.android.gms.maps.internal.zzh;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.solnevel.android.uikit.toolbar.Toolbar;
import com.solnevel.living.base.R;
import com.solnevel.testing.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Without Google Play services the map never gets ready (README): the test hands the screen a map
 * as Play services would, one that keeps what it is asked.
 */
public class LocationMapTest extends AppTest {

    private static final String EXTRA = "com.solnevel.living.base.view.map.ActivityLocationMap.EXTRA_";

    private final List<Object[]> calls = new ArrayList<>();

    /** A part of the map engine: answers with other parts, or with what it was given, wrapped. */
    private <T> T fake(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, method, args) -> {
            calls.add(new Object[]{method.getName(), args == null ? null : args[0], args});
            Class<?> result = method.getReturnType();
            if (method.getName().equals("hashCode")) {
                return System.identityHashCode(proxy);
            } else if (method.getName().equals("equals")) {
                return proxy == args[0];
            } else if (result == IObjectWrapper.class) {
                return ObjectWrapper.wrap(args);
            } else if (result.isInterface() && result.getName().startsWith("com.google")) {
                return fake(result);
            }
            return result == boolean.class ? false : result.isPrimitive() && result != void.class ? 0 : null;
        }));
    }

    /** The first argument of the last such call. */
    private Object asked(String name) {
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i)[0].equals(name)) {
                return calls.get(i)[1];
            }
        }
        return null;
    }

    private LatLng cameraTarget() {
        return (LatLng) ((Object[]) ObjectWrapper.unwrap((IObjectWrapper) asked("moveCamera")))[0];
    }

    @Test
    public void thePlaceGetsAMarkerAndInfoWindowAndLocateMeMovesToTheUser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CameraUpdateFactory.zza(fake(ICameraUpdateFactoryDelegate.class));
        BitmapDescriptorFactory.zza(fake(zze.class));
        ActivityLocationMap screen = Robolectric.buildActivity(ActivityLocationMap.class, new Intent(app, ActivityLocationMap.class)
                .putExtra(EXTRA + "NAME", "Tiong Bahru Market").putExtra(EXTRA + "ADDRESS", "30 Seng Poh Road")
                .putExtra(EXTRA + "LAT", 1.285).putExtra(EXTRA + "LNG", 103.8326)).setup().get();
        assertEquals("Tiong Bahru Market", ((Toolbar) screen.findViewById(R.id.toolbar)).getTitleTextView().getText().toString());

        screen.onMapReady(new GoogleMap(fake(IGoogleMapDelegate.class)));
        assertEquals(new LatLng(1.285, 103.8326), ((MarkerOptions) asked("addMarker")).getPosition());
        assertTrue(calls.stream().anyMatch(call -> call[0].equals("showInfoWindow")));
        assertEquals(new LatLng(1.285, 103.8326), cameraTarget());
        zzt marker = fake(zzt.class);
        View info = (View) ObjectWrapper.unwrap(((zzh) asked("setInfoWindowAdapter")).zzh(marker));
        assertEquals("Tiong Bahru Market", ((TextView) info.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("30 Seng Poh Road", ((TextView) info.findViewById(R.id.tv_address)).getText().toString());
        // the directions link needs Google Play services: without them nothing opens
        ((zzab) asked("setOnInfoWindowClickListener")).zze(marker);
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) screen.getSystemService(Application.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(1.3521);
        here.setLongitude(103.8198);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        screen.findViewById(R.id.btn_map_locate).performClick();
        assertEquals(new LatLng(1.3521, 103.8198), cameraTarget());
    }
}
