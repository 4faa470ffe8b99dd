/*
 * Receives taps on message rows, with the data position and message.
 */
package com.tallevio.message;

public interface ItemClickCallback {

    void onItemClick(int position, Message message);
}
