package com.tallevio;

import android.Manifest;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as a device starts it: the device grants the manifest's install-time permissions before
 * the app runs, which Robolectric leaves to the test. Parse needs ACCESS_NETWORK_STATE for its
 * saveEventually queue.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        super.onCreate();
    }
}
