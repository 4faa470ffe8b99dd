/*
 * Names the compose screen's steps, as passed to showScreen.
 */
package com.tallevio.message;

public enum ComposeStep {
    CHOSE_RECIPIENT,
    WRITE,
    CHOSE_MESSENGER,
    CONFIRM
}
