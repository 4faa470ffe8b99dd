package com.tallevio.message;

/**
 * When the action is clicked, delivery authorization starts on the owning detail activity.
 */
class MessageRefreshTask extends ProfileLinkClickListener {

    final MessageDetailActivity activity;

    MessageRefreshTask(MessageDetailActivity messageDetailActivity) {
        super(messageDetailActivity);
        activity = messageDetailActivity;
    }

    @Override
    public void onActionClicked() {
        activity.startDeliveryAuthorization();
    }
}
