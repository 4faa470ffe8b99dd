package com.tallevio;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

/**
 * Colours a drawable with a single colour, keeping its alpha (icons, frames).
 */
public class DrawableTinter {

    public static void tint(Drawable drawable, int color) {
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
