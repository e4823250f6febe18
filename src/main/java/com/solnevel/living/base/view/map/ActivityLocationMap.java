/*
 * Shows one named place on a Google map, with a marker and a custom info window, using values read
 * from intent extras. onCreate reads the extras, tracks the screen when an analytics label is
 * given, and requests the map asynchronously. onMapReady then installs the info-window adapter and
 * click handler and adds the marker. The activity forwards lifecycle calls to the MapView. The
 * locate button moves the camera to the device's last known location, asking for fine-location
 * permission first when it is not granted.
 */
package com.solnevel.living.base.view.map;

import android.Manifest;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.solnevel.android.uikit.toolbar.Toolbar;
import com.solnevel.living.base.R;
import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.living.base.utils.DeepLinkNavigator;
import com.solnevel.living.base.utils.LocationHelper;
import com.solnevel.living.base.view.BaseActivity;
import com.tbruyelle.rxpermissions.RxPermissions;
import rx.functions.Action1;

public class ActivityLocationMap extends BaseActivity implements OnMapReadyCallback {

    private Toolbar toolbar;

    private MapView mapView;
    private ImageButton locateButton;
    private BitmapDescriptor markerIcon;
    private GoogleMap map;

    private Location currentLocation;

    /**
     * Inflated once in onCreate and returned for each info window, with infoHolder refilling its
     * text each time.
     */
    private View infoView;
    private InfoWindowHolder infoHolder;
    private String name;
    private String address;
    /**
     * Left at 0.0 when the extras are absent, which puts the marker at latitude 0, longitude 0.
     */
    private double lat;
    private double lng;
    private String screenGaLabel;
    private String clickGaLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nb_activity_location_map);

        // Must run before the analytics call and setTitle, because both read the fields it fills.
        readIntent();

        if (!TextUtils.isEmpty(screenGaLabel)) {
            AnalyticsTracker.trackScreen(screenGaLabel);
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mapView = (MapView) findViewById(R.id.mapView);
        locateButton = (ImageButton) findViewById(R.id.btn_map_locate);

        // The hosting activity has to call MapView.onCreate before using the view; passing null
        // restores no earlier map state.
        mapView.onCreate(null);
        mapView.getMapAsync(this);

        toolbar.setTitle(name);

        infoView = LayoutInflater.from(this).inflate(R.layout.nb_layout_location_info_popup_window, null);
        infoHolder = new InfoWindowHolder(infoView);

        locateButton.setOnClickListener(v -> moveToCurrentLocation());
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;

        map.getUiSettings().setAllGesturesEnabled(true);
        // A null listener leaves the map's default handling of marker taps in place.
        map.setOnMarkerClickListener(null);
        map.setInfoWindowAdapter(infoWindowAdapter);
        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {

                if (!TextUtils.isEmpty(clickGaLabel)) {
                    AnalyticsTracker.trackClick(clickGaLabel);
                }

                DeepLinkNavigator.openDirections(ActivityLocationMap.this, null, null, null, lat, lng, name);
            }
        });
        addMarker();
    }

    /**
     * Because getInfoWindow returns a view, that view replaces the whole window and
     * getInfoContents is not used. The window shows this activity's name and address whatever
     * marker is passed.
     */
    private GoogleMap.InfoWindowAdapter infoWindowAdapter = new GoogleMap.InfoWindowAdapter() {
        @Override
        public View getInfoWindow(Marker marker) {
            infoHolder.bind(name, address);
            return infoView;
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    };

    private void readIntent() {
        name = getIntent().getStringExtra("com.solnevel.living.base.view.map.ActivityLocationMap.EXTRA_NAME");
        address = getIntent().getStringExtra("com.solnevel.living.base.view.map.ActivityLocationMap.EXTRA_ADDRESS");
        lat = getIntent().getDoubleExtra("com.solnevel.living.base.view.map.ActivityLocationMap.EXTRA_LAT", 0.0);
        lng = getIntent().getDoubleExtra("com.solnevel.living.base.view.map.ActivityLocationMap.EXTRA_LNG", 0.0);

        screenGaLabel = getIntent().getStringExtra("com.solnevel.living.base.view.map.ActivityLocationMap.EXTRA_SCREEN_GA");
        clickGaLabel = getIntent().getStringExtra("com.solnevel.living.base.view.map.ActivityLocationMap.EXTRA_CLICK_GA");
    }

    /**
     * Anchor (0.5, 0.5) centres the icon on the point rather than at its bottom middle.
     * showInfoWindow opens the window right away, and the camera then moves to the point at zoom
     * level 16.
     */
    private void addMarker() {
        markerIcon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.nb_ic_location_map_marker));
        LatLng latLng = new LatLng(lat, lng);
        map.addMarker(new MarkerOptions()
                .icon(markerIcon).position(latLng).anchor(0.5f, 0.5f)
        ).showInfoWindow();

        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
    }

    /**
     * With permission already granted, the camera moves at once; a null last location leaves the
     * camera where it is.
     */
    private void moveToCurrentLocation() {
        if (new RxPermissions(this).isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            currentLocation = LocationHelper.getLastLocation(ActivityLocationMap.this);
            if (currentLocation != null) {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()), 16));
            }
        } else {
            // ask for the location permission and move the camera once it is granted
            new RxPermissions(this).request(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}).subscribe(new Action1() {
                @Override
                public void call(Object o) {
                    onPermissionResult((Boolean) o);
                }

                public void onPermissionResult(Boolean granted) {
                    if (granted) {
                        currentLocation = LocationHelper.getLastLocation(ActivityLocationMap.this);
                        if (currentLocation != null) {
                            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()), 16));
                        }
                    }
                }
            });
        }
    }

    /**
     * MapView needs these activity lifecycle calls forwarded to it to manage its map; onResume,
     * onPause, onDestroy and onLowMemory each pass their event along.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * Looks up the two text views once, so bind only has to set their text each time the info
     * window is drawn.
     */
    class InfoWindowHolder {
        public TextView nameView;
        public TextView addressView;

        public InfoWindowHolder(View v) {
            nameView = (TextView) v.findViewById(R.id.tv_name);
            addressView = (TextView) v.findViewById(R.id.tv_address);
        }

        public void bind(final String name, final String address) {
            nameView.setText(name);
            addressView.setText(address);
        }
    }
}
