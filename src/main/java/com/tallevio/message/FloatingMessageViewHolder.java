/*
 * Floating-row holder that adds the distance label. bindViews runs from the base constructor, and
 * distance has no field initializer, so the value assigned there is kept.
 */
package com.tallevio.message;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.tallevio.android.R;
import com.tallevio.fonts.FontFace;
import com.tallevio.fonts.FontLoader;

public class FloatingMessageViewHolder extends MessageViewHolder {

    TextView distance;

    public FloatingMessageViewHolder(View itemView){
        super(itemView);
    }

    protected void bindViews(View itemView){
        super.bindViews(itemView);

        distance = (TextView) itemView.findViewById(R.id.txtDistance);
        FontLoader.applyFont(distance, FontFace.VAUD, Typeface.NORMAL);
    }
}
