/*
 * Stand-in for play-services-maps' Marker, which lives in Google Play services' map: keeps its
 * options (position, icon, anchor) and shows its icon in the map's view while it is visible (its
 * class is left out of the unpacked jar, see pom.xml).
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import java.util.function.Consumer;

public final class Marker {

    private final MarkerOptions options;
    private final ImageView icon;
    private final Consumer<Marker> infoWindow;

    public Marker(MarkerOptions options, ImageView icon, Consumer<Marker> infoWindow) {
        this.options = options;
        this.icon = icon;
        this.infoWindow = infoWindow;
        Object image = options.getIcon().image;
        if (image instanceof Bitmap) {
            icon.setImageBitmap((Bitmap) image);
        } else {
            icon.setImageResource((Integer) image);
        }
        setVisible(options.isVisible());
    }

    public void showInfoWindow() {
        infoWindow.accept(this);
    }

    public void setVisible(boolean visible) {
        icon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
