/*
 * Base RecyclerView adapter for message lists with an optional leading spacer row. When a header
 * provider is set, adapter position 0 is the spacer, with view type -1 and id -1, and every later
 * adapter position maps to data position minus one. Subclasses see only data positions, through
 * getDataItemViewType, createMessageViewHolder, bindMessageViewHolder and getStableId. setMessages
 * replaces the messages and the optional matching location list together.
 */
package com.tallevio.message;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.parse.ParseFile;
import com.tallevio.widget.ItemViewFactory;

import java.util.List;

public abstract class MessageListAdapter extends RecyclerView.Adapter<MessageViewHolder> {
    private static final ItemClickCallback noOpListener = new NoOpItemClickCallback();
    private final Context context;
    /**
     * Fixed at construction through an abstract hook, so the subclass override runs before
     * subclass fields are initialized.
     */
    private final int thumbnailSize;
    protected final LayoutInflater inflater;
    /**
     * Package-visible so row click listeners can read it at click time; setItemClickCallback keeps
     * it non-null.
     */
    ItemClickCallback itemClickCallback;
    private ItemViewFactory headerProvider = null;
    private List<Message> messages;
    /**
     * When set, it is indexed by the same data positions as messages; hasLocations reports whether
     * it is set.
     */
    private List<LocatedMessage> locations;

    private boolean showTimestamps = false;

    public MessageListAdapter(Context context){
        itemClickCallback = noOpListener;
        this.context = context;
        inflater = LayoutInflater.from(context);
        thumbnailSize = getThumbnailSize(context);
    }

    /**
     * Only a real change of provider triggers notifyDataSetChanged(), because adding or removing the spacer shifts
     * every position.
     */
    public void setHeaderProvider(ItemViewFactory headerProvider){
        if (this.headerProvider != headerProvider){
            this.headerProvider = headerProvider;
            notifyDataSetChanged();
        }
    }

    protected Context getContext(){
        return context;
    }

    protected abstract int getThumbnailSize(Context context);
    public abstract MessageViewHolder createMessageViewHolder(ViewGroup parent, int viewType);

    protected abstract ParseFile getThumbnailFile(Message message);

    public void setShowTimestamps(boolean showTimestamps){
        if (this.showTimestamps != showTimestamps){
            this.showTimestamps = showTimestamps;
            // Redraws only once messages exist; before setMessages there are no message rows to
            // update.
            if (messages != null) notifyDataSetChanged();
        }
    }

    public void setItemClickCallback(ItemClickCallback callback){
        itemClickCallback = callback == null ? noOpListener : callback;
    }

    @Override
    public final int getItemViewType(int position) {
        // For example, with a header, adapter position 3 asks for data view type 2. The value -1
        // is reserved for the spacer, because createItemViewHolder turns it into a spacer holder.
        return (headerProvider != null && position == 0) ? -1 : getDataItemViewType(headerProvider != null ? position - 1 : position);
    }

    public int getDataItemViewType(int position) {
        return 0;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public final MessageViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        MessageViewHolder holder;

        switch (viewType) {
            case -1:
                View view = headerProvider.createSpacerView(parent);
                holder = new SpacerViewHolder(view);
                break;
            default:
                holder = createMessageViewHolder(parent, viewType);
                break;

        }
        return holder;

    }
    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        bindItemViewHolder(holder, position);
    }


    public final void bindItemViewHolder(MessageViewHolder holder, int position) {
        if (headerProvider != null && position == 0) {
            headerProvider.configureSpacerView(holder.itemView);
        }else {
            // The data position excludes the spacer, so subclass binding can index messages and
            // locations directly.
            final int dataPosition = headerProvider != null ? position - 1 : position;
            bindMessageViewHolder(holder, dataPosition);
        }
    }

    public void bindMessageViewHolder( MessageViewHolder holder, int position) {
        Message message = getMessage(position);
        holder.body.setText(message.getFormattedBody(context, false));

        ParseFile thumbnail = getThumbnailFile(message);
        holder.thumbnail.setImageUrl(thumbnail != null ? thumbnail.getUrl() : null, thumbnailSize);

        // A new listener on each bind captures this data position and message, so a click reports
        // the row as it was last bound.
        holder.itemView.setOnClickListener(new MessageItemClickListener(this, position, message));

        // Both branches set visibility because holders are recycled; INVISIBLE keeps the
        // timestamp's space in the row.
        if (showTimestamps) {
            holder.timestamp.setText(DateUtils.getRelativeTimeSpanString(message.getCreatedAt().getTime()));
            holder.timestamp.setVisibility(View.VISIBLE);
        } else {
            holder.timestamp.setVisibility(View.INVISIBLE);
        }
    }

    protected Message getMessage(int position){
        return messages.get(position);
    }

    protected LocatedMessage getLocation(int position) {
        // Returns null instead of failing when no location list was set; FloatingMessageAdapter
        // checks hasLocations before calling.
        return locations != null ? locations.get(position) : null;
    }


    @Override
    public final long getItemId(int position) {
        // Data rows use getStableId on the shifted position, which is the hash of the message's
        // object id.
        return headerProvider != null && position == 0 ? -1 : getStableId(headerProvider != null ? position - 1 : position);
    }

    public int getStableId(int position) {
        return messages.get(position).getObjectId().hashCode();
    }


    @Override
    public final int getItemCount() {
        // The spacer counts even with no messages, so an empty list still shows it.
        return getMessageCount() + (headerProvider != null ? 1 : 0);
    }

    public int getMessageCount(){
        return messages != null ? messages.size() : 0;
    }

    public void setMessages(List<Message> messages, List<LocatedMessage> locations) {

        this.locations = locations;
        this.messages = messages;

        // Both lists are replaced at once so they stay aligned, and the whole list is redrawn.
        notifyDataSetChanged();
    }

    public boolean hasLocations() {
        return locations != null;
    }




}
