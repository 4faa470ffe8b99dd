package com.tallevio.user;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Dialog button that hands the capture intent and its output URI to the listener.
 */
final class TakePhotoClickListener implements View.OnClickListener {

    final Uri imageUri;
    final Intent captureIntent;
    final PickerResultListener listener;

    TakePhotoClickListener(PickerResultListener listener,
            Intent captureIntent, Uri imageUri) {
        this.listener = listener;
        this.captureIntent = captureIntent;
        this.imageUri = imageUri;
    }

    @Override
    public void onClick(View v) {
        this.listener.onIntentResultWithUri(this.captureIntent, this.imageUri);
    }
}
