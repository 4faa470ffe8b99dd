// Stand-in for the Google Maps Android API's BitmapDescriptorFactory, because the Google Maps Android API cannot be had here.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }
}
