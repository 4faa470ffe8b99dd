/*
 * Every dismissal of the dialog calls recipientView.dismissDialog(), whichever way the dialog was
 * closed.
 */
package com.tallevio.message.views;

import android.content.DialogInterface;

class RecipientDismissListener implements DialogInterface.OnDismissListener {

    final MessageChoseRecipientView recipientView;

    RecipientDismissListener(MessageChoseRecipientView recipientView) {
        this.recipientView = recipientView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        recipientView.dismissDialog();
    }

}
