/*
 * Checks the current user after a Parse user fetch. The constructor snapshots the sign-up, phone
 * and selfie flags of the logged-in user, so it must be built while CurrentUser.get() is non-null.
 * done compares fresh values with that snapshot: it restarts DispatchActivity on any change,
 * resolves an invalid session otherwise, and logs out when the user is missing or the server
 * reports the account or session gone.
 */
package com.tallevio;

import android.content.Context;
import android.widget.Toast;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.tallevio.android.R;
import com.tallevio.fonts.CustomToast;
import com.tallevio.user.CurrentUser;
import com.tallevio.user.PublicUser;
import com.tallevio.user.SessionHelper;

class UserFetchCallback implements GetCallback<ParseObject> {
    private final Context context;
    private final boolean wasSignedUp;
    private final boolean wasPhoneVerified;
    private final boolean hadSelfie;

    public UserFetchCallback(Context context) {
        this.context = context;
        CurrentUser user = CurrentUser.get();
        wasSignedUp = user.isSignedUp();
        wasPhoneVerified = user.isPhoneVerified();
        hadSelfie = user.hasSelfie();
    }

    @Override
    public void done(ParseObject result, ParseException e) {
        CurrentUser user = CurrentUser.get();
        if (e == null && user != null) {
            PublicUser publicUser = user.getPublicUser();
            if (publicUser != null) {
                // Refreshes the linked public user in the background only if it has not been
                // fetched yet.
                publicUser.fetchIfNeededInBackground();
            }
            // did any of the flags change?
            boolean signedUp = user != null
                    && user.isSignedUp();
            boolean phoneVerified = user != null
                    && user.isPhoneVerified();
            boolean hasSelfie = user != null
                    && user.hasSelfie();
            boolean registrationComplete = user != null
                    && user.isRegistrationComplete();
            // Example: a selfie added since construction makes hasSelfie true while hadSelfie was
            // false, so DispatchActivity is started again.
            if (signedUp != wasSignedUp
                    || phoneVerified != wasPhoneVerified
                    || hasSelfie != hadSelfie) {
                context.startActivity(DispatchActivity
                        .createIntent(context));
            } else if (registrationComplete
                    && !SessionHelper.hasValidSession())
                SessionHelper.resolveSession(context);
        } else if (user == null) {
            // Reached whenever there is no current user, whether the fetch succeeded or failed.
            CurrentUser.logOut(context);
        } else
            switch (e.getCode()) {
                // Only these two codes force a logout; any other error code leaves the user as is.
                case ParseException.OBJECT_NOT_FOUND:
                // account deleted: once the server no longer finds the session's user, it refuses
                // the session
                case ParseException.INVALID_SESSION_TOKEN:
                    CustomToast.make(context,
                            R.string.toastErrorCouldntFindAccountForcingLogout,
                            Toast.LENGTH_LONG).show();
                    CurrentUser.logOut(context);
                    context.startActivity(DispatchActivity
                            .createIntent(context));
                    break;
            }
    }
}
