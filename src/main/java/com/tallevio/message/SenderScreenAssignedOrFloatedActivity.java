/*
 * Confirms to the sender that a message was either assigned to a messenger or left floating, and
 * counts down the time until its status expires. newIntent packs all screen data into extras: an
 * assigned flag, first names and the expiry as epoch milliseconds. onCreate then shows one of two
 * boxes and reads the expiry back. The countdown runs only while the activity is resumed: onResume
 * rebuilds it from the stored expiry, so the time stays correct after a pause, and onPause cancels
 * it. Every exit, whether a button or the up arrow, goes through goBackHome.
 */
package com.tallevio.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tallevio.RemoteConfig;
import com.tallevio.BaseActivity;
import com.tallevio.DispatchActivity;
import com.tallevio.android.R;
import com.tallevio.fonts.FontFace;
import com.tallevio.fonts.FontLoader;
import com.tallevio.mission.MissionTimeFormatter;

import java.util.Date;

public class SenderScreenAssignedOrFloatedActivity extends BaseActivity implements View.OnClickListener {

    private View assignedBox;
    TextView timeRemainingText;
    private TextView messengerText;
    private View floatedBox;
    private TextView floatRecipientText;
    private Button backHomeMessengerButton;
    private Button backHomeFloatingButton;

    /**
     * Read from the intent in onCreate; startCountdown reads it again on every resume.
     */
    private Date expireAt;
    private CountDownTimer countDownTimer;
    private boolean isResumed;

    /**
     * Now plus the remote offset; with an offset of 600000 ms the status expires ten minutes after
     * the intent is built, not after the screen is shown.
     */
    private static final Date defaultExpireAt() {
        return new Date(System.currentTimeMillis() + RemoteConfig.getStatusExpirationOffsetMillis());
    }

    public static Intent newIntent(Context context, Message message) {
        Intent intent = new Intent(context, SenderScreenAssignedOrFloatedActivity.class);

        /*
         * If this doesn't have a messenger, it's floated.
         */
        boolean isMessengerAssign = message.getMessenger() != null;

        intent.putExtra("isAssigned", isMessengerAssign);
        // The recipient name is always put, even in the assigned case, where the screen does not
        // show it; getRecipient() must not be null.
        intent.putExtra("recipientName", message.getRecipient().getFirstName());
        if (isMessengerAssign) {
            intent.putExtra("messengerName", message.getMessenger().getFirstName());
        }

        Date expiresAt = message.getCurrentStatusExpiresAt();
        if (expiresAt == null) {
            expiresAt = defaultExpireAt();
        }
        // Stored as epoch milliseconds; onCreate turns it back into a Date, with 0 as the default
        // when the extra is missing.
        intent.putExtra("expireAt", expiresAt.getTime());

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_confirmed);
        setupBackNavigation();

        bindViews();

        // A missing flag counts as false and shows the floated box.
        if (getIntent().getBooleanExtra("isAssigned", false)) {
            assignedBox.setVisibility(View.VISIBLE);
            floatedBox.setVisibility(View.GONE);
            messengerText.setText(getIntent().getStringExtra("messengerName"));

            setTitle(R.string.titleActivitySenderScreenMessageAssigned);
        } else {
            assignedBox.setVisibility(View.GONE);
            floatedBox.setVisibility(View.VISIBLE);
            floatRecipientText.setText(getIntent().getStringExtra("recipientName"));

            setTitle(R.string.titleActivitySenderScreenMessageFloated);
        }

