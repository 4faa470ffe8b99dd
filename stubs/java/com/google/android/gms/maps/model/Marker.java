// Stand-in for the Google Maps Android API's Marker, because the Google Maps Android API cannot be had here.
package com.google.android.gms.maps.model;

/**
 * A marker on the map, made by GoogleMap.addMarker. It keeps its position, title, snippet and
 * whether its info window was asked to show.
 */
public final class Marker {

    private LatLng position;
    private final String title;
    private String snippet;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options) {
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public String getSnippet() {
        return snippet;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
