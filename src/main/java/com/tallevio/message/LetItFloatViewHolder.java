/*
 * Holds the item's txtLetItFloat text view, found in the bindViews hook of MessageItemViewHolder
 * and styled there with the POPPED font face at normal weight.
 */
package com.tallevio.message;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.tallevio.android.R;
import com.tallevio.fonts.FontFace;
import com.tallevio.fonts.FontLoader;

public class LetItFloatViewHolder extends MessageItemViewHolder {
    public TextView letItFloatText;
    

    public LetItFloatViewHolder(View v) {
        super(v);
    }

    @Override
    protected void bindViews(View v) {
        letItFloatText = (TextView)v.findViewById(R.id.txtLetItFloat);
        FontLoader.applyFont(letItFloatText, FontFace.POPPED, Typeface.NORMAL);
    }
}
