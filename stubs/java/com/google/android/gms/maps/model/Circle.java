// Stand-in for the Google Maps Android API's Circle, because the Google Maps Android API cannot be had here.
package com.google.android.gms.maps.model;

/**
 * A circle on the map, made by GoogleMap.addCircle. It keeps its centre, radius in metres and
 * visibility.
 */
public final class Circle {

    private LatLng center;
    private double radius;
    private boolean visible = true;

    public Circle(CircleOptions options) {
        this.center = options.center;
        this.radius = options.radius;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public double getRadius() {
        return radius;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
