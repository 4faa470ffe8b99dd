package com.tallevio.widget;

import android.text.style.ForegroundColorSpan;

/**
 * Span that colours the text it covers.
 */
public class ColorSpan extends ForegroundColorSpan {

    public ColorSpan(int color) {
        super(color);
    }
}
