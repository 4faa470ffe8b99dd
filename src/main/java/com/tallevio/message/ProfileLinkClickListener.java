/*
 * Base detail-screen listener that opens the public profile of whichever participant was tapped
 * and leaves onActionClicked to subclasses. Each handler reads the activity's current message at
 * click time. It does nothing while the message, or the tapped participant, is null.
 */
package com.tallevio.message;

import com.tallevio.message.views.MessageDetailListener;
import com.tallevio.user.ProfilePublicActivity;

abstract class ProfileLinkClickListener implements MessageDetailListener {
    final MessageDetailActivity activity;

    ProfileLinkClickListener(MessageDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSenderClicked() {
        Message message = this.activity.message;
        if (message != null && message.getSender() != null) {
           // The profile screen receives only the participant's object id.
           this.activity.startActivity(ProfilePublicActivity.createIntent(this.activity.getApplicationContext(), message.getSender().getObjectId()));
        }
    }

    @Override
    public void onMessengerClicked() {
        Message message = this.activity.message;
        if (message != null && message.getMessenger() != null) {
           this.activity.startActivity(ProfilePublicActivity.createIntent(this.activity.getApplicationContext(), message.getMessenger().getObjectId()));
        }
    }

    @Override
    public void onRecipientClicked() {
        Message message = this.activity.message;
        if (message != null && message.getRecipient() != null) {
           this.activity.startActivity(ProfilePublicActivity.createIntent(this.activity.getApplicationContext(), message.getRecipient().getObjectId()));
        }
    }
}
