/*
 * Routes a cancel of the dialog to recipientView.dismissDialog(); the dialog argument itself is
 * not used.
 */
package com.tallevio.message.views;

import android.content.DialogInterface;

class RecipientCancelListener implements DialogInterface.OnCancelListener {

    final MessageChoseRecipientView recipientView;

    RecipientCancelListener(MessageChoseRecipientView recipientView) {
        this.recipientView = recipientView;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        recipientView.dismissDialog();
    }

}
