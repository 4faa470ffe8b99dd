// Stand-in for the Google Maps Android API's CircleOptions, because the Google Maps Android API cannot be had here.
package com.google.android.gms.maps.model;

/**
 * Colours and stroke width are accepted and not kept: the map draws nothing.
 */
public final class CircleOptions {

    LatLng center;
    double radius;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions fillColor(int color) {
        return this;
    }

    public CircleOptions strokeColor(int color) {
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        return this;
    }
}
