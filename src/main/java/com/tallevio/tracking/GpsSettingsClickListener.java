/*
 * Positive-button handler of the provider-needed dialog: it closes the dialog and opens the system
 * location source settings.
 */
package com.tallevio.tracking;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class GpsSettingsClickListener implements DialogInterface.OnClickListener {
    final BaseTrackingActivity owner;

    GpsSettingsClickListener(BaseTrackingActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.dismissGpsDialog();
        // Set after the dismiss, which leaves it unchanged, so that onResume rechecks the
        // providers when the user comes back.
        owner.userOpenedLocationSettings = true;
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        owner.startActivity(intent);
    }
}
