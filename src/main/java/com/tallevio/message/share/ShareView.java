package com.tallevio.message.share;

import android.app.Activity;

import com.facebook.widget.FacebookDialog;
import com.tallevio.message.Message;
import com.tallevio.user.PublicUser;

/**
 * Contract for the share screen: supplies the session and typed message, and receives progress,
 * user list and send-state changes.
 */
public interface ShareView {
  Message getSession();

  String getMessage();

  void clearMessage();

  void showProgress();

  void hideProgress();

  void onFacebookDialog(FacebookDialog request);

  void addUser(PublicUser user);

  void removeUser(PublicUser user);

  void setMessage(String message);

  void setTitle2(String text);

  Activity getActivity();

  void setSendEnabled(boolean enabled);
}
