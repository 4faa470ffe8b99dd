/*
 * Keeps the inherited profile navigation for sender, messenger and recipient, but does nothing
 * when the action is clicked.
 */
package com.tallevio.message;

class EmptyProfileLinkClickListener extends ProfileLinkClickListener {
    final MessageDetailActivity detailActivity;

    EmptyProfileLinkClickListener(MessageDetailActivity activity) {
        super(activity);
        this.detailActivity = activity;
    }

    @Override
    public void onActionClicked() {

    }
}
