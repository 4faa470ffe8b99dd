package com.tallevio.message.views;

import android.text.TextUtils;

/**
 * Holds the texts displayed by a MessageDetailView
 */
public class MessageDetailsBuilder {

	/**
	 * Only setTitle pushes its value to this view, and only when it is non-null; the other setters
	 * just store their value.
	 */
	private MessageDetailView detailView;
	/**
	 * Sets the detailview for the builder
	 * @param detailView the view this builder is working for
	 */
	void setDetailView(MessageDetailView detailView) {
		this.detailView = detailView;
	}

	CharSequence title;

	/**
	 * Sets the title
	 */
	public MessageDetailsBuilder setTitle(CharSequence sequence) {
		this.title = sequence;
		// Update the attached view right away
		if (detailView!=null) {
			detailView.setHeaderTime(sequence);
		}
		return this;
	}

	CharSequence subtitle;

	/**
	 * Sets the subtitle
	 */
	public MessageDetailsBuilder setSubtitle(CharSequence sequence) {
		this.subtitle = sequence;
		return this;
	}

	CharSequence text;

	/**
	 * Sets the content of details
	 */
	public MessageDetailsBuilder setText(CharSequence sequence) {
		this.text = sequence;
		return this;
	}

	CharSequence label;

	/**
	 * Label for the details
	 */
	public MessageDetailsBuilder setLabel(CharSequence sequence) {
		this.label = sequence;
		return this;
	}

	CharSequence hint;


	CharSequence caption;

	/**
	 * Sets the caption of the details
	 */
	public MessageDetailsBuilder setCaption(CharSequence sequence) {
		this.caption = sequence;
		return this;
	}


	CharSequence footer;

	/**
	 * Checks if the details builder has some content to display
	 */
	final boolean hasContent() {
		// True as soon as any one of the seven texts is non-null and has at least one character; a
		// builder holding only nulls or zero-length texts has no content.
		return
			!TextUtils.isEmpty(text) ||
			!TextUtils.isEmpty(label) ||
			!TextUtils.isEmpty(hint) ||
			!TextUtils.isEmpty(caption) ||
			!TextUtils.isEmpty(footer) ||
			!TextUtils.isEmpty(title) ||
			!TextUtils.isEmpty(subtitle);
	}
}
