/*
 * Callback pair marking when a gesture begins and when it ends.
 */
package com.tallevio.widget;

public interface GestureListener {
    void onGestureStart();
    void onGestureEnd();
}
