/*
 * Base activity that binds to TrackingUserPlayService while resumed, when a subclass returns true
 * from requiresTracking, and guides the user through Play services connection errors and disabled
 * location providers. TrackingServiceConnection sets service and bound and then calls
 * bindTracking. A failed connection reaches onConnectionFailed and is shown on the UI thread by
 * showResolution. When a resolution finishes or its error dialog is cancelled, resetResolution
 * reconnects the client, or sets pendingReconnect so the next bind does it. Dialog and one-shot
 * state are saved in the instance bundle so they survive recreation.
 */
package com.tallevio.tracking;

import android.content.Intent;
import android.content.IntentSender;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.alertdialogpro.AlertDialogPro;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.tallevio.android.R;

public abstract class BaseTrackingActivity extends AppCompatActivity implements TrackingListener {

    /**
     * Request code passed to startResolutionForResult and matched again in onActivityResult.
     */
    private static final int REQUEST_RESOLVE_CONNECTION = 55225;
    TrackingUserPlayService service;
    /**
     * True from onServiceConnected until onServiceDisconnected or onPause; calls on service are
     * guarded by it.
     */
    boolean bound;
    /**
     * Set when resetResolution runs while unbound, so that the next bindTracking reconnects the
     * client instead of showing an old failure.
     */
    private boolean pendingReconnect;
    /**
     * Stops a second resolution activity from starting while one is already running;
     * resetResolution clears it.
     */
    private boolean resolvingError;
    private AlertDialogPro gpsDialog;
    /**
     * Set when the user goes to the system location settings; onResume then rechecks the providers
     * once.
     */
    boolean userOpenedLocationSettings;
    /**
     * Becomes true only when a one-shot request actually goes out, so later connections don't
     * request another; saved across recreation.
     */
    private boolean oneShotRequested;

    private final TrackingServiceConnection serviceConnection = new TrackingServiceConnection(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // A dialog that was showing at save time is rebuilt. showGpsDialog resets
            // userOpenedLocationSettings, so that flag is restored only in the other branch.
            if (savedInstanceState.getBoolean("showingGPSdialog", false)) {
                showGpsDialog();
            } else {
                userOpenedLocationSettings = savedInstanceState.getBoolean("userOpenedLocationSetting", false);
            }

            oneShotRequested = savedInstanceState.getBoolean("oneShotRequested", false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissing here keeps the dialog's window from outliving the activity.
        dismissGpsDialog();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("showingGPSdialog", gpsDialog != null && gpsDialog.isShowing());
        outState.putBoolean("userOpenedLocationSetting", userOpenedLocationSettings);
        outState.putBoolean("oneShotRequested", oneShotRequested);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_RESOLVE_CONNECTION:
                // Any result, whether success or cancel, clears the resolving flag and retries the
                // connection.
                resetResolution();
                break;
        }
    }

    /**
     * Subclasses override this to return true when they need the tracking service bound while
     * visible.
     */
    protected boolean requiresTracking() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (requiresTracking()) {
            // BIND_AUTO_CREATE creates the service if needed, and the service's onCreate starts a
            // Play services connection.
            bindService(TrackingUserPlayService.getServiceIntent(this), serviceConnection, BIND_AUTO_CREATE);
        }

        // Back from the location settings screen: if a provider is now on, tracking is switched
        // back on, and TrackingSettings broadcasts the change and starts the service.
        if(userOpenedLocationSettings) {
            userOpenedLocationSettings = false;
            if(this.checkLocationEnabled(false)) {
                TrackingSettings.getInstance(this).setEnabled(true);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (requiresTracking()) {
            // The listener is detached before unbinding so the service stops calling into a paused
            // activity.
            if(bound) {
                service.setListener(null);
            }
            unbindService(serviceConnection);
            bound = false;
        }
    }

    void bindTracking() {
        service.setListener(this);

        // A resolution finished while unbound, so the client reconnects now and the old failure is
        // not shown.
        if(pendingReconnect) {
            pendingReconnect = false;
            service.connectClient();
        }
        else {
            // A failure stored by the service while no listener was attached is shown now.
            ConnectionResult connectionResult = service.getConnectionResult();
            if (connectionResult != null) {
                showResolution(connectionResult);
            }
        }
    }

    /**
     * Optionally hook into this event
     */
    void onServiceDisconnected() {

    }

    @Override
    public void onTrackingConnected() {
        // Asks for a single fix the first time the service connects while bound.
        if(!oneShotRequested && bound) {
            oneShotRequested = service.requestOneShotIfConnected();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // May be called off the UI thread

        runOnUiThread(new ConnectionFailedRunnable(this, connectionResult));

    }

    void showResolution(ConnectionResult connectionResult) {
        // Errors without a resolution get the Play services error dialog, and cancelling it goes
        // through resetResolution.
        if (!connectionResult.hasResolution()) {
            // Show dialog using GooglePlayServicesUtil.getErrorDialog()
            GooglePlayServicesUtil
                    .getErrorDialog(connectionResult.getErrorCode(), this, 0,
                            new ErrorDialogCancelListener(this)).show();
        } else if (!resolvingError) {
            // Set before the resolution activity starts, so a failure that arrives in the meantime
            // is ignored.
            resolvingError = true;
            try {
                connectionResult.startResolutionForResult(this, REQUEST_RESOLVE_CONNECTION);
            }
            catch (IntentSender.SendIntentException e) {
                Log.e("SAPPTracking", "Exception while starting resolution activity", e);
                // The resolution could not be started, so the connection is retried at once.
                resetResolution();
            }
        }
    }

    void resetResolution() {
        resolvingError = false;
        if(bound) {
            service.connectClient();
        }
        else {
            pendingReconnect = true;
        }
    }

    /**
     * Check if a location provider (GPS or network) is enabled. If none is,
     * tracking is disabled and, if {@code showDialog} is set, a dialog is shown.
     */
    protected boolean checkLocationEnabled(boolean showDialog) {
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);

        boolean gpsEnabled = false;
        boolean networkEnabled = false;

        try {
            // A failure is treated as disabled
            gpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        catch (Exception ex) {}

        try {
            // A failure is treated as disabled
            networkEnabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
        catch (Exception ex) {}

        boolean enabled = true;

        // With neither provider on, tracking is switched off in settings, which stops the service
        // if it was enabled, and false is returned.
        if(!gpsEnabled && !networkEnabled) {
            enabled = false;
            TrackingSettings.getInstance(this).setEnabled(false);
            if(showDialog) {
                showGpsDialog();
            }
        }

        return enabled;
    }

    private void showGpsDialog() {
        dismissGpsDialog();
        // Cleared so that a flag left from an earlier trip to settings doesn't set off onResume's
        // recheck.
        userOpenedLocationSettings = false;
        gpsDialog = new AlertDialogPro.Builder(this)
                .setTitle(R.string.dialogGPSNetworkNeeded_title)
                .setMessage(R.string.dialogGPSNetworkNeeded_message)
                .setPositiveButton(R.string.dialogGPSNetworkNeeded_actionOpenLocationSetting, new GpsSettingsClickListener(this))
                .create();
        gpsDialog.show();
    }
    
    /**
     * Does nothing when there is no dialog; nulling the field makes onSaveInstanceState report no
     * dialog.
     */
    void dismissGpsDialog() {
        if(gpsDialog != null) {
            gpsDialog.dismiss();
            gpsDialog = null;
        }
    }
}
