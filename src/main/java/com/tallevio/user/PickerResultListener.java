/*
 * Callbacks for an image pick: with a URI, result only, or cancellation.
 */
package com.tallevio.user;

import android.content.Intent;
import android.net.Uri;

public interface PickerResultListener {
    void onIntentResultWithUri(Intent data, Uri pickedPath);
    void onIntentResult(Intent data);
    void onPickCancelled();
}
