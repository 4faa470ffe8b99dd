/*
 * Message list adapter for the outbox. Rows use the outbox layout and show the recipient's profile
 * image as the thumbnail. After the base binding, each row also gets a status label chosen from
 * the message's status.
 */
package com.tallevio.message;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.parse.ParseFile;
import com.tallevio.android.R;

public class OutboxMessageAdapter extends MessageListAdapter {



    public OutboxMessageAdapter(Context context){
        super(context);

    }

    protected int getThumbnailSize(Context context){
        return context.getResources().getDimensionPixelSize(R.dimen.sizeThumbnailMessageItem);
    }

    public MessageViewHolder createMessageViewHolder(ViewGroup parent, int viewType){
        View view = inflater.inflate(R.layout.item_message_outbox, parent, false);
        return new OutboxViewHolder(view);
    }

    protected ParseFile getThumbnailFile(Message message){
        // A message without a recipient yields null, which the base binding turns into a null
        // image URL.
        return message.hasRecipient() ? message.getRecipient().getProfileImage() : null;
    }

    public void bindMessageViewHolder(MessageViewHolder holder, int position){
        super.bindMessageViewHolder(holder, position);

        // The message is fetched again at the same data position the base binding used.
        Message message = getMessage(position);

        OutboxViewHolder vh = (OutboxViewHolder) holder;

        // Every branch sets the text, so a recycled row never keeps an old label. Some statuses
        // share labels: deliveryAuthorization and delivering both show the delivering text, and
        // unknown falls through to the default unknown label.
        switch (message.getStatus()){
            // A message in the created state is labeled as a draft.
            case created:
                vh.status.setText(getContext().getText(R.string.statusDraft));
                break;
            case floating:
                vh.status.setText(getContext().getText(R.string.statusFloating));
                break;

            case assigned:
                vh.status.setText(getContext().getText(R.string.statusAssigned));
                break;

            case deliveryAuthorization:
            case delivering:
                vh.status.setText(getContext().getText(R.string.statusDelivering));
                break;

            case waitingForReview:
                vh.status.setText(getContext().getText(R.string.statusWaitingForReview));
                break;

            case archived:
                vh.status.setText(getContext().getText(R.string.statusArchived));
                break;

            case canceled:
                vh.status.setText(getContext().getText(R.string.statusCanceled));
                break;

            default:
                vh.status.setText(getContext().getText(R.string.statusUnknown));
                break;
        }
    }
}
