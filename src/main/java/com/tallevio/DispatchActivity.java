/*
 * Decides which screen to open at launch or after a redirect, then finishes itself. It starts a
 * remote config fetch, then reads the current user. With no user it opens the welcome screen, and
 * with no session token it clears the session. With an incomplete profile it opens the first
 * missing step, and with a complete profile it opens the mission homepage or the main screen,
 * depending on the stored mission state. For a logged-in user it then refreshes the user records
 * in the background.
 */
package com.tallevio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tallevio.mission.MissionHomepageActivity;
import com.tallevio.mission.MissionState;
import com.tallevio.user.CurrentUser;
import com.tallevio.user.PhoneNumberActivity;
import com.tallevio.user.SessionHelper;
import com.tallevio.user.SignUpActivity;
import com.tallevio.user.TakeSelfiePhotoActivity;
import com.tallevio.user.WelcomeActivity;

import java.util.Locale;

public class DispatchActivity extends BaseActivity {

    public static final Intent createIntent(Context context) {

        Intent intent = new Intent(context, DispatchActivity.class);
        intent.setAction("com.tallevio.android.intent.SOMEBODY_REDIRECT");
        // NEW_TASK together with CLEAR_TASK drops the existing task, so the target screen starts
        // with an empty back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RemoteConfig.fetchConfig();

        CurrentUser currentUser = CurrentUser.get();

        if (currentUser != null) {

            if (currentUser.getSessionToken() == null) {
                SessionHelper.clearSession(this);
                finish();
                return;
            }

            // Default a missing locale to the device locale and save it
            if (currentUser.getLocale() == null) {
                currentUser.setLocale(Locale.getDefault());
                currentUser.getParseUser().saveInBackground();
            }

            boolean signedUp = currentUser.isSignedUp();
            boolean phoneVerified = currentUser.isPhoneVerified();
            boolean hasSelfie = currentUser.hasSelfie();

            // Steps are checked in the order sign-up, phone, selfie; e.g. a signed-up user with no
            // verified phone and no selfie goes to the phone screen first.
            if (!signedUp || !phoneVerified || !hasSelfie) {

                if (!signedUp) {
                    startActivity(SignUpActivity.createIntent(this));
                } else {
                    if (!phoneVerified) {
                        // The flag is true when no phone number is stored yet.
                        startActivity(PhoneNumberActivity.createIntent(this, currentUser.getPhoneNumber() == null));
                    } else {
                        if (!hasSelfie) {
                            startActivity(TakeSelfiePhotoActivity.createIntent(this));
                        }
                    }
                }
            } else {

                MissionState missionState = MissionState.from(this);

                if (!missionState.isInMission()) {
                    startActivity(SomebodyActivity.createIntent(this));
                    finish();
                }

                else {
                    startActivity(MissionHomepageActivity.createIntent(this));
                    finish();
                }
            }

            // Routing above used the locally held values; this refresh runs only after the next
            // screen has been started.
            currentUser.getParseUser().fetchInBackground(new UserFetchCallback(getApplicationContext()));

            if (currentUser.getPublicUser() != null) {
                currentUser.getPublicUser().fetchInBackground();
            }
        } else {
            // no current user: show the welcome screen
            startActivity(new Intent(this, WelcomeActivity.class));
        }
        finish();
    }

    /**
     * Returns false to skip the base session check; the token check in onCreate covers that case.
     */
    @Override
    protected boolean ensureValidSession() {
        return false;
    }
}
