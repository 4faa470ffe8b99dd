// Stand-in for Google Play services' FusedLocationProviderApi, because Google Play services cannot be had here.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

/**
 * A fused provider built on the framework LocationManager. A request registers with the device's
 * GPS and network providers and sends each of their fixes to the request's PendingIntent, under
 * KEY_LOCATION_CHANGED. As with the real provider, requests outlive the client that made them,
 * a request for an equal PendingIntent replaces the earlier one, and a PendingIntent that has
 * been cancelled ends its request.
 */
public final class FusedLocationProviderApi {

    public static final String KEY_LOCATION_CHANGED = "com.google.android.location.LOCATION";

    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

    // A list, not a hash map: equal PendingIntents need not have equal hash codes.
    private final List<Registration> registrations = new ArrayList<>();

    FusedLocationProviderApi() {
    }

    public Location getLastLocation(GoogleApiClient client) {
        LocationManager locationManager = getLocationManager(client.getContext());
        Location newest = null;
        for (String provider : PROVIDERS) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
            PendingIntent callbackIntent) {
        Registration earlier = find(callbackIntent);
        if (earlier != null) {
            earlier.stop();
        }
        Context context = client.getContext().getApplicationContext();
        Registration registration = new Registration(context, callbackIntent, request.getNumUpdates());
        registrations.add(registration);
        registration.start();
    }

    public synchronized void removeLocationUpdates(GoogleApiClient client, PendingIntent callbackIntent) {
        Registration registration = find(callbackIntent);
        if (registration != null) {
            registration.stop();
        }
    }

    private Registration find(PendingIntent callbackIntent) {
        for (Registration registration : registrations) {
            if (registration.callbackIntent.equals(callbackIntent)) {
                return registration;
            }
        }
        return null;
    }

    private static LocationManager getLocationManager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * One request: a listener per provider, all feeding the same PendingIntent and update count.
     */
    private final class Registration {
        final Context context;
        final PendingIntent callbackIntent;
        final int numUpdates;
        final List<LocationListener> listeners = new ArrayList<>();
        int sentUpdates;

        Registration(Context context, PendingIntent callbackIntent, int numUpdates) {
            this.context = context;
            this.callbackIntent = callbackIntent;
            this.numUpdates = numUpdates;
        }

        void start() {
            LocationManager locationManager = getLocationManager(context);
            List<String> deviceProviders = locationManager.getAllProviders();
            for (String provider : PROVIDERS) {
                // A provider that is switched off now still delivers once it is switched on.
                if (deviceProviders.contains(provider)) {
                    LocationListener listener = new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            deliver(location);
                        }
                    };
                    listeners.add(listener);
                    locationManager.requestLocationUpdates(provider, 0L, 0f, listener,
                            Looper.getMainLooper());
                }
            }
        }

        void stop() {
            synchronized (FusedLocationProviderApi.this) {
                LocationManager locationManager = getLocationManager(context);
                for (LocationListener listener : listeners) {
                    locationManager.removeUpdates(listener);
                }
                listeners.clear();
                registrations.remove(this);
            }
        }

        void deliver(Location location) {
            synchronized (FusedLocationProviderApi.this) {
                if (!registrations.contains(this)) {
                    return;
                }
                Intent fillIn = new Intent();
                fillIn.putExtra(KEY_LOCATION_CHANGED, location);
                try {
                    callbackIntent.send(context, 0, fillIn);
                } catch (PendingIntent.CanceledException e) {
                    stop();
                    return;
                }
                sentUpdates++;
                if (sentUpdates >= numUpdates) {
                    stop();
                }
            }
        }
    }
}
