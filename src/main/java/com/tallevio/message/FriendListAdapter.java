/*
 * Shows users in a RecyclerView, with an optional distance and time taken from a Messenger list
 * that runs parallel to the users. The final adapter methods turn adapter positions into data
 * positions around the optional spacer row, and the overridable data methods build and bind the
 * rows. Taps go from FriendItemClickListener to onUserClicked, which checks the selection and
 * reports to the BaseMessageListener. Setters that change how rows look call notifyDataSetChanged,
 * which rebinds all rows.
 */
package com.tallevio.message;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.parse.ParseFile;
import com.tallevio.DistanceUnit;
import com.tallevio.android.R;
import com.tallevio.user.PublicUser;
import com.tallevio.widget.ItemViewFactory;

import java.util.List;

/**
 * Lists users. With an item factory set, adapter position 0 is a spacer row and the data rows
 * shift down by one; subclasses work on data positions only. Item ids are the hash of the user's
 * object id, and stable, so a user's row can be found with findViewHolderForItemId.
 */
public class FriendListAdapter extends RecyclerView.Adapter<MessageItemViewHolder> {

    private final Context context;
    private final int thumbnailSize;
    protected final LayoutInflater inflater;
    private BaseMessageListener messageListener;
    private ItemViewFactory itemFactory;
    private boolean selectionEnabled;
    private boolean showTimestamps;
    private List<PublicUser> users;
    private List<Messenger> locations;
    private PublicUser selectedUser;

