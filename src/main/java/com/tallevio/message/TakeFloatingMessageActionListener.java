/*
 * Handles the action click by asking the owning activity to start delivery authorization, the same
 * call the accept-mission listener makes.
 */
package com.tallevio.message;

class TakeFloatingMessageActionListener extends ProfileLinkClickListener {

    final MessageDetailActivity activity;

    TakeFloatingMessageActionListener(MessageDetailActivity messageDetailActivity) {
        super(messageDetailActivity);
        activity = messageDetailActivity;
    }

    @Override
    public void onActionClicked() {
        activity.startDeliveryAuthorization();
    }
}
