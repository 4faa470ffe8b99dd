/*
 * Facebook dialog callback for the compose activity that only logs failures under the compose log
 * tag; completion is ignored, and neither method uses the held activity.
 */
package com.tallevio.message;

import android.os.Bundle;
import android.util.Log;

import com.facebook.widget.FacebookDialog.Callback;
import com.facebook.widget.FacebookDialog.PendingCall;

class FacebookDialogLogger implements Callback {
    final ComposeMessageActivity activity;

    FacebookDialogLogger(ComposeMessageActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onError(PendingCall pendingCall, Exception error, Bundle data) {
        Log.e("SAPPComposeMsg", String.format("Facebook Error: %s", error.toString()));
    }

    @Override
    public void onComplete(PendingCall pendingCall, Bundle data) {
    }
}
