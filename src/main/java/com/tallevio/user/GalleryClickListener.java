/*
 * On click, hands the gallery pick Intent stored at construction to the listener's onIntentResult,
 * so every click passes that same instance.
 */
package com.tallevio.user;

import android.content.Intent;
import android.view.View;

final class GalleryClickListener implements View.OnClickListener {

    final PickerResultListener listener;
    final Intent pickIntent;

    GalleryClickListener(PickerResultListener listener, Intent pickIntent) {
        this.listener = listener;
        this.pickIntent = pickIntent;
    }

    @Override
    public void onClick(View v) {
        this.listener.onIntentResult(pickIntent);
    }
}
