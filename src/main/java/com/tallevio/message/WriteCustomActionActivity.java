/*
 * Lets the user type a custom action and returns it to the caller as the result extra
 * "resultingAction", which getResultingAction reads back. The done menu item is enabled only while
 * the field holds text. CustomActionTextWatcher and CustomActionEditorListener are given this
 * activity, which exposes updateDoneState, finishWithAction and inputField to them.
 */
package com.tallevio.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.tallevio.BaseActivity;
import com.tallevio.android.R;
import com.tallevio.fonts.FontFace;
import com.tallevio.fonts.FontLoader;

public class WriteCustomActionActivity extends BaseActivity {

    /**
     * Null until onCreateOptionsMenu runs; until then updateDoneState does nothing.
     */
    private MenuItem doneMenuItem;
    EditText inputField;

    public static final Intent newIntent(Context context) {
        return new Intent(context, WriteCustomActionActivity.class);
    }

    public static final String getResultingAction(Intent intent) {
        return intent.getStringExtra("resultingAction");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_custom_action);
        setupBackNavigation();

        inputField = (EditText) findViewById(R.id.inputCustomAction);
        FontLoader.applyFont(inputField, FontFace.POPPED, Typeface.NORMAL);

        inputField.addTextChangedListener(new CustomActionTextWatcher(this));
        inputField.setOnEditorActionListener(new CustomActionEditorListener(this));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_custom_action, menu);
        doneMenuItem = menu.findItem(R.id.action_done);

        showWideDividers();
        // Forced, so the first enabled state and its colour are applied even if isEnabled already
        // matches.
        updateDoneState(true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.action_done) {
            // With an empty field, done does nothing but still counts as handled.
            if (inputField.length() > 0) {
                finishWithAction(inputField.getText().toString());
            }
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A forced refresh; before the menu exists this call does nothing.
        updateDoneState(true);
    }

    void finishWithAction(String customAction) {
        Intent result = new Intent();
        result.putExtra("resultingAction", customAction);
        // RESULT_OK together with the text; the caller reads it with getResultingAction.
        setResult(RESULT_OK, result);
        finish();
    }

    final void updateDoneState(boolean force) {
        if (doneMenuItem != null) {
            boolean enabled = inputField.length() > 0;
            // When not forced, the item is changed only when emptiness flips; typing a second
            // character, for example, leaves it and its colour untouched.
            if (force || doneMenuItem.isEnabled() != enabled) {
                doneMenuItem.setEnabled(enabled);
                colorizeMenuItem(doneMenuItem);
            }
        }
    }
}
