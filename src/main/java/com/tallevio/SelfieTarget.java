package com.tallevio;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.tallevio.user.CurrentUser;

/**
 * Picasso target that BaseActivity.loadSelfieIcon uses to show the current user's selfie as the
 * toolbar navigation icon; the user and url are kept only for the failure log.
 */
class SelfieTarget implements Target {
    final BaseActivity activity;
    final CurrentUser user;
    final String url;

    SelfieTarget(BaseActivity activity, CurrentUser user, String url) {
        this.activity = activity;
        this.user = user;
        this.url = url;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // Wrapping the bitmap with the activity's resources lets the drawable scale for the screen
        // density.
        activity.getToolbar().setNavigationIcon(
                new BitmapDrawable(activity.getResources(), bitmap));
    }

    @Override
    public void onBitmapFailed(Drawable drawable) {
        // user is non-null here because loadSelfieIcon only builds this target when a user exists.
        Log.w("SAPPSelfie", String.format(
                "Failed to load selfie for user %s, url = %s", user.getId(), url));
        // Only this path skips a null drawable. onPrepareLoad passes whatever it receives straight to the
        // toolbar.
        if (drawable != null)
            activity.getToolbar().setNavigationIcon(drawable);
    }

    @Override
    public void onPrepareLoad(Drawable drawable) {
        // Receives the placeholder that loadSelfieIcon set on the request.
        activity.getToolbar().setNavigationIcon(drawable);
    }
}
