/*
 * Checks the guide screen as the home screen opens it on first launch. It covers the button back
 * to dispatch, the support mail and terms links built from the server config, and the build toast
 * behind the version text. openGuide logs in a new onboarded user through openHome and then sets
 * up the HowToActivity start that the home screen made.
 */
package com.tallevio;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.parse.ParseInstallation;
import com.tallevio.android.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HowToActivityTest extends ServerTest {

    /**
     * Written into the server config and then expected in the mail address and the browser intent.
     */
    private static final String SUPPORT = "help@support.test";
    private static final String TERMS = "http://terms.test/tos.html";

    private final Application app = RuntimeEnvironment.getApplication();

    /** The guide as the home screen opens it on the first launch. */
    private static HowToActivity openGuide() throws Exception {
        // openHome routes through DispatchActivity and sets up the home screen, and the guide
        // start it makes is the next one taken here.
        openHome();
        return Robolectric.buildActivity(HowToActivity.class, nextStarted(HowToActivity.class)).setup().get();
    }

    @Test
    public void gotItGoesBackToDispatch() throws Exception {
        HowToActivity guide = openGuide();

        guide.findViewById(R.id.btnGotIt).performClick();
        nextStarted(DispatchActivity.class);
        assertTrue(guide.isFinishing());
    }

    @Test
    public void supportMailAndTermsUseTheServerConfig() throws Exception {
        // Written before the app starts, so the config fetched at dispatch already holds these
        // values.
        rest("PUT", "/config", new JSONObject().put("params", new JSONObject()
                .put("contactSupportEmail", SUPPORT).put("termsOfServiceURL", TERMS)));
        HowToActivity guide = openGuide();
        // The config DispatchActivity fetched at the start.
        waitFor(() -> SUPPORT.equals(RemoteConfig.getContactSupportEmail()));

        guide.findViewById(R.id.btnContactSupport).performClick();
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        Uri address = mail.getData();
        // Only the part before '?' is compared, since the mail's query parameters follow it.
        assertEquals("mailto:" + SUPPORT, address.toString().substring(0, address.toString().indexOf('?')));
        // getSchemeSpecificPart returns the decoded part after mailto:, so the body's newlines
        // come back as plain characters.
        String body = address.getSchemeSpecificPart();
        // Ann Lee is the name onboardedUser gives every user, and the installation id ties the
        // mail to this device.
        assertTrue(body, body.contains("User: Ann Lee\n")
                && body.contains("Installation: " + ParseInstallation.getCurrentInstallation().getInstallationId()));

        guide.findViewById(R.id.btnTerms).performClick();
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(TERMS, browser.getDataString());
    }

    @Test
    public void theTenthTapOnTheVersionShowsTheBuild() throws Exception {
        View version = openGuide().findViewById(R.id.txtAppVersion);

        // Taps one to nine show no toast; only the tenth does.
        for (int tap = 1; tap < 10; tap++)
            version.performClick();
        assertEquals(0, ShadowToast.shownToastCount());
        version.performClick();
        // The expected text is what this test build produces, with an empty flavor.
        assertEquals("Version 26 - flavor:  - git: 6695181", ShadowToast.getTextOfLatestToast().toString());
    }
}
