/*
 * Shows the how-to screen and marks it as seen in shared preferences. It looks up the screen's
 * text views and styles them with fonts and spans, then handles taps on four views. The got-it
 * button routes back through dispatch, and the support button opens an email app with a prefilled
 * report of the device, app build, user and installation. The terms button opens the terms URL,
 * and repeated taps on the version line show build details. The support address and terms URL come
 * from RemoteConfig, and when no app can handle the email or browser intent, a toast is shown
 * instead.
 */
package com.tallevio;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.ParseInstallation;
import com.tallevio.android.R;
import com.tallevio.fonts.CustomToast;
import com.tallevio.fonts.FontFace;
import com.tallevio.fonts.FontLoader;
import com.tallevio.fonts.SpanUtils;
import com.tallevio.user.CurrentUser;
import com.tallevio.widget.ColorSpan;
import com.tallevio.widget.GestureListener;

public class HowToActivity extends BaseActivity implements View.OnClickListener {

    public static final Intent createIntent(final Context context) {

        return new Intent(context, HowToActivity.class);
    }

    /**
     * Reads the flag that markHowToShown writes; returns false until that has happened once for
     * this app's data, since false is the default.
     */
    public static final boolean isHowToShown(Context context) {

        // Both methods use the same preferences file and key, so the names must stay in step.
        SharedPreferences prefs = context.getSharedPreferences("howToPrefs", MODE_PRIVATE);
        return prefs.getBoolean("howToShown", false);
    }

    /**
     * Writes only when the flag is not yet set, so later openings of the screen skip the write;
     * apply saves in the background.
     */
    private static final void markHowToShown(Context context) {

        SharedPreferences prefs = context.getSharedPreferences("howToPrefs", MODE_PRIVATE);
        if (!prefs.getBoolean("howToShown", false)) {
            prefs.edit().putBoolean("howToShown", true).apply();
        }
    }

    /**
     * Kept as fields because onClick tells the views apart by reference.
     */
    private Button gotItButton;
    private Button contactSupportButton;
    private TextView versionText;
    private Button termsButton;

