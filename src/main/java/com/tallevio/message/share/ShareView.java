package com.tallevio.message.share;

import android.app.Activity;

import com.facebook.widget.FacebookDialog;
import com.tallevio.message.Message;
import com.tallevio.user.PublicUser;

/**
 * Contract of the compose screen with its step presenters: supplies the message and the
 * recipient's first name, and receives the chosen recipient, body and messenger, send and
 * custom-action requests, and send-state changes.
 */
public interface ShareView {
  Message getMessage();

  String getRecipientFirstName();

  void clearMessenger();

  void send();

  void writeCustomAction();

  void showFacebookDialog(FacebookDialog request);

  void chooseRecipient(PublicUser user);

  void chooseMessenger(PublicUser user);

  void submitBody(String body);

  void setBody(String body);

  Activity getActivity();

  void setSendEnabled(boolean enabled);
}
