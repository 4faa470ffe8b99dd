/*
 * Binds a list of ParseNotification objects to RecyclerView rows. onCreateViewHolder inflates one
 * row layout per holder. onBindViewHolder turns each notification into a summary through
 * BaseNotification, picks a read or unread style from its status, shows or hides a relative
 * timestamp, and attaches a click listener only to supported types. setItems and setShowTimestamps
 * both trigger a full rebind, and the item listener is never null because a no-op instance stands
 * in for it.
 */
package com.tallevio.notification;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tallevio.android.R;
import com.tallevio.notification.types.BaseNotification;

import java.util.List;

/**
 * Adapter for showing the list of notifications.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationViewHolder> {

    /**
     * This shared no-op listener is used whenever no listener, or null, has been set, so the
     * listener field is never null.
     */
    private static final NotificationItemListener placeholderListener = new NoOpItemListener();

    NotificationItemListener listener = placeholderListener;

    private final Context context;

    protected final LayoutInflater inflater;

    private List<ParseNotification> items;

    private boolean showTimestamps;

    public NotificationAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /* Implementation */

    protected Context getContext() {
        return this.context;
    }

    /* Public */

    public void setShowTimestamps(boolean showTimestamps) {
        // Rebinds only when the flag actually changes and a list is present; with no items there
        // are no rows to redraw.
        if (this.showTimestamps != showTimestamps) {
            this.showTimestamps = showTimestamps;
            if (items != null) {
                notifyDataSetChanged();
            }
        }
    }

    public void setItemListener(NotificationItemListener listener) {
        this.listener = listener == null ? placeholderListener : listener;
    }

    /* Views */

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = inflater.inflate(R.layout.item_notification, parent, false);
        return new NotificationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int position) {
        final ParseNotification notification = getItem(position);
        final BaseNotification baseNotification = BaseNotification.create(getContext(), notification);

        boolean clickable = true;

        // Holders are recycled, so visibility is reset here before a type that hides the row can
        // set it to GONE again.
        holder.itemView.setVisibility(View.VISIBLE);
        // Only these types get a summary and a click listener; any other type, including rad, rdd
        // and unknown, sets holder.itemView to GONE.
        switch (notification.getType()) {
            case mar:
            case mam:
            case rfr:
            case mcn:
            case sft:
            case mrm:
                holder.text.setText(baseNotification.getSummary());
                break;
            default:
                clickable = false;
                holder.itemView.setVisibility(View.GONE);
        }
        // Statuses created, sent, received and failed draw the unread style; read, unknown and any
        // other value draw the read style.
        switch(notification.getStatusType()) {
            case created:
            case sent:
            case received:
            case failed:
                holder.applyReadState(getContext(), false);
                break;
            default:
                holder.applyReadState(getContext(), true);
        }

        // Time
        if (showTimestamps) {
            holder.timestamp.setText(DateUtils.getRelativeTimeSpanString(notification.getCreatedAt().getTime()));
            holder.timestamp.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the timestamp's layout space reserved.
            holder.timestamp.setVisibility(View.INVISIBLE);
        }

        if(clickable) {
            holder.itemView.setOnClickListener(new NotificationClickListener(this, position, notification));
        } else {
            // Clears any listener left on a recycled view, so hidden rows do not react to clicks.
            holder.itemView.setOnClickListener(null);
        }
    }

    protected ParseNotification getItem(int position) {
        return items.get(position);
    }

    /* Overrides */

    @Override
    public long getItemId(int position) {
        // Uses the hash of the Parse object id, so the same notification yields the same id across
        // rebinds.
        return items.get(position).getObjectId().hashCode();
    }

    @Override
    public int getItemCount() {
        // Returns zero before setItems has been called, or after it was given null.
        return items != null ? items.size() : 0;
    }

    /* Views */

    public void setItems(List<ParseNotification> items) {
        // Keeps a reference to the caller's list rather than a copy, and rebinds every row.
        this.items = items;

        notifyDataSetChanged();
    }

}
