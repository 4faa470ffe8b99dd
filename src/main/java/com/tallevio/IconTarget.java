package com.tallevio;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.b.a.an;
import com.b.a.bg;

/**
 * Each of the three callbacks clears activity.notificationIconTarget. Only a(Bitmap, an) also
 * replaces the notifications menu icon with the loaded bitmap.
 */
class IconTarget implements bg {

    final SomebodyActivity activity;

    IconTarget(SomebodyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(Bitmap bitmap, an from) {
        activity.notificationsItem.setIcon(new BitmapDrawable(activity.getResources(), bitmap));
        activity.notificationIconTarget = null;
    }

    @Override
    public void a(Drawable drawable) {
        activity.notificationIconTarget = null;
    }

    @Override
    public void b(Drawable drawable) {
        activity.notificationIconTarget = null;
    }

}