    public FriendListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Read once, then passed to the thumbnail on each bind as the pixel size to load.
        thumbnailSize = context.getResources().getDimensionPixelSize(R.dimen.sizeThumbnailUserItem);
        // RecyclerView rejects a change to stable ids once observers are registered, so this is
        // set in the constructor, before the adapter can be attached.
        setHasStableIds(true);
    }

    protected Context getContext() {
        return context;
    }

    /**
     * With selection enabled, a tap on the selected user unselects it.
     */
    public void setSelectionEnabled(boolean selectionEnabled) {
        this.selectionEnabled = selectionEnabled;
    }

    public void setMessageListener(BaseMessageListener listener) {
        this.messageListener = listener;
    }

    public void setShowTimestamps(boolean showTimestamps) {
        // Skips the redraw when the value is unchanged, and also when no users are set, because no
        // row depends on it yet.
        if (this.showTimestamps != showTimestamps) {
            this.showTimestamps = showTimestamps;
            if (users != null) notifyDataSetChanged();
        }
    }

    public void setItemFactory(ItemViewFactory itemFactory) {
        // Compared by reference. Adding or removing the factory adds or removes the spacer row and
        // shifts every data position by one, so all rows must be rebound.
        if (this.itemFactory != itemFactory) {
            this.itemFactory = itemFactory;
            notifyDataSetChanged();
        }
    }

    public void setUsers(List<PublicUser> users) {
        this.users = users;
        // Locations are cleared so that distances from an earlier list are not shown against users
        // whose indexes no longer match.
        this.locations = null;
        notifyDataSetChanged();
    }

    /**
     * The locations must line up index for index with the users.
     */
    public void setUsersWithLocations(List<PublicUser> users, List<Messenger> locations) {
        this.users = users;
        // getLocation reads locations at the user's index, so a locations list shorter than users
        // fails when the later rows are bound.
        this.locations = locations;
        notifyDataSetChanged();
    }

    public boolean hasItems() {
        return users != null && !users.isEmpty();
    }

    public void setSelectedUser(PublicUser user) {
        // The position of the previously selected row is not tracked, so all rows are refreshed to
        // move the highlight.
        selectedUser = user;
        notifyDataSetChanged();
    }

    public void clearSelection() {
        setSelectedUser(null);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    private boolean isSelected(PublicUser user) {
        // Users are compared by object id, not by reference, so a freshly fetched copy of the
        // selected user still counts as selected.
        return selectedUser != null && user != null && selectedUser.getObjectId().equals(user.getObjectId());
    }

    final void onUserClicked(int position, PublicUser user) {
        // Without a listener every tap is ignored, the unselect included, so the selection stays
        // as it is.
        if (messageListener == null) {
            return;
        }
        // Example: with selection enabled and user A selected, a tap on A clears the selection and
        // calls onItemUnselected. A tap on B only calls onItemSelected; the caller must then call
        // setSelectedUser(B) itself.
        if (selectionEnabled && isSelected(user)) {
            clearSelection();
            messageListener.onItemUnselected(position, user);
        } else {
            messageListener.onItemSelected(position, user);
        }
    }

    /* Adapter rows, the spacer included */

    @Override
    public final int getItemCount() {
        // Example: three users and a factory give four rows, with adapter position 0 being the
        // spacer.
        return getDataItemCount() + (itemFactory != null ? 1 : 0);
    }

    @Override
    public final long getItemId(int position) {
        // The spacer's id is -1. With a factory set, adapter position 2 maps to user index 1.
        return itemFactory != null && position == 0 ? -1 : getDataItemId(itemFactory != null ? position - 1 : position);
    }

    @Override
    public final int getItemViewType(int position) {
        // The spacer row uses view type -1, which subclasses must not reuse for their own rows.
        return itemFactory != null && position == 0 ? -1 : getDataItemViewType(itemFactory != null ? position - 1 : position);
    }

    @Override
    public final MessageItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the spacer uses view type -1, so itemFactory is set whenever this branch runs.
        if (viewType == -1) {
            return new SpacerHolder(itemFactory.createSpacerView(parent));
        }
        return createDataViewHolder(parent, viewType);
    }

    @Override
    public final void onBindViewHolder(MessageItemViewHolder holder, int position) {
        // This position always holds a SpacerHolder, which has no user views to bind, so only the
        // factory configures it.
        if (itemFactory != null && position == 0) {
            itemFactory.configureSpacerView(holder.itemView);
        } else {
            bindDataViewHolder(holder, itemFactory != null ? position - 1 : position);
        }
    }

    /* Data rows */

    public int getDataItemCount() {
        // Zero until setUsers is called, so with a factory set the list shows only the spacer.
        return users != null ? users.size() : 0;
    }

    public long getDataItemId(int position) {
        // The user must already have an object id. Ids are hashes of it, so they stay stable
        // across refreshes of the same user.
        return getUser(position).getObjectId().hashCode();
    }

    public int getDataItemViewType(int position) {
        // Subclasses may return other types here. createDataViewHolder receives the same value.
        return 0;
    }

    public MessageItemViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View view = inflater.inflate(R.layout.item_friend, parent, false);
        return new MessageItemViewHolder(view);
    }

    public void bindDataViewHolder(MessageItemViewHolder holder, int position) {
        PublicUser user = getUser(position);
        holder.name.setText(user.getFirstName());
        ParseFile image = user.getProfileImage();
        holder.thumbnail.setImageUrl(image != null ? image.getUrl() : null, thumbnailSize);
        // The activated state is set on every bind, so a recycled row never keeps another user's
        // highlight.
        holder.itemView.setActivated(isSelected(user));
        // The position is captured at bind time, so a row must be rebound after users move.
        holder.itemView.setOnClickListener(new FriendItemClickListener(this, position, user));

        Messenger location = getLocation(position);
        // Both the visible and the gone branch set visibility on each bind, because a recycled
        // holder may come from a row that showed a timestamp.
        if (showTimestamps && location != null && location.date != null) {
            holder.timestamp.setText(DateUtils.getRelativeTimeSpanString(location.date.getTime()));
            holder.timestamp.setVisibility(View.VISIBLE);
        } else {
            holder.timestamp.setVisibility(View.GONE);
        }
        // A negative distance means unknown and hides the label; a distance of zero is still
        // shown.
        if (location != null && location.distance >= 0) {
            holder.distance.setText(DistanceUnit.getCurrentUnit().formatDistanceAwayWithContext(context, location.distance));
            holder.distance.setVisibility(View.VISIBLE);
        } else {
            holder.distance.setVisibility(View.GONE);
        }
    }

    protected PublicUser getUser(int position) {
        return users.get(position);
    }

    protected Messenger getLocation(int position) {
        // Without locations every row gets null, which hides both its timestamp and its distance.
        return locations != null ? locations.get(position) : null;
    }

    /**
     * Holds the spacer view, which has none of the user row's views.
     */
    static class SpacerHolder extends MessageItemViewHolder {
        SpacerHolder(View itemView) {
            super(itemView);
        }

        /**
         * Empty because the spacer layout has none of the user row's views to look up.
         */
        @Override
        protected void bindViews(View itemView) {
        }
    }
}
