package com.tallevio;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Picasso holds a target only weakly, so activity.notificationIconTarget keeps this one until
 * onBitmapLoaded or onBitmapFailed clears it. Only onBitmapLoaded also replaces the notifications
 * menu icon with the loaded bitmap.
 */
class IconTarget implements Target {

    final SomebodyActivity activity;

    IconTarget(SomebodyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        activity.notificationsItem.setIcon(new BitmapDrawable(activity.getResources(), bitmap));
        activity.notificationIconTarget = null;
    }

    @Override
    public void onBitmapFailed(Drawable drawable) {
        activity.notificationIconTarget = null;
    }

    @Override
    public void onPrepareLoad(Drawable drawable) {
    }

}
