/*
 * Receives the clicks MessageDetailView forwards: the action button and the sender, messenger and
 * recipient avatars.
 */
package com.tallevio.message.views;

public interface MessageDetailListener {

    void onActionClicked();

    void onSenderClicked();

    void onMessengerClicked();

    void onRecipientClicked();

}
