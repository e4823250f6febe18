/*
 * Returns a best-effort last known location without waiting for a fix. It checks location
 * permissions first, requesting them when the context is an activity. It then takes the first
 * non-null cached location from the GPS, network and passive providers, in that order. When the
 * network provider has nothing cached, it registers a one-shot network listener on the main
 * looper, and the shared flag keeps at most one such listener registered at a time.
 */
package com.solnevel.living.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;

import java.util.concurrent.atomic.AtomicBoolean;

public final class LocationHelper {

    // True while a network update listener is registered and has not yet received an update.
    private static final AtomicBoolean sUpdatesPending = new AtomicBoolean(false);

    public static Location getLastLocation(Context context) {

        if (context == null) {
            return null;
        }

        Location location = null;

        // Either fine or coarse permission is enough to go on; the method returns null only when
        // both are missing.
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // request the permissions when called from an activity
            if (context instanceof Activity) {
                // The request is asynchronous, and its result goes to the activity's
                // onRequestPermissionsResult with this request code, so this call still returns
                // null.
                ActivityCompat.requestPermissions((Activity) context,
                        new String[]{
                                android.Manifest.permission.ACCESS_FINE_LOCATION,
                                android.Manifest.permission.ACCESS_COARSE_LOCATION},
                        1345);
            }
            return null;
        }

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        if (locationManager != null) {

            boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            boolean network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // With both GPS and network off, the passive provider is not tried either.
            if (!gps_enabled && !network_enabled) {
                return null;
            }

            LocationListener mlocListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location newLocation) {
                    // The first update unregisters the listener and clears the flag so that a
                    // later call can register again; the new location is not returned to any
                    // caller.
                    locationManager.removeUpdates(this);
                    sUpdatesPending.set(false);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {

                }

                @Override
                public void onProviderEnabled(String provider) {

                }

                @Override
                public void onProviderDisabled(String provider) {

                }
            };

            if (gps_enabled) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }

            if (network_enabled && location == null) {

                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                // compareAndSet checks and sets the flag in one step, so two calls cannot both
                // register a listener.
                if (location == null && sUpdatesPending.compareAndSet(false, true)) {
                    // Requests updates at least 1000 ms apart with no minimum distance.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, mlocListener, Looper.getMainLooper());
                }
            }

            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            }
        }
        return location;
    }

}
