package com.tallevio.message.views;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Each edit of the body lets the write listener check again whether the message can be sent.
 */
class WriteTextWatcher implements TextWatcher {
    final MessageWriteView writeView;

    WriteTextWatcher(MessageWriteView writeView) {
        this.writeView = writeView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (writeView.writeListener != null) {
            writeView.writeListener.onBodyChanged();
        }
    }
}
