/*
 * Spreads one span over an entire text, from index 0 to its length. The span goes on the given
 * Spannable itself or on a new SpannableString copy, and the result can be set on a TextView.
 */
package com.tallevio.fonts;

import android.text.Spannable;
import android.text.SpannableString;
import android.widget.TextView;

public class SpanUtils {
    public static Spannable applySpan(CharSequence text, Object span, int flags) {
        Spannable spannableText;
        if (text instanceof Spannable) {
            spannableText = (Spannable) text;
        } else {
            spannableText = new SpannableString(text);
        }
        spannableText.setSpan(span, 0, spannableText.length(), flags);
        return spannableText;
    }

    public static void setSpannedText(TextView view, CharSequence text, Object span, int flags) {
        view.setText(applySpan(text, span, flags));
    }
}
