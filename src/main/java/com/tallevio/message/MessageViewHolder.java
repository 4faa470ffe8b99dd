/*
 * Finds the views shared by every message row and applies the app font to them when the holder is
 * built.
 */
package com.tallevio.message;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tallevio.android.R;
import com.tallevio.fonts.FontFace;
import com.tallevio.fonts.FontLoader;
import com.tallevio.widget.SelfieImageView;

public class MessageViewHolder extends RecyclerView.ViewHolder {

    SelfieImageView thumbnail;
    TextView body;
    TextView timestamp;

    public MessageViewHolder(View itemView){
        super(itemView);

        // bindViews can be overridden and runs inside this constructor, so subclass overrides run
        // before the subclass's own field initializers.
        bindViews(itemView);
    }

    protected void bindViews(View itemView){
        thumbnail = (SelfieImageView) itemView.findViewById(R.id.imgMessageThumbnail);
        body = (TextView) itemView.findViewById(R.id.txtMessageBody);
        timestamp = (TextView) itemView.findViewById(R.id.txtMessageTimestamp);
        // The thumbnail label is only styled here and is not kept in a field.
        TextView thumbnailLabel = (TextView) itemView.findViewById(R.id.txtThumbnailLabel);

        // TextView marquee scrolling runs only while the view is selected, so this lets a
        // marquee-ellipsized body scroll.
        body.setSelected(true);

        FontLoader.applyFont(body, FontFace.VAUD, Typeface.NORMAL);
        FontLoader.applyFont(timestamp, FontFace.VAUD, Typeface.NORMAL);
        FontLoader.applyFont(thumbnailLabel, FontFace.VAUD, Typeface.NORMAL);
    }
}
