/*
 * Shows one message as a vertical layout inflated from message_detail. It holds an optional header
 * filled from a MessageDetailsBuilder, avatars and first names for sender, messenger and
 * recipient, the body, a status line, a relative timestamp and one action button. Every view is
 * bound once in the constructor, so callers can run the independent setters in any order after
 * construction. Taps on the action button and the three avatars all arrive at onClick and are
 * forwarded to the single MessageDetailListener given to setUXListener; with no listener set, the
 * taps are dropped.
 */
package com.tallevio.message.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallevio.android.R;
import com.tallevio.fonts.FontFace;
import com.tallevio.fonts.FontLoader;
import com.tallevio.message.Message;
import com.tallevio.message.MessageStatus;
import com.tallevio.user.PublicUser;
import com.tallevio.widget.SelfieImageView;

import java.util.Date;

public class MessageDetailView extends LinearLayout implements View.OnClickListener {
	
	/**
	 * Pixel size passed with each avatar URL so images load at thumbnail scale; it is read once in
	 * initView.
	 */
	private int thumbnailSize;
    private View headerBox;
    private TextView headerTime;
    /**
     * Header text views, each shown or hidden by setupMessageHeader depending on whether its
     * builder field is empty.
     */
    private TextView headerTimeSubtext, headerStatic1,headerStatic2,headerStatic3,headerPerson1,headerPerson2;
    private TextView bodyText;
    private SelfieImageView senderImage;
    private TextView senderName;
    private SelfieImageView messengerImage;
    private TextView messengerName;
    private SelfieImageView recipientImage;
    private TextView recipientName;
    private TextView statusText;
    private TextView timestampText;
    private Button actionButton;
    /**
     * Single receiver for forwarded clicks; it may stay null, in which case each notify method
     * does nothing.
     */
    private MessageDetailListener uxListener;

    public MessageDetailView(Context context) {
        super(context);
        initView(context, null, 0, 0);
    }

