package com.tallevio;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tallevio.android.R;
import com.tallevio.fonts.FontFace;
import com.tallevio.fonts.FontLoader;
import com.tallevio.user.CurrentUser;
import com.tallevio.user.SessionHelper;
import com.tallevio.widget.GestureListener;

public class DeviceChangedScreenActivity extends BaseActivity implements View.OnClickListener {

    private Button switchButton;

    public static Intent createIntent(Context context) {
        return new Intent(context, DeviceChangedScreenActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_changed);
        initViews();
        setupBackNavigation();
    }

    private void initViews() {

        GestureListener animatedWidget = (GestureListener) findViewById(R.id.animatedWidget);
        TextView txtStaticPart1 = (TextView) findViewById(R.id.txtStaticPart1);
        switchButton = (Button) findViewById(R.id.btnSwitchToThisDevice);

        FontLoader.applyFont(txtStaticPart1, FontFace.POPPED, Typeface.NORMAL);
        FontLoader.applyFont(switchButton, FontFace.POPPED, Typeface.NORMAL);

        switchButton.setOnClickListener(this);

        animatedWidget.onGestureEnd();
    }

    /**
     * This screen is shown because the session belongs to another device, so the session check in
     * BaseActivity.onCreate is skipped here, as in DispatchActivity.
     */
    @Override
    protected boolean ensureValidSession() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled;
        int itemId = item.getItemId();

        // Up is consumed here by returning true, instead of falling back to the default handling.
        if (itemId == android.R.id.home) {
            handled = true;
            openDispatch();
        }
        else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onBackPressed() {

        // Back does not just close the screen; it routes through dispatch, without taking the
        // account over.
        openDispatch();
    }

    @Override
    public void onClick(View source) {

        // Only the switch button is wired to this listener. It makes this installation the
        // account's active one before routing on.
        if (source == switchButton) {
            CurrentUser user = CurrentUser.get();
            SessionHelper.setActiveInstallation(user);
            user.getParseUser().saveInBackground();
            openDispatch();
        }
    }

    /**
     * Dispatch starts in a cleared task, and finishing here keeps this screen off the back stack.
     */
    private void openDispatch() {
        startActivity(DispatchActivity.createIntent(this));
        finish();
    }
}
