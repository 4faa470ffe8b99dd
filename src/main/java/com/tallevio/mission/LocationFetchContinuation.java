/*
 * Handles the result of an asynchronous recipient-location request made for MissionActivity. On
 * success it builds an android Location from the result map's location, accuracy and timestamp
 * entries, stores it as the activity's targetLocation and posts ShowTargetLocationRunnable to the
 * UI thread. On a Parse script error it matches the error message text to decide whether to post
 * AbortMissionRunnable or ExpiredRunnable. Any other error is only logged. Both the success and
 * the error branch then clear the activity's recipientLocationCall.
 */
package com.tallevio.mission;

import android.location.Location;
import android.util.Log;

import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.tallevio.MapValues;

import java.util.Date;
import java.util.Map;

class LocationFetchContinuation implements bolts.Continuation<Map<String, Object>, Void> {

    final MissionActivity activity;

    LocationFetchContinuation(MissionActivity activity) {
        this.activity = activity;
    }

    @Override
    public Void then(bolts.Task<Map<String, Object>> task) throws Exception {
        return onLocationFetched(task);
    }

    //region Target position update
    public Void onLocationFetched(bolts.Task<Map<String, Object>> task) {
        if (task.getError() == null) {
            // Position obtained
            Map<String, Object> result = task.getResult();
            ParseGeoPoint position = (ParseGeoPoint) result.get("location");
            // -1 marks a missing accuracy entry, so the check below can leave the Location without
            // an accuracy instead of storing a negative one.
            float precision = MapValues.getFloat(result, "accuracy", -1.0F);
            // Without a timestamp entry the fix is stamped with the current device time.
            long timestamp = MapValues.getLong(result, "timestamp", new Date().getTime());
            Location locationObj = new Location("parse");
            locationObj.setLatitude(position.getLatitude());
            locationObj.setLongitude(position.getLongitude());
            if (precision >= 0) {
                locationObj.setAccuracy(precision);
            }
            locationObj.setTime(timestamp);
            // The target is stored before the runnable is posted because
            // ShowTargetLocationRunnable reads activity.targetLocation when it runs.
            activity.targetLocation = locationObj;
            activity.runOnUiThread(new ShowTargetLocationRunnable(this));
        } else {

            // Error obtaining position
            boolean handled = false;
            if (task.getError() instanceof ParseException) {
                ParseException exception = (ParseException) task.getError();
                // Only SCRIPT_ERROR is inspected. Every other Parse code, and every non-Parse
                // error, falls through with handled still false and is only logged below.
                switch (exception.getCode()) {
                    case ParseException.SCRIPT_ERROR: {
                        // The server message text picks the outcome, compared case-insensitively.
                        // For example, "Recipient is DND" still sets isDnd.
                        boolean isDnd = "recipient is dnd".equalsIgnoreCase(exception.getMessage());
                        boolean isStatusChange = "current status do not allow obtaining the location".equalsIgnoreCase(exception.getMessage());
                        boolean isMessengerChange = "only the messenger can obtain the recipient location".equalsIgnoreCase(exception.getMessage());
                        boolean isExpire = "expired".equalsIgnoreCase(exception.getMessage());

                        // A DND, status or messenger mismatch aborts the mission, while "expired"
                        // takes the separate expire path. The UI work is posted through
                        // runOnUiThread because this continuation may run on a background thread.
                        if (isDnd || isStatusChange || isMessengerChange) {
                            // Info is outdated, notify user back
                            handled = true;
                            activity.runOnUiThread(new AbortMissionRunnable(this));
                            Log.d("SAPPMission", String.format("Detected %s while obtaining target position",
                                    isDnd ? "DND" : isStatusChange ? "STATUS CHANGE" : "MESSENGER CHANGE"));
                        } else if (isExpire) {
                            // Info is outdated, notify user back
                            handled = true;
                            activity.runOnUiThread(new ExpiredRunnable(this));
                            Log.d("SAPPMission", "Detected EXPIRE while obtaining target position");
                        }
                        break;
                    }
                }
            }

            if (!handled) {
                // Log error obtaining the recipient position
                Log.e("SAPPMission", "Failed to obtain recipient position", task.getError());
            }
        }
        // Reached by both the success branch and the error branch, so the activity no longer holds
        // this finished call.
        activity.recipientLocationCall = null;
        return null;
    }
    //endregion

}
