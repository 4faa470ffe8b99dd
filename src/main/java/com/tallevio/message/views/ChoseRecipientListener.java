package com.tallevio.message.views;

import com.tallevio.message.BaseMessageListener;

/**
 * Callbacks from the recipient-choice screen, on top of those in BaseMessageListener.
 */
public interface ChoseRecipientListener extends BaseMessageListener {

    void onKeyboardToggled(boolean keyboardVisible);

    void onSendRequested();

    void onCancelRequested();

    void onRecipientSelected();

}
