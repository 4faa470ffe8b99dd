/*
 * Loads typefaces from app assets and caches them by asset path. Every FontFace overload ends in
 * the private loader, which creates a typeface only when the cache has none for that path.
 * applyFont sets the loaded font on a TextView together with a style.
 */
package com.tallevio.fonts;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.WeakHashMap;

public class FontLoader {

    /**
     * Weak keys let an entry drop once its path string is no longer strongly held.
     */
    private static WeakHashMap<String, Typeface> typefaceCache = new WeakHashMap<>();

    private static final Typeface loadTypeface(AssetManager assets, String path) {
        Typeface tf = typefaceCache.get(path);
        if (tf == null) {
            tf = Typeface.createFromAsset(assets, path);
            typefaceCache.put(path, tf);
        }
        return tf;
    }

    public static final Typeface loadTypeface(Context context, FontFace font) {
        return loadTypeface(context.getAssets(), font.getPath());
    }

    public static final Typeface loadTypeface(AssetManager assets, FontFace font) {
        return loadTypeface(assets, font.getPath());
    }

    public static final void applyFont(TextView view, FontFace font, int style) {
        Context context = view.getContext();
        view.setTypeface(loadTypeface(context.getAssets(), font), style);
    }
}
