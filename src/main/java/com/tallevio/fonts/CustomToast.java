/*
 * Builds toasts whose whole text carries a custom font span, and shows them on the main thread.
 * The make factories all lead to the one that wraps the text in a span; the others default to VAUD
 * at NORMAL style. The constructor keeps the application context. The Toast is created lazily,
 * only once, and later show calls reuse it, either directly or through a ToastRunnable posted to
 * the main looper.
 */
package com.tallevio.fonts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.widget.Toast;

public class CustomToast {
    Toast toast;
    private final Context context;
    private final CharSequence text;
    private final int duration;

    public static final CustomToast make(Context context,
                                         CharSequence text,
                                         int duration,
                                         FontFace font,
                                         int style) {
        // If the text is already Spannable, the span is set on that same object, so the caller's
        // text changes too.
        Spannable spannedText = SpanUtils.applySpan(text,
                new CustomTypefaceSpan(font, style), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return new CustomToast(context, spannedText, duration);
    }

    public static final CustomToast make(Context context,
                                         CharSequence text,
                                         int duration) {
        return CustomToast.make(context, text, duration, FontFace.VAUD, Typeface.NORMAL);
    }

    public static final CustomToast make(Context context,
                                         int textResId,
                                         int duration) {
        CharSequence text = context.getText(textResId);
        return CustomToast.make(context, text, duration);
    }

    public CustomToast(Context context, CharSequence text, int duration) {
        // The application context outlives any activity that is passed in.
        this.context = context.getApplicationContext();
        this.text = text;
        this.duration = duration;
    }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    @SuppressLint("ShowToast")
    final void createToast() {
        if (toast == null) {
            toast = Toast.makeText(context, text, duration);
        }
    }

    public void show() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            createToast();
            toast.show();
        } else {
            // Both creating and showing the toast happen later, on the main thread.
            mainHandler.post(new ToastRunnable(this));
        }
    }
}
