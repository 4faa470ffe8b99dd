package com.tallevio.message;

/**
 * The compose screen as its presenters and its status controller see it.
 */
public interface ComposeMessageView extends MessageActionListener {
}
