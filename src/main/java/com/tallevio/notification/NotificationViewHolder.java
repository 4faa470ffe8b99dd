/*
 * Caches the views of one notification row once per holder and restyles them for read or unread
 * state, so rebinding a recycled row only updates content and colors.
 */
package com.tallevio.notification;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallevio.android.R;
import com.tallevio.fonts.FontFace;
import com.tallevio.fonts.FontLoader;

public class NotificationViewHolder extends RecyclerView.ViewHolder {

    TextView text;

    TextView timestamp;

    ImageView icon;

    private View box;

    private ImageView background;

    public NotificationViewHolder(View view) {
        super(view);

        bindViews(view);
    }

    protected void bindViews(View view) {

        box = view.findViewById(R.id.boxNotification);
        background = (ImageView) view.findViewById(R.id.imgNotificationBackground);
        text = (TextView) view.findViewById(R.id.txtNotificationText);
        timestamp = (TextView) view.findViewById(R.id.txtNotificationTimestamp);
        icon = (ImageView) view.findViewById(R.id.imgNotificationStatIcon);
        // A TextView runs marquee scrolling only while selected, so the text is selected up front.
        text.setSelected(true);
        FontLoader.applyFont(text, FontFace.POPPED, Typeface.NORMAL);
        FontLoader.applyFont(timestamp, FontFace.VAUD, Typeface.NORMAL);
    }

    public void applyReadState(Context context, boolean isRead) {
        // All four views are switched on every call, so a recycled row never keeps part of the
        // other state; read rows get a gray dot and unread rows a red one.
        background.setImageResource(isRead ? R.drawable.bg_notification_list_read : R.drawable.bg_notification_list_unread);
        text.setTextColor(isRead ? context.getResources().getColor(R.color.notifReadText) : context.getResources().getColor(R.color.notifUnreadText));
        timestamp.setTextColor(isRead ? context.getResources().getColor(R.color.notifReadTextTimestamp) : context.getResources().getColor(R.color.notifUnreadTextTimestamp));
        icon.setImageResource(isRead ? R.drawable.ic_dot_gray : R.drawable.ic_dot_red);
    }
}
