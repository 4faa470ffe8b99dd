package com.tallevio.mission;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tallevio.BaseActivity;
import com.tallevio.android.R;
import com.tallevio.fonts.FontFace;
import com.tallevio.fonts.FontLoader;
import com.tallevio.fonts.SpanUtils;
import com.tallevio.notification.NotificationActionsActivity;
import com.tallevio.notification.NotificationGroup;
import com.tallevio.notification.ParseNotification;
import com.tallevio.widget.GestureListener;

public class MessengerScreenRecipientOptedInActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Create an intent to start this activity
	 * @param context the context of the application or activity
	 * @param notification the notification holding the message and the recipient name
	 * @param fromNotification value stored in the intent extras
	 * @return an intent that can be used to start this activity
	 */
	public static Intent createIntent(Context context, ParseNotification notification, boolean fromNotification) {
		// Needs a non-null notification whose getMessage() is non-null, because the message id is
		// read right away.
		Intent intent = new Intent(context, MessengerScreenRecipientOptedInActivity.class);
		intent.putExtra("notificationId", notification.getObjectId());
		intent.putExtra("messageId", notification.getMessage().getObjectId());
		intent.putExtra("recipientName", notification.getRecipientName());
		intent.putExtra("fromNotification", fromNotification);
		return intent;
	}

	/**
	 * Create an intent to start this activity
	 * @param context the context of the application or activity
	 * @param notificationId id of the notification
	 * @param messageId id of the message
	 * @param recipientName name of the recipient
	 * @return an intent that can be used to start this activity
	 */
	public static Intent createIntent(Context context, String notificationId, String messageId, CharSequence recipientName) {
		// Same extras as the notification overload, with fromNotification always false.
		Intent intent = new Intent(context, MessengerScreenRecipientOptedInActivity.class);
		intent.putExtra("notificationId", notificationId);
		intent.putExtra("messageId", messageId);
		intent.putExtra("recipientName", recipientName);
		intent.putExtra("fromNotification", false);
		return intent;
	}

    private GestureListener animatedWidget;
    private TextView staticPartOne;
    private TextView staticPartTwo;
    private TextView recipientView;
    private Button letsStartButton;
    private Button dismissButton;
    private String messageId;
    private String notificationId;
    private boolean fromNotification;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView must come before bindViews, whose view lookups return null without this
		// layout; recipientView is only set once bindViews has run.
		setContentView(R.layout.activity_messenger_screen_recipient_opted_in);

		// Bind the views
		bindViews();

		this.setupBackNavigation();

		// Get the notification id from the intent
		notificationId = getIntent().getStringExtra("notificationId");
		messageId = getIntent().getStringExtra("messageId");
		// Defaults to false when the extra is absent. Below, getString falls back to the generic
		// word when recipientName is missing, null or not a String. getExtras must not be null.
		fromNotification = getIntent().getBooleanExtra("fromNotification", false);
		
		// Get the recipient name from the intent or use a generic word
		recipientView.setText(getIntent().getExtras().getString("recipientName", getString(R.string.somebody)));

		// Unlike the other mission screens, this one calls onGestureStart before onGestureEnd.
		animatedWidget.onGestureStart();
		animatedWidget.onGestureEnd();

		// Only on first creation. After a rotation or restore, savedInstanceState is non-null, so
		// the notification is not marked or removed a second time.
		if(savedInstanceState == null) {
			// Mark the notification as read
			ParseNotification.markAsReadById(this, notificationId);
			NotificationGroup.getInstance(this).remove(notificationId, false);
		}
	}

	/**
	 * Bind the views, fonts and click handlers
	 */
	private void bindViews() {
		// Each cast throws ClassCastException if the layout's view type does not match.
		animatedWidget = (GestureListener)findViewById(R.id.animatedWidget);
		staticPartOne = (TextView) findViewById(R.id.txtStaticPart1);
		staticPartTwo = (TextView) findViewById(R.id.txtStaticPart2);
		recipientView = (TextView) findViewById(R.id.txtRecipient);
		letsStartButton = (Button)findViewById(R.id.btnLetsStart);
		dismissButton = (Button)findViewById(R.id.btnDismissMission);
		
		// Set the fonts
		FontLoader.applyFont(recipientView, FontFace.VAUD, Typeface.NORMAL);
		FontLoader.applyFont(staticPartOne, FontFace.POPPED, Typeface.NORMAL);
		FontLoader.applyFont(staticPartTwo, FontFace.POPPED, Typeface.NORMAL);
		FontLoader.applyFont(letsStartButton, FontFace.POPPED, Typeface.NORMAL);
		FontLoader.applyFont(dismissButton, FontFace.POPPED, Typeface.NORMAL);
		
		// Add the span
		SpanUtils.setSpannedText(dismissButton, getText(R.string.dismissMission), new UnderlineSpan(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		// Bind the event handlers
		letsStartButton.setOnClickListener(this);
		dismissButton.setOnClickListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == android.R.id.home) {			
			// Make sure the user is well navigated to the top of this application
			if (getCallingActivity()!=null) {
				finish();
			}
			else {
				TaskStackBuilder.create(this).addNextIntentWithParentStack(NotificationActionsActivity.createIntent(this)).startActivities();
				finish();
			}
			return true;
		}
		

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		// Views are compared by reference, so only the two buttons bound in bindViews do anything.
		if (v == letsStartButton) {
			startMission();
		}
		else if (v == dismissButton) {
			dismissMission();
		}
	}

	/**
	 * Start the mission
	 */
	private void startMission() {
		// Finishing after startActivity drops this screen from the back stack, so Back from
		// MissionActivity skips it.
		startActivity(MissionActivity.newIntent(this, messageId));
		finish();
	}
	
	/**
	 * Dismiss the mission
	 */
	private void dismissMission() {
		// Uses the application context because this activity finishes right after the call.
		MissionMessageFetcher.fetchMessage(getApplicationContext(), messageId);

		// simply finish the screen
		finish();
	}
}
