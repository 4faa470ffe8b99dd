/*
 * Sender-side screen shown when a mission completes. createIntent packs the notification's ID,
 * message ID, recipient name and origin flag into extras, and onCreate reads them back, shows the
 * recipient name and prepares a plain-text share intent. The share and no-thanks buttons are shown
 * only when some installed activity can receive that share intent. On first creation the
 * notification is marked read and removed from the notification group. The up button either
 * finishes or rebuilds a back stack through NotificationActionsActivity.
 */
package com.tallevio.mission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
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
import com.tallevio.DeepLinks;
import com.tallevio.RemoteConfig;
import com.tallevio.android.R;
import com.tallevio.fonts.FontFace;
import com.tallevio.fonts.FontLoader;
import com.tallevio.fonts.SpanUtils;
import com.tallevio.message.Message;
import com.tallevio.notification.NotificationActionsActivity;
import com.tallevio.notification.NotificationGroup;
import com.tallevio.notification.ParseNotification;
import com.tallevio.widget.MouthWidget;

import java.util.List;

/**
 * This activity is shown to the sender when the mission completes.
 * It lets the sender share the app or leave the screen.
 */
public class SenderScreenMissionCompleteActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Builds the launch intent. The notification URI is set as data so intents for different
     * notifications still differ under Intent.filterEquals, which ignores extras. messageId and
     * recipientName are added only when the notification has a message, and recipientName takes
     * getRecipientName().
     */
    public static final Intent createIntent(Context context, ParseNotification notification, boolean fromNotification) {
        Intent intent = new Intent(context, SenderScreenMissionCompleteActivity.class);
        intent.setData(DeepLinks.notificationUriFor(notification));
        intent.putExtra("notificationId", notification.getObjectId());
        Message message = notification.getMessage();
        if (message != null) {
            intent.putExtra("messageId", message.getObjectId());
            intent.putExtra("recipientName", notification.getRecipientName());
        }
        intent.putExtra("fromNotification", fromNotification);
        return intent;
    }

    private MouthWidget animatedWidget;
    private TextView recipientText;
    private TextView staticText;
    private Button shareButton;
    private Button noThanksButton;

    private String notificationId;
    private String messageId;
    private boolean fromNotification;
    private Intent shareIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sender_screen_mission_complete);
        // bindViews binds the views, so it must run before recipientText is set below.
        bindViews();
        setupBackNavigation();

        notificationId = getIntent().getStringExtra("notificationId");
        messageId = getIntent().getStringExtra("messageId");
        String recipientName = getIntent().getStringExtra("recipientName");
        fromNotification = getIntent().getBooleanExtra("fromNotification", false);

        // Show recipient name
        recipientText.setText(recipientName == null ? getString(R.string.somebody) : recipientName);

        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        String subject = getString(R.string.shareSubject);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(Intent.EXTRA_TITLE, subject);
        // The website URL comes from RemoteConfig at creation time and is appended after a blank
        // line, so the shared text follows whatever that config currently returns.
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.shareMessage) + "\n\n" + RemoteConfig.getWebsiteUrl());
        // With flags 0 this lists every activity that accepts a text/plain ACTION_SEND. An empty
        // list hides both buttons, because the chooser would have nothing to offer.
        List<ResolveInfo> shareActivities = getPackageManager().queryIntentActivities(shareIntent, 0);
        shareButton.setVisibility(shareActivities.size() > 0 ? View.VISIBLE : View.GONE);
        noThanksButton.setVisibility(shareActivities.size() > 0 ? View.VISIBLE : View.GONE);

        // savedInstanceState is null only on the first creation, so a recreation such as a
        // rotation does not mark the notification read or remove it from the group a second time.
        if (savedInstanceState == null) {
            // Mark the notification as read
            ParseNotification.markAsReadById(this, notificationId);
            NotificationGroup.getInstance(this).remove(notificationId, false);
        }
    }

    /**
     * Binds the views, applies the POPPED font, underlines the no-thanks label and routes both
     * button clicks to this activity's onClick.
     */
    private void bindViews() {
        animatedWidget = (MouthWidget) findViewById(R.id.animatedWidget);
        recipientText = (TextView) findViewById(R.id.txtRecipient);
        staticText = (TextView) findViewById(R.id.txtStatic);
        shareButton = (Button) findViewById(R.id.btnShare);
        noThanksButton = (Button) findViewById(R.id.btnNoThanks);

        FontLoader.applyFont(recipientText, FontFace.POPPED, Typeface.NORMAL);
        FontLoader.applyFont(staticText, FontFace.POPPED, Typeface.NORMAL);
        FontLoader.applyFont(shareButton, FontFace.POPPED, Typeface.NORMAL);
        FontLoader.applyFont(noThanksButton, FontFace.POPPED, Typeface.NORMAL);

        SpanUtils.setSpannedText(noThanksButton, getText(R.string.noThanks), new UnderlineSpan(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        shareButton.setOnClickListener(this);
        noThanksButton.setOnClickListener(this);

        // Called once during binding, after the view is found and before the screen is shown.
        animatedWidget.onGestureEnd();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = true;
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // getCallingActivity is non-null only when this screen was started for a result, so
            // the caller is still below it and finishing is enough to go back.
            if (getCallingActivity() != null) {
                finish();
            } else {
                // When there is no caller, for example when opened from a notification, this
                // builds NotificationActionsActivity with its declared parent stack before
                // finishing, so Up lands in the app instead of leaving it.
                TaskStackBuilder.create(this).addNextIntentWithParentStack(NotificationActionsActivity.createIntent(this)).startActivities();
                finish();
            }
        } else {
            // Items other than home fall back to BaseActivity's handling, and the result is passed
            // through unchanged.
            res = super.onOptionsItemSelected(item);
        }

        return res;
    }

    @Override
    public void onClick(View view) {
        // Views are compared by reference to the bound button fields. Any other view is ignored.
        if (view == shareButton) {
            share();
        } else if (view == noThanksButton) {
            goBack();
        }
    }

    private void share() {
        // The chooser is shown even when one app could handle the intent, titled with the
        // shareWith string.
        startActivity(Intent.createChooser(shareIntent, getString(R.string.shareWith)));
    }

    private void goBack() {
        // No thanks goes through onBackPressed, so it behaves exactly like the system back key,
        // including any override in BaseActivity.
        onBackPressed();
    }
}
