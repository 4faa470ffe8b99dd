package com.tallevio.message;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tallevio.android.R;
import com.tallevio.fonts.FontFace;
import com.tallevio.fonts.FontLoader;
import com.tallevio.widget.SelfieImageView;

/**
 * A user row of a FriendListAdapter: the user's selfie, first name, and where known the time and
 * distance of the user's location.
 */
public class MessageItemViewHolder extends RecyclerView.ViewHolder {

    SelfieImageView thumbnail;
    TextView name;
    TextView timestamp;
    TextView distance;

    /**
     * bindViews runs inside this constructor, before any subclass field initializers run.
     */
    public MessageItemViewHolder(View itemView) {
        super(itemView);

        bindViews(itemView);
    }

    protected void bindViews(View itemView) {
        thumbnail = (SelfieImageView) itemView.findViewById(R.id.imgUserThumbnail);
        name = (TextView) itemView.findViewById(R.id.txtUserName);
        timestamp = (TextView) itemView.findViewById(R.id.txtUserTimestamp);
        distance = (TextView) itemView.findViewById(R.id.txtUserDistance);

        FontLoader.applyFont(name, FontFace.VAUD, Typeface.NORMAL);
        FontLoader.applyFont(timestamp, FontFace.VAUD, Typeface.NORMAL);
        FontLoader.applyFont(distance, FontFace.VAUD, Typeface.NORMAL);
    }
}