    /**
     * Counts taps on the version line for this activity instance only; it is never reset here and
     * starts again at zero when the activity is recreated.
     */
    int tapCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_howto);
        initViews();

        // Runs after initViews, since versionText is null until then; the format string from
        // resources receives the version string as its argument.
        versionText.setText(String.format(getString(R.string.hiwVersionFormat), "1.0.2-26"));

        // savedInstanceState is null only on a fresh start, so a recreation such as after rotation
        // does not write again.
        if (savedInstanceState == null)
            markHowToShown(this);
    }

    /**
     * Looks up every view once, wires the four clickable ones to this activity, then applies fonts
     * and spans.
     */
    private void initViews() {

        TextView txtTitle = (TextView) findViewById(R.id.txtHowtoTitle);
        GestureListener animatedWidget = (GestureListener) findViewById(R.id.animatedWidget);
        TextView txtPre1_popped = (TextView) findViewById(R.id.txtPre1_popped);
        TextView txtPre2_popped = (TextView) findViewById(R.id.txtPre2_popped);
        TextView txtHiw1_1_popped = (TextView) findViewById(R.id.txtHiw1_1_popped);
        TextView txtHiw1_2_popped = (TextView) findViewById(R.id.txtHiw1_2_popped);
        TextView txtHiw1_3_popped = (TextView) findViewById(R.id.txtHiw1_3_popped);
        TextView txt1_4_vaud = (TextView) findViewById(R.id.txt1_4_vaud);
        TextView txtHiw2_1_popped = (TextView) findViewById(R.id.txtHiw2_1_popped);
        TextView txtHiw2_2_vaud = (TextView) findViewById(R.id.txtHiw2_2_vaud);
        TextView txtHiw2_3_vaud = (TextView) findViewById(R.id.txtHiw2_3_vaud);
        TextView txtHiw2_4_vaud = (TextView) findViewById(R.id.txtHiw2_4_vaud);
        TextView txtHiw2_5_vaud = (TextView) findViewById(R.id.txtHiw2_5_vaud);
        TextView txtHiw2_6_vaud = (TextView) findViewById(R.id.txtHiw2_6_vaud);
        TextView txtHiw2_7_vaud = (TextView) findViewById(R.id.txtHiw2_7_vaud);
        TextView txtHiw3_1_popped = (TextView) findViewById(R.id.txtHiw3_1_popped);
        TextView txtHiw3_2_vaud = (TextView) findViewById(R.id.txtHiw3_2_vaud);
        TextView txt3_3_vaud = (TextView) findViewById(R.id.txt3_3_vaud);
        TextView txtHiw4_1_popped = (TextView) findViewById(R.id.txtHiw4_1_popped);
        TextView txtHiw4_2_vaud = (TextView) findViewById(R.id.txtHiw4_2_vaud);
        TextView txt4_3_vaud = (TextView) findViewById(R.id.txt4_3_vaud);
        TextView txtHiw5_1_popped = (TextView) findViewById(R.id.txtHiw5_1_popped);
        TextView txt5_2_vaud = (TextView) findViewById(R.id.txt5_2_vaud);
        TextView txtHiw6_1_popped = (TextView) findViewById(R.id.txtHiw6_1_popped);
        TextView txt6_2_vaud = (TextView) findViewById(R.id.txt6_2_vaud);
        TextView txt6_3_vaud = (TextView) findViewById(R.id.txt6_3_vaud);
        TextView txt6_4_popped = (TextView) findViewById(R.id.txt6_4_popped);
        gotItButton = (Button) findViewById(R.id.btnGotIt);
        contactSupportButton = (Button) findViewById(R.id.btnContactSupport);
        TextView txtFooter1_vaud = (TextView) findViewById(R.id.txtFooter1_vaud);
        TextView txtFooter2_vaud = (TextView) findViewById(R.id.txtFooter2_vaud);
        TextView txtFooter3_vaud = (TextView) findViewById(R.id.txtFooter3_vaud);
        TextView txtFooter4_vaud = (TextView) findViewById(R.id.txtFooter4_vaud);
        TextView txtSomebody = (TextView) findViewById(R.id.txtSomebody);
        versionText = (TextView) findViewById(R.id.txtAppVersion);
        termsButton = (Button) findViewById(R.id.btnTerms);

        gotItButton.setOnClickListener(this);
        contactSupportButton.setOnClickListener(this);
        versionText.setOnClickListener(this);
        termsButton.setOnClickListener(this);

        // Views whose ids end in popped or vaud get the matching face; the title and txtSomebody
        // get BUBBLE.
        FontLoader.applyFont(txtTitle, FontFace.BUBBLE, Typeface.NORMAL);
        FontLoader.applyFont(txtPre1_popped, FontFace.POPPED, Typeface.NORMAL);
        FontLoader.applyFont(txtPre2_popped, FontFace.POPPED, Typeface.NORMAL);
        FontLoader.applyFont(txtHiw1_1_popped, FontFace.POPPED, Typeface.NORMAL);
        FontLoader.applyFont(txtHiw1_2_popped, FontFace.POPPED, Typeface.NORMAL);
        FontLoader.applyFont(txtHiw1_3_popped, FontFace.POPPED, Typeface.NORMAL);
        FontLoader.applyFont(txt1_4_vaud, FontFace.VAUD, Typeface.NORMAL);
        FontLoader.applyFont(txtHiw2_1_popped, FontFace.POPPED, Typeface.NORMAL);
        FontLoader.applyFont(txtHiw2_2_vaud, FontFace.VAUD, Typeface.NORMAL);
        FontLoader.applyFont(txtHiw2_3_vaud, FontFace.VAUD, Typeface.NORMAL);
        FontLoader.applyFont(txtHiw2_4_vaud, FontFace.VAUD, Typeface.NORMAL);
        FontLoader.applyFont(txtHiw2_5_vaud, FontFace.VAUD, Typeface.NORMAL);
        FontLoader.applyFont(txtHiw2_6_vaud, FontFace.VAUD, Typeface.NORMAL);
        FontLoader.applyFont(txtHiw2_7_vaud, FontFace.VAUD, Typeface.NORMAL);
        FontLoader.applyFont(txtHiw3_1_popped, FontFace.POPPED, Typeface.NORMAL);
        FontLoader.applyFont(txtHiw3_2_vaud, FontFace.VAUD, Typeface.NORMAL);
        FontLoader.applyFont(txt3_3_vaud, FontFace.VAUD, Typeface.NORMAL);
        FontLoader.applyFont(txtHiw4_1_popped, FontFace.POPPED, Typeface.NORMAL);
        FontLoader.applyFont(txtHiw4_2_vaud, FontFace.VAUD, Typeface.NORMAL);
        FontLoader.applyFont(txt4_3_vaud, FontFace.VAUD, Typeface.NORMAL);
        FontLoader.applyFont(txtHiw5_1_popped, FontFace.POPPED, Typeface.NORMAL);
        FontLoader.applyFont(txt5_2_vaud, FontFace.VAUD, Typeface.NORMAL);
        FontLoader.applyFont(txtHiw6_1_popped, FontFace.POPPED, Typeface.NORMAL);
        FontLoader.applyFont(txt6_2_vaud, FontFace.VAUD, Typeface.NORMAL);
        FontLoader.applyFont(txt6_3_vaud, FontFace.VAUD, Typeface.NORMAL);
        FontLoader.applyFont(txt6_4_popped, FontFace.POPPED, Typeface.NORMAL);
        FontLoader.applyFont(gotItButton, FontFace.POPPED, Typeface.NORMAL);
        FontLoader.applyFont(contactSupportButton, FontFace.POPPED, Typeface.NORMAL);
        FontLoader.applyFont(txtFooter1_vaud, FontFace.VAUD, Typeface.NORMAL);
        FontLoader.applyFont(txtFooter2_vaud, FontFace.VAUD, Typeface.NORMAL);
        FontLoader.applyFont(txtFooter3_vaud, FontFace.VAUD, Typeface.NORMAL);
        FontLoader.applyFont(txtFooter4_vaud, FontFace.VAUD, Typeface.NORMAL);
        FontLoader.applyFont(txtSomebody, FontFace.BUBBLE, Typeface.NORMAL);
        FontLoader.applyFont(versionText, FontFace.POPPED, Typeface.NORMAL);
        FontLoader.applyFont(termsButton, FontFace.POPPED, Typeface.NORMAL);

        // With SPAN_EXCLUSIVE_EXCLUSIVE, text inserted at either edge stays outside
        // the span.
        SpanUtils.setSpannedText(txtTitle, txtTitle.getText(), new ColorSpan(Color.WHITE), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpanUtils.setSpannedText(txtSomebody, txtSomebody.getText(), new ColorSpan(Color.WHITE), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpanUtils.setSpannedText(termsButton, termsButton.getText(), new UnderlineSpan(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        CharSequence text = txtHiw2_5_vaud.getText();
        Spannable coloredText;

        // The text view may hold a plain string, which cannot take spans, so it is copied into a
        // SpannableString; text that is already spannable is changed in place.
        if (!(text instanceof Spannable)) {
            coloredText = new SpannableString(text);
        } else {
            coloredText = (Spannable) text;
        }

        int actionColor = getResources().getColor(R.color.messageActionTextColor);
        // The offset counts characters back from the end of the text; e.g. with text of length 40
        // and offset 12, the color covers indices 28 to 40, the last 12 characters. The offset
        // must not exceed the text length, or the start index turns negative and setSpan throws.
        int offset = getResources().getInteger(R.integer.hiwBubble2_5_action_offset_from_end);

        coloredText.setSpan(new ForegroundColorSpan(actionColor), coloredText.length() - offset, coloredText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Setting the text again is what shows the span when a new SpannableString was made above.
        txtHiw2_5_vaud.setText(coloredText);
        animatedWidget.onGestureEnd();
    }

    @Override
    public void onClick(View source) {
        // Views are compared by reference; a click from any other view does nothing.
        if (source == gotItButton) {
            openDispatch();
        } else if (source == contactSupportButton) {
            sendSupportEmail();
        } else if (source == versionText) {
            handleVersionTap();
        } else if (source == termsButton) {
            openTermsPage();
        }
    }

    /**
     * The dispatch intent clears the task, and finish also closes this screen.
     */
    private void openDispatch() {
        startActivity(DispatchActivity.createIntent(this));
        finish();
    }

    private void sendSupportEmail() {
        // SENDTO with a mailto URI limits the choice to apps that handle email.
        Intent email = new Intent(Intent.ACTION_SENDTO);
        StringBuilder defaultText = new StringBuilder();
        defaultText.append("-- App information --").append("\n");
        defaultText.append("Platform: Android ").append(Build.VERSION.RELEASE).append("(").append(Build.VERSION.SDK_INT).append(")").append("\n");
        // The same version literal appears in onCreate, so the two must change together.
        defaultText.append("Version: ").append("1.0.2-26").append(" (").append(26).append(") - ").append("").append("\n");
        defaultText.append("Build ").append("6695181").append("\n");
        defaultText.append("Device: ").append(Build.MANUFACTURER).append(" / ").append(Build.MODEL).append("\n");
        defaultText.append("        ").append(Build.BRAND).append(" / ").append(Build.DEVICE).append("\n");

        // With no logged-in user the report says n/a instead of a name.
        CurrentUser currentUser = CurrentUser.get();

        if (currentUser != null) {
            defaultText.append("User: ").append(currentUser.getDisplayName()).append("\n");
        } else {
            defaultText.append("User: n/a").append("\n");
        }

        ParseInstallation installation = ParseInstallation.getCurrentInstallation();

        // The installation line is left out when no current installation is returned.
        if (installation != null) {
            defaultText.append("Installation: ").append(installation.getInstallationId()).append("\n");
        }

        defaultText.append("-- --").append("\n\n");
        StringBuilder uri = new StringBuilder();
        // Uri.encode percent-encodes the body, so spaces and line breaks survive in the URI; e.g.
        // a newline becomes %0A.
        uri.append("mailto:").append(RemoteConfig.getContactSupportEmail()).append("?").append("body=").append(Uri.encode(defaultText.toString()));
        email.setData(Uri.parse(uri.toString()));
        // NEW_TASK opens the mail app in its own task rather than on top of this screen's stack.
        email.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            startActivity(email);
        } catch (ActivityNotFoundException e) {
            // Reached when no installed app handles mailto; the user gets a toast rather than a
            // crash.
            CustomToast toast = CustomToast.make(this, R.string.toastErrorNoAppForEmails, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    private void handleVersionTap() {

        tapCount++;

        // From the tenth tap on, every tap shows the toast again, since the count is never reset;
        // taps one to nine do nothing.
        if (tapCount >= 10) {

            // The format fills %d with 26 and the two %s slots with the given strings, in that
            // order.
            CustomToast makeText = CustomToast.make(this,
                    String.format("Version %d - flavor: %s - git: %s",
                            26, "", "6695181"), Toast.LENGTH_LONG);
            makeText.show();
        }
    }

    private void openTermsPage() {

        Intent browser = new Intent(Intent.ACTION_VIEW);
        // The terms URL is read from RemoteConfig each time the button is tapped.
        browser.setData(Uri.parse(RemoteConfig.getTermsOfServiceUrl()));
        browser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            startActivity(browser);
        } catch (ActivityNotFoundException e) {
            // A toast replaces the crash when no browser or other app can view the URL.
            CustomToast makeText = CustomToast.make(this, R.string.toastErrorNoAppForWeb, Toast.LENGTH_LONG);
            makeText.show();
        }
    }
}
