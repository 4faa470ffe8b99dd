// Stand-in for the Google Maps Android API's MarkerOptions, because the Google Maps Android API cannot be had here.
package com.google.android.gms.maps.model;

/**
 * The icon is accepted and not kept: the map draws nothing.
 */
public final class MarkerOptions {

    LatLng position;
    String title;
    String snippet;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }
}
