package com.tallevio.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

/**
 * Builds a custom dialog title. The layout's root view is the TextView that shows the text.
 */
public class DialogHeaderFactory {

    public static TextView create(Context context, CharSequence text, int layoutId) {
        final TextView title = (TextView) LayoutInflater.from(context).inflate(layoutId, null);
        title.setText(text);
        return title;
    }
}
