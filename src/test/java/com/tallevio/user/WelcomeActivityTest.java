package com.tallevio.user;

import android.view.View;

import com.parse.ParseUser;
import com.tallevio.ServerTest;
import com.tallevio.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class WelcomeActivityTest extends ServerTest {

    @Test
    public void aFacebookLoginTheUserDoesNotCompleteLeavesNobodyLoggedIn() throws Exception {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, dispatch()).setup().get();
        View overlay = activity.findViewById(R.id.overlay);

        activity.findViewById(R.id.btnSignInFacebook).performClick();
        assertEquals(View.VISIBLE, overlay.getVisibility());

        // The overlay hiding marks the end of the attempt, and the login flag must be cleared by
        // then.
        waitFor(() -> overlay.getVisibility() == View.GONE);
        assertFalse(activity.isLoginInProgress());
        assertNull(ParseUser.getCurrentUser());
        assertTrue(toastShown(R.string.toastErrorLoggingInToFacebookGeneric));
    }
}
