/*
 * Picasso transformation that copies the loaded image into a new ARGB_8888 bitmap and draws the
 * badge count, centred, in white POPPED type at 18dp. The count is part of the cache key, so each
 * count gets its own cached result even when the source image stays the same.
 */
package com.tallevio;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;

import com.squareup.picasso.Transformation;
import com.tallevio.android.R;
import com.tallevio.fonts.FontFace;
import com.tallevio.fonts.FontLoader;

class BadgeTransformation implements Transformation {

    final SomebodyActivity activity;
    final int badgeCount;

    BadgeTransformation(SomebodyActivity activity, int badgeCount) {
        this.activity = activity;
        this.badgeCount = badgeCount;
    }

    @Override
    public Bitmap transform(Bitmap bitmap) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmap, 0, 0, null);
        // Picasso requires the input to be recycled when a transformation returns a different
        // bitmap, which is safe here because its pixels were already drawn onto result.
        bitmap.recycle();

        String countText = Integer.toString(badgeCount);

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(activity.getResources().getColor(R.color.mainColorWhite));
        textPaint.setTypeface(FontLoader.loadTypeface(activity.getResources().getAssets(), FontFace.POPPED));
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18.0f, activity.getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        Rect textBounds = new Rect();

        textPaint.getTextBounds(countText, 0, countText.length(), textBounds);

        float posX = canvas.getWidth() / 2f;
        // Subtracting half of descent plus ascent centres the glyphs vertically, since ascent is
        // negative: ascent -40 and descent 10 put the baseline 15 px below the middle.
        float posY = canvas.getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;

        canvas.drawText(countText, 0, countText.length(), posX, posY, textPaint);

        return result;
    }

    @Override
    public String key() {
        // For example, a count of 3 gives "menuNotificationsCount-3".
        return "menuNotificationsCount-" + badgeCount;
    }

}
