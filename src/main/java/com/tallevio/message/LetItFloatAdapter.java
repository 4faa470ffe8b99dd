/*
 * Friend list adapter that mixes "let it float" action rows in among the user rows. Every fifth
 * data position is an action row, and a short list gets a single action row at its end. Positions
 * passed to the base adapter are shifted down by the number of action slots before them. Tapping
 * an action row calls the current LetItFloatListener, which defaults to a no-op.
 */
package com.tallevio.message;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tallevio.android.R;
import com.tallevio.user.PublicUser;

import java.util.List;

public class LetItFloatAdapter extends FriendListAdapter {

    private static final LetItFloatListener noOpListener = new NoOpLetItFloatListener();
    LetItFloatListener listener;

    private int letItFloatCount;
    private boolean addFloatLast;

    public LetItFloatAdapter(Context context){
        super(context);
        this.listener = noOpListener;
        this.setShowTimestamps(true);
    }

    public void setLetItFloatListener(LetItFloatListener letItFloatListener){
        this.listener = letItFloatListener == null ? noOpListener : letItFloatListener;
    }

    @Override
    public void setUsers(List<PublicUser> users){
        // The count and the flag are recomputed before the base setter runs, so they are already
        // current when it stores the users.
        updateLetItFloatCount(users);
        super.setUsers(users);
    }

    @Override
    public void setUsersWithLocations(List<PublicUser> profiles, List<Messenger> locations){

        updateLetItFloatCount(profiles);
        super.setUsersWithLocations(profiles, locations);
    }

    /**
     * For n users the count is floor((n-1)/4), forced to 1 with addFloatLast when n is 4 or less.
     * For example, 9 users give 2 action rows at positions 4 and 9, 3 users give one at the last
     * position, and a null or empty list gives floor(-0.25) = -1, replaced by 1.
     */
    private void updateLetItFloatCount(List<PublicUser> users){
        int userCount = users != null ? users.size() : 0;

        int floatCount = (int) Math.floor((userCount-1) / 4f);

        if (userCount <= 4){
            floatCount = 1;
            addFloatLast = true;
        }else{
            addFloatLast = false;
        }

        letItFloatCount = floatCount;
    }

    @Override
    public int getDataItemCount() {

        return letItFloatCount + super.getDataItemCount();
    }

    @Override
    public long getDataItemId(int position) {
        // Action rows get their id from the hash of a string built from position/4 as a float;
        // position 4 hashes "letItFloat1.0".
        return isLetItFloat(position) ? ("letItFloat" + position / 4f).hashCode() : super.getDataItemId(position);
    }

    private boolean isLetItFloat(int position){
        return position % 5f == 4f || (addFloatLast && position == getDataItemCount() -1);
    }

    @Override
    protected PublicUser getUser(int position) {
        return super.getUser(toUserPosition(position));
    }

    @Override
    protected Messenger getLocation(int position) {
        return super.getLocation(toUserPosition(position));
    }

    private int toUserPosition(int position){
        if (isLetItFloat(position)) throw new IllegalArgumentException(String.format("PublicUser requested at a position where a let it float item is: pos=%d, usersCount=%d, letItFloats=%d, addFloatLast=%b", position, super.getDataItemCount(), letItFloatCount, addFloatLast));
        // Subtracts the action slots before the position. For example, position 10 has floor(10/5)
        // = 2 slots before it, so it maps to user 8.
        return position - (int) Math.floor(position / 5f);
    }

    @Override
    public int getDataItemViewType(int position) {
        return isLetItFloat(position) ? 1 : 0;
    }

    @Override
    public MessageItemViewHolder createDataViewHolder(ViewGroup parent, int viewType){

        MessageItemViewHolder holder;
        if (viewType == 0){
            holder = super.createDataViewHolder(parent, viewType);
        }else{
            View view = inflater.inflate(R.layout.item_let_it_float, parent, false);
            holder = new LetItFloatViewHolder(view);
        }

        return holder;

    }

    @Override
    public void bindDataViewHolder(MessageItemViewHolder holder, int position){

        // Each bind sets a new listener. It reads adapter.listener only on click, so a later
        // setLetItFloatListener call still takes effect.
        if (holder instanceof LetItFloatViewHolder){
            holder.itemView.setOnClickListener(new LetItFloatClickListener(this));
        }else {
            super.bindDataViewHolder(holder, position);
        }
    }
}
