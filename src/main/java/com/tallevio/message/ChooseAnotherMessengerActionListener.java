/*
 * Handles the action click by opening the compose flow at the choose-messenger step for the
 * activity's current message, then setting result code 7993 and closing the detail activity.
 */
package com.tallevio.message;

class ChooseAnotherMessengerActionListener extends ProfileLinkClickListener {
    final MessageDetailActivity activity;

    ChooseAnotherMessengerActionListener(MessageDetailActivity messageDetailActivity) {
        super(messageDetailActivity);
        activity =  messageDetailActivity;
    }

    @Override
    public void onActionClicked() {
        activity.startActivity(
                activity.message.getChooseMessengerIntent(activity.getApplicationContext()));
        // The result is set before finish() so that it is what the calling screen receives when
        // this activity closes.
        activity.setResult(7993);
        activity.finish();
    }
}