        expireAt = new Date(getIntent().getLongExtra("expireAt", 0));
    }

    private void bindViews() {
        assignedBox = findViewById(R.id.boxMessageAssigned);
        timeRemainingText = (TextView) findViewById(R.id.txtTimeRemaining);
        messengerText = (TextView) findViewById(R.id.txtMessenger);
        floatedBox = findViewById(R.id.boxMessageFloated);
        floatRecipientText = (TextView) findViewById(R.id.txtFloatRecipient);
        backHomeMessengerButton = (Button) findViewById(R.id.btnBackToHomeMessenger);
        backHomeFloatingButton = (Button) findViewById(R.id.btnBackToHomeFloating);

        TextView subtext = (TextView) findViewById(R.id.txtTimeRemainingSubtext);
        TextView messengerConfirmPart1 = (TextView) findViewById(R.id.txtMessengerConfirmPart1);
        TextView messengerConfirmPart2 = (TextView) findViewById(R.id.txtMessengerConfirmPart2);
        TextView messengerConfirmPart3 = (TextView) findViewById(R.id.txtMessengerConfirmPart3);
        TextView floatingPart1 = (TextView) findViewById(R.id.txtFloatingPart1);
        TextView floatingPart2 = (TextView) findViewById(R.id.txtFloatingPart2);
        TextView floatingPart3 = (TextView) findViewById(R.id.txtFloatingPart3);

        backHomeMessengerButton.setOnClickListener(this);
        backHomeFloatingButton.setOnClickListener(this);

        FontLoader.applyFont(timeRemainingText, FontFace.POPPED, Typeface.NORMAL);
        FontLoader.applyFont(messengerText, FontFace.VAUD, Typeface.NORMAL);
        FontLoader.applyFont(floatRecipientText, FontFace.VAUD, Typeface.NORMAL);
        FontLoader.applyFont(backHomeMessengerButton, FontFace.POPPED, Typeface.NORMAL);
        FontLoader.applyFont(backHomeFloatingButton, FontFace.POPPED, Typeface.NORMAL);

        FontLoader.applyFont(subtext, FontFace.VAUD, Typeface.NORMAL);
        FontLoader.applyFont(messengerConfirmPart1, FontFace.POPPED, Typeface.NORMAL);
        FontLoader.applyFont(messengerConfirmPart2, FontFace.POPPED, Typeface.NORMAL);
        FontLoader.applyFont(messengerConfirmPart3, FontFace.POPPED, Typeface.NORMAL);
        FontLoader.applyFont(floatingPart1, FontFace.POPPED, Typeface.NORMAL);
        FontLoader.applyFont(floatingPart2, FontFace.POPPED, Typeface.NORMAL);
        FontLoader.applyFont(floatingPart3, FontFace.POPPED, Typeface.NORMAL);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        if (item.getItemId() == android.R.id.home) {
            goBackHome();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Must be set before startCountdown, which does nothing while isResumed is false.
        isResumed = true;
        startCountdown();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
        // Stops ticks while the screen is hidden; no remaining time is saved, because onResume
        // computes it again from expireAt.
        cancelCountdown();
    }

    @Override
    public void onClick(View v) {
        if (v == backHomeMessengerButton || v == backHomeFloatingButton) {
            goBackHome();
        }
    }

    private void goBackHome() {
        // Starts DispatchActivity and closes this screen, so Back does not return to the
        // confirmation.
        startActivity(DispatchActivity.createIntent(this));
        finish();
    }

    private void startCountdown() {
        // Cancels any running timer first, so at most one timer ever updates the text.
        cancelCountdown();
        if (isResumed) {
            // Milliseconds left until expiry; an expiry 90 s away gives 90000, and an expiry
            // already past gives a negative value that is passed on unchanged.
            long duration = expireAt.getTime() - new Date().getTime();
            // The text is set at once instead of waiting for the timer's first tick.
            timeRemainingText.setText(MissionTimeFormatter.formatRemainingTime(getApplicationContext(), duration));

            // The timer is given this activity and ticks once per second for the remaining
            // duration.
            countDownTimer = new ExpiryCountDownTimer(this, duration, DateUtils.SECOND_IN_MILLIS);
            countDownTimer.start();
        }
    }

    private void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            // Cleared so a second cancel, or a later startCountdown, finds no stale timer.
            countDownTimer = null;
        }
    }
}
