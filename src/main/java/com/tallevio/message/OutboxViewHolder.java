/*
 * Outbox-row holder that adds the status label. bindViews runs from the base constructor, and
 * status has no field initializer, so the value assigned there is kept.
 */
package com.tallevio.message;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.tallevio.android.R;
import com.tallevio.fonts.FontFace;
import com.tallevio.fonts.FontLoader;

public class OutboxViewHolder extends MessageViewHolder {

    TextView status;

    public OutboxViewHolder(View itemView){
        super(itemView);
    }

    protected void bindViews(View itemView){
        super.bindViews(itemView);

        status = (TextView) itemView.findViewById(R.id.txtStatus);
        FontLoader.applyFont(status, FontFace.VAUD, Typeface.NORMAL);
    }
}
