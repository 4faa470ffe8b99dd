/*
 * Message list adapter for floating messages. Rows use the floating item layout and show the
 * recipient's profile image as the thumbnail. After the base binding, each row also gets a
 * distance label, read from the located-message list passed to setMessages at the same data
 * position.
 */
package com.tallevio.message;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.parse.ParseFile;
import com.tallevio.DistanceUnit;
import com.tallevio.android.R;

public class FloatingMessageAdapter extends MessageListAdapter {



    public FloatingMessageAdapter(Context context){
        super(context);

    }

    /**
     * Called from the base constructor before this class's fields exist, so it depends only on the
     * context.
     */
    protected int getThumbnailSize(Context context){
        return context.getResources().getDimensionPixelSize(R.dimen.sizeThumbnailMessageItem);
    }

    public MessageViewHolder createMessageViewHolder(ViewGroup parent, int viewType){
        View view = inflater.inflate(R.layout.item_message_floating, parent, false);
        return new FloatingMessageViewHolder(view);
    }

    /**
     * A message without a recipient yields null, which the base binding turns into a null image
     * URL.
     */
    protected ParseFile getThumbnailFile(Message message){
        return message.hasRecipient() ? message.getRecipient().getProfileImage() : null;
    }

    public void bindMessageViewHolder(MessageViewHolder holder, int position){
        super.bindMessageViewHolder(holder, position);

        FloatingMessageViewHolder vh = (FloatingMessageViewHolder) holder;

        // Every branch sets visibility because rows are recycled. Only a non-negative distance is
        // shown, formatted in the current unit. Otherwise, and when no location list was set, the
        // label is INVISIBLE, so it still keeps its space.
        if (hasLocations()) {
            LocatedMessage location = getLocation(position);
            if (location.distance >= 0){
                vh.distance.setVisibility(View.VISIBLE);
                DistanceUnit unit = DistanceUnit.getCurrentUnit();
                vh.distance.setText(unit.formatDistanceAwayWithContext(getContext(), location.distance));
            }else{
                vh.distance.setVisibility(View.INVISIBLE);
            }
        }else{
            vh.distance.setVisibility(View.INVISIBLE);
        }
    }
}
