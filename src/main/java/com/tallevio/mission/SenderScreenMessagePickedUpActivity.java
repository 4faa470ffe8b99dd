/*
 * Tells the sender that their message was picked up, naming the recipient and messenger.
 * createIntent reads the names from the notification's localisation arguments and passes them,
 * with the notification and message ids, as extras. onCreate shows the names, using a generic
 * fallback when one is missing, and on first creation marks the notification read and removes it
 * from NotificationGroup. The details button opens the message detail screen with both ids and
 * finishes this one; Up either finishes or rebuilds the stack, depending on whether there is a
 * calling activity.
 */
package com.tallevio.mission;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tallevio.BaseActivity;
import com.tallevio.DeepLinks;
import com.tallevio.android.R;
import com.tallevio.fonts.FontFace;
import com.tallevio.fonts.FontLoader;
import com.tallevio.message.Message;
import com.tallevio.message.MessageDetailActivity;
import com.tallevio.notification.NotificationActionsActivity;
import com.tallevio.notification.NotificationGroup;
import com.tallevio.notification.ParseNotification;
import com.tallevio.widget.GestureListener;

import java.util.List;

public class SenderScreenMessagePickedUpActivity extends BaseActivity implements View.OnClickListener {

	public static Intent createIntent(Context context, ParseNotification notification, boolean fromNotification) {
		Intent i = new Intent(context, SenderScreenMessagePickedUpActivity.class);
		i.setData(DeepLinks.notificationUriFor(notification));
		// These extra keys are plain literals that onCreate reads back, so both sides must use the
		// same strings.
		i.putExtra("notificationId", notification.getObjectId());
		String recipientName, messengerName;
		// locArgs position 0 is the recipient and position 1 the messenger. For an empty list the
		// recipient comes from getRecipientName and the messenger is left null.
		List<String> locArgs = notification.getLocArgs();
		if (locArgs.size() > 0) {
			recipientName = locArgs.get(0);
		} else {
			recipientName = notification.getRecipientName();
		}
		if (locArgs.size() > 1) {
			messengerName = locArgs.get(1);
		} else {
			messengerName = null;
		}
		Message message = notification.getMessage();
		if (message != null) {
			// Without a message no messageId extra is added, so onCreate reads null and passes it
			// on to the detail screen.
			i.putExtra("messageId", message.getObjectId());
		}
		// Null names are left out so onCreate's fallback text applies.
		if (recipientName != null) {
			i.putExtra("recipientName", recipientName);
		}
		if (messengerName != null) {
			i.putExtra("messengerName", messengerName);
		}
		i.putExtra("fromNotification", fromNotification);
		return i;
	}

	private TextView recipientView;
	private TextView messengerView;
	private Button detailsButton;
	private String notificationId;
	private String messageId;
	private boolean fromNotification;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sender_screen_message_pickedup);
		bindViews();
		setupBackNavigation();
		
		notificationId = getIntent().getStringExtra("notificationId");
		messageId = getIntent().getStringExtra("messageId");
		// getExtras is not null because createIntent always adds extras; the default text is used
		// when a name extra is absent.
		recipientView.setText(getIntent().getExtras().getString("recipientName", getString(R.string.somebody)));
		messengerView.setText(getIntent().getExtras().getString("messengerName", getString(R.string.somebody)));
		fromNotification = getIntent().getBooleanExtra("fromNotification", false);
		
		// savedInstanceState is null only on first creation, so a recreated activity does not mark
		// the notification read or remove it again.
		if (savedInstanceState == null) {
			ParseNotification.markAsReadById(this, notificationId);
			NotificationGroup.getInstance(this).remove(notificationId, false);
		}
	}

	private void bindViews() {
		GestureListener mouthWidget = (GestureListener) findViewById(R.id.animatedWidget);
		TextView staticPart1 = (TextView) findViewById(R.id.txtStaticPart1);
		TextView staticPart2 = (TextView) findViewById(R.id.txtStaticPart2);
		TextView staticPart3 = (TextView) findViewById(R.id.txtStaticPart3);
		recipientView = (TextView) findViewById(R.id.txtRecipient);
		messengerView = (TextView) findViewById(R.id.txtMessenger);
		detailsButton = (Button) findViewById(R.id.btnSeeDetails);
		FontLoader.applyFont(staticPart1, FontFace.POPPED, Typeface.NORMAL);
		FontLoader.applyFont(staticPart2, FontFace.POPPED, Typeface.NORMAL);
		FontLoader.applyFont(staticPart3, FontFace.POPPED, Typeface.NORMAL);
		FontLoader.applyFont(recipientView, FontFace.VAUD, Typeface.NORMAL);
		FontLoader.applyFont(messengerView, FontFace.VAUD, Typeface.NORMAL);
		FontLoader.applyFont(detailsButton, FontFace.POPPED, Typeface.NORMAL);

		detailsButton.setOnClickListener(this);
		mouthWidget.onGestureEnd();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// A caller waiting for a result gets control back by finishing; otherwise the parent
			// stack is rebuilt.
			if (getCallingActivity() != null) {
				finish();
			} else {
				Intent upIntent  = NotificationActionsActivity.createIntent(this);
				TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).startActivities();
				finish();
			}
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onClick(View view) {
		if (view == detailsButton) {
			openDetails();
		}
	}

	private void openDetails() {
		startActivity(MessageDetailActivity.createIntentWithIds(this, notificationId, messageId));
		// Finishing here means Back from the detail screen does not return to this screen.
		finish();
	}

}
