package com.tallevio.message.views;

import com.tallevio.message.actions.ChipFormatter;
import com.tallevio.message.actions.Labeled;

/**
 * Wraps each label in an action tag: a label Reply gives <action>Reply</action>, and a null label
 * gives <action>null</action>.
 */
class MessageActionFormatter implements ChipFormatter {
	final MessageWriteView writeView;

	MessageActionFormatter(final MessageWriteView instance) {
		writeView = instance;
	}

	/* (non-Javadoc)
	 * @see com.tallevio.message.actions.ChipFormatter#formatChip(com.tallevio.message.actions.Labeled)
	 */
	@Override
	public String formatChip(Labeled action) {
		// Build the fancy chip content with xml like styling
		return String.format("<action>%s</action>", action.getLabel());
	}

}
