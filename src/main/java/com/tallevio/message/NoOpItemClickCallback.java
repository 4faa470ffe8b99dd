/*
 * Null-object callback used when no item click callback is set.
 */
package com.tallevio.message;

final class NoOpItemClickCallback implements ItemClickCallback {
    @Override
    public void onItemClick(int position, Message message) {

    }
}
