// Stand-in for the Facebook SDK 3's FacebookDialog, because the Facebook SDK cannot be had here.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * A dialog shown by the Facebook app. The Facebook app cannot be had here, so the share dialog
 * cannot present: canPresentShareDialog() answers false, and a dialog can be built but not
 * presented.
 */
public class FacebookDialog {

    private FacebookDialog() {
    }

    public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
        return false;
    }

    public PendingCall present() {
        throw new IllegalStateException("The Facebook share dialog cannot present");
    }

    public enum ShareDialogFeature {
        SHARE_DIALOG
    }

    public static class PendingCall {
        private PendingCall() {
        }
    }

    public interface Callback {
        void onComplete(PendingCall pendingCall, Bundle data);

        void onError(PendingCall pendingCall, Exception error, Bundle data);
    }

    /**
     * What the builder is given is not kept, because the dialog it builds never presents.
     */
    public static class ShareDialogBuilder {

        public ShareDialogBuilder(Activity activity) {
        }

        public ShareDialogBuilder setLink(String link) {
            return this;
        }

        public FacebookDialog build() {
            return new FacebookDialog();
        }
    }
}
