package com.tallevio;

import android.Manifest;
import android.content.ComponentName;

import com.tallevio.tracking.TrackingUserPlayService;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as a device starts it: the device grants the manifest's install-time permissions before
 * the app runs, which Robolectric leaves to the test. Parse needs ACCESS_NETWORK_STATE for its
 * saveEventually queue. Binding a service hands back the service's own binder, as the system does
 * for a service in the app's process (Robolectric hands back none).
 */
public class TestApp extends App {

    /** The app's one tracking service: the one activities bind to and started commands reach. */
    public TrackingUserPlayService trackingService;

    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        super.onCreate();
        trackingService = Robolectric.buildService(TrackingUserPlayService.class).create().get();
        shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName(this, TrackingUserPlayService.class), trackingService.onBind(null));
    }
}
