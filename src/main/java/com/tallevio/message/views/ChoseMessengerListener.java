/*
 * Extends BaseMessageListener with two callbacks: a let-it-float request and a reload request.
 */
package com.tallevio.message.views;

import com.tallevio.message.BaseMessageListener;

public interface ChoseMessengerListener extends BaseMessageListener {

    void onLetItFloatRequested();
    void onReloadRequested();

}
