// Stand-in for the Google Maps Android API's BitmapDescriptor, because the Google Maps Android API cannot be had here.
package com.google.android.gms.maps.model;

/**
 * An image for a marker. The map draws nothing, so it holds nothing.
 */
public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