    public MessageDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0, 0);
    }

    public MessageDetailView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr, 0);
    }

    /**
     * Needs API 21 for the four-argument LinearLayout constructor; every constructor funnels into
     * initView, so setup is identical whichever one runs.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MessageDetailView(Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Inflation must come before bindViews, because findViewById only finds the children once
     * message_detail has been added to this layout. This view registers itself as the click
     * handler for the three avatars and the action button, so all four taps reach onClick.
     */
    private void initView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        setOrientation(VERTICAL);
        inflate(context, R.layout.message_detail, this);
        bindViews();
        senderImage.setOnClickListener(this);
        messengerImage.setOnClickListener(this);
        recipientImage.setOnClickListener(this);
        thumbnailSize = getContext().getResources().getDimensionPixelSize(R.dimen.sizeThumbnailUserItem);
        actionButton.setOnClickListener(this);
    }

    private void bindViews() {
    	headerBox = findViewById(R.id.boxHeader);
        headerTime = (TextView) findViewById(R.id.txtHeaderTime);
        headerTimeSubtext = (TextView) findViewById(R.id.txtHeaderTimeSubtext);
        headerStatic1 = (TextView) findViewById(R.id.txtHeaderStatic1);
        headerStatic2 = (TextView) findViewById(R.id.txtHeaderStatic2);
        headerStatic3 = (TextView) findViewById(R.id.txtHeaderStatic3);
        headerPerson1 = (TextView) findViewById(R.id.txtHeaderPerson1);
        headerPerson2 = (TextView) findViewById(R.id.txtHeaderPerson2);
        bodyText = (TextView) findViewById(R.id.txtMessageBody);
        statusText = (TextView) findViewById(R.id.txtMessageStatus);
        timestampText = (TextView) findViewById(R.id.txtMessageTimestamp);
        senderImage = (SelfieImageView) findViewById(R.id.imgSender);
        senderName = (TextView) findViewById(R.id.txtSender);
        messengerImage = (SelfieImageView) findViewById(R.id.imgMessenger);
        messengerName = (TextView) findViewById(R.id.txtMessenger);
        recipientImage = (SelfieImageView) findViewById(R.id.imgRecipient);
        recipientName = (TextView) findViewById(R.id.txtRecipient);
        actionButton = (Button) findViewById(R.id.btnMessageAction);
        
        // Fonts are applied once here, and text set later keeps the typeface. The static header
        // lines and the action button use POPPED; every other text view uses VAUD.
        FontLoader.applyFont(headerTime, FontFace.VAUD, Typeface.NORMAL);
        FontLoader.applyFont(headerTimeSubtext, FontFace.VAUD, Typeface.NORMAL);
        FontLoader.applyFont(headerStatic1, FontFace.POPPED, Typeface.NORMAL);
        FontLoader.applyFont(headerStatic2, FontFace.POPPED, Typeface.NORMAL);
        FontLoader.applyFont(headerStatic3, FontFace.POPPED, Typeface.NORMAL);
        FontLoader.applyFont(headerPerson1, FontFace.VAUD, Typeface.NORMAL);
        FontLoader.applyFont(headerPerson2, FontFace.VAUD, Typeface.NORMAL);
        FontLoader.applyFont(bodyText, FontFace.VAUD, Typeface.NORMAL);
        FontLoader.applyFont(statusText, FontFace.VAUD, Typeface.NORMAL);
        FontLoader.applyFont(timestampText, FontFace.VAUD, Typeface.NORMAL);
        FontLoader.applyFont(senderName, FontFace.VAUD, Typeface.NORMAL);
        FontLoader.applyFont(messengerName, FontFace.VAUD, Typeface.NORMAL);
        FontLoader.applyFont(recipientName, FontFace.VAUD, Typeface.NORMAL);
        FontLoader.applyFont(actionButton, FontFace.POPPED, Typeface.NORMAL);
    }

    /**
     * Matches by identity against the bound views; a click from any other view is ignored.
     */
    @Override
    public void onClick(View v) {
        if (v == actionButton) {
            notifyActionClicked();
        } else if (v == senderImage) {
            notifySenderClicked();
        } else if (v == messengerImage) {
            notifyMessengerClicked();
        } else if (v == recipientImage) {
            notifyRecipientClicked();
        }
    }

    private void notifyActionClicked() {
        if (uxListener != null) {
            uxListener.onActionClicked();
        }
    }

    private void notifySenderClicked() {
        if (uxListener != null) {
            uxListener.onSenderClicked();
        }
    }

    private void notifyMessengerClicked() {
        if (uxListener != null) {
            uxListener.onMessengerClicked();
        }
    }

    private void notifyRecipientClicked() {
        if (uxListener != null) {
            uxListener.onRecipientClicked();
        }
    }

    /**
     * Replaces any earlier listener; passing null stops forwarding.
     */
    public void setUXListener(MessageDetailListener listener) {
        uxListener = listener;
    }

    /**
     * A null sender clears the avatar, shows the treeQuestionsMarks string and makes the avatar
     * unclickable, so taps on it no longer reach onClick. A sender without a profile image keeps
     * its name and stays clickable; only the picture is cleared.
     */
    public void setSender(PublicUser sender) {
        if (sender != null) {
            if (sender.getProfileImage() != null) {
                senderImage.setImageUrl(sender.getProfileImage().getUrl(),
                        thumbnailSize);
            } else {
                senderImage.clearImage();
            }
            senderName.setText(sender.getFirstName());
            senderImage.setClickable(true);
        } else {
            senderImage.clearImage();
            senderName.setText(R.string.treeQuestionsMarks);
            senderImage.setClickable(false);
        }
    }

    /**
     * Follows the same rules as setSender, except that a null messenger shows the
     * messengerSomebody string.
     */
    public void setMessenger(PublicUser messenger) {
        if (messenger != null) {
            if (messenger.getProfileImage() != null) {
                messengerImage.setImageUrl(messenger.getProfileImage().getUrl(),
                        thumbnailSize);
            } else {
                messengerImage.clearImage();
            }
            messengerName.setText(messenger.getFirstName());
            messengerImage.setClickable(true);
        } else {
            messengerImage.clearImage();
            messengerName.setText(R.string.messengerSomebody);
            messengerImage.setClickable(false);
        }
    }

    /**
     * Follows the same rules as setSender, including the treeQuestionsMarks placeholder for null.
     */
    public void setRecipient(PublicUser recipient) {
        if (recipient != null) {
            if (recipient.getProfileImage() != null) {
                recipientImage.setImageUrl(recipient.getProfileImage().getUrl(),
                        thumbnailSize);
            } else {
                recipientImage.clearImage();
            }
            recipientName.setText(recipient.getFirstName());
            recipientImage.setClickable(true);
        } else {
            recipientImage.clearImage();
            recipientName.setText(R.string.treeQuestionsMarks);
            recipientImage.setClickable(false);
        }
    }

    public void setBody(CharSequence body) {
        bodyText.setText(body);
    }

    /**
     * A non-null status gets its text from Message.getStatusText, wrapped in the formatMsgStatus
     * format. Null blanks the line instead of leaving the previous status.
     */
    public void setStatus(MessageStatus status) {
        if (status != null) {
            CharSequence statusValue = Message.getStatusText(getContext(),
                    status);
            statusText.setText(getContext().getString(R.string.formatMsgStatus,
                    statusValue));
        } else {
            statusText.setText("");
        }
    }

    /**
     * Writes the confirm text through the same formatMsgStatus format, whatever status was set
     * before; a later setStatus overwrites it.
     */
    public void showConfirmedStatus() {
        statusText.setText(getContext().getString(
                R.string.formatMsgStatus,
                getContext().getText(R.string.msgStatusConfirm)));
    }

    /**
     * The relative span is measured from the current time at the moment of the call, so a
     * timestamp three hours old yields text such as 3 hours ago inside
     * formatMessageDetailTimestamp. The text is not refreshed afterwards, and null clears it.
     */
    public void setTimestamp(Date timestamp) {
        if (timestamp != null) {
            CharSequence relative = DateUtils.getRelativeTimeSpanString(
                    timestamp.getTime());
            String formatted = getContext().getString(
                    R.string.formatMessageDetailTimestamp, relative);
            timestampText.setText(formatted);
        } else {
            timestampText.setText("");
        }
    }

    public void setMessageActionButtonText(CharSequence value) {
        actionButton.setText(value);
    }

    /**
     * Expects one of View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    public void setMessageActionButtonVisibility(int visibility) {
        actionButton.setVisibility(visibility);
    }
    
    /**
     * A null builder, or one whose hasContent() is false, hides the whole header box. Otherwise
     * each of the seven text fields is shown only when non-empty and set GONE when empty or null,
     * so collapsed lines take no space. For example, a builder holding only title and hint shows
     * headerTime and headerStatic3 and hides the other five.
     */
    public void setupMessageHeader(MessageDetailsBuilder builder) {
    	if ( builder != null && builder.hasContent()) {
    		
    		headerBox.setVisibility(View.VISIBLE);
    		
    		if ( !TextUtils.isEmpty(builder.title)) {
    			headerTime.setText(builder.title);
    			headerTime.setVisibility(View.VISIBLE);
    			// The builder gets a reference to this view only while a title is shown; without a
    			// title it is handed null.
    			builder.setDetailView(this);
    		} else {
    			headerTime.setVisibility(View.GONE);
    			builder.setDetailView(null);
    		}
    		
    		if ( !TextUtils.isEmpty(builder.subtitle)) {
    			headerTimeSubtext.setText(builder.subtitle);
    			headerTimeSubtext.setVisibility(View.VISIBLE);
    		} else {
    			headerTimeSubtext.setVisibility(View.GONE);
    		}
    		
    		if ( !TextUtils.isEmpty(builder.text)) {
    			headerStatic1.setText(builder.text);
    			headerStatic1.setVisibility(View.VISIBLE);
    		} else {
    			headerStatic1.setVisibility(View.GONE);
    		}
    		
    		if ( !TextUtils.isEmpty(builder.label)) {
    			headerStatic2.setText(builder.label);
    			headerStatic2.setVisibility(View.VISIBLE);
    		} else {
    			headerStatic2.setVisibility(View.GONE);
    		}
    		
    		if ( !TextUtils.isEmpty(builder.hint)) {
    			headerStatic3.setText(builder.hint);
    			headerStatic3.setVisibility(View.VISIBLE);
    		} else {
    			headerStatic3.setVisibility(View.GONE);
    		}
    		
    		if ( !TextUtils.isEmpty(builder.caption)) {
    			headerPerson1.setText(builder.caption);
    			headerPerson1.setVisibility(View.VISIBLE);
    		} else {
    			headerPerson1.setVisibility(View.GONE);
    		}
    		
    		if ( !TextUtils.isEmpty(builder.footer)) {
    			headerPerson2.setText(builder.footer);
    			headerPerson2.setVisibility(View.VISIBLE);
    		} else {
    			headerPerson2.setVisibility(View.GONE);
    		}
    		
    			
    	} else {
    		headerBox.setVisibility(View.GONE);
    	}
    }
    
    /**
     * Changes only the text of headerTime, not its visibility, so text set while the title line is
     * GONE stays hidden until setupMessageHeader shows it.
     */
    final void setHeaderTime(CharSequence text) {
    	headerTime.setText(text);
    }

	/**
	 * Sets the header box visibility directly; the next setupMessageHeader call recomputes it from
	 * the builder.
	 */
	public void setMessageHeaderVisibility(int visibility) {
		headerBox.setVisibility(visibility);
	}
}
