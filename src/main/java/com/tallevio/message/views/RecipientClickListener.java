/*
 * Any button press in the dialog, whatever which holds, goes to recipientView.dismissDialog(); the
 * arguments are not used.
 */
package com.tallevio.message.views;

import android.content.DialogInterface;

class RecipientClickListener implements DialogInterface.OnClickListener {

    final MessageChoseRecipientView recipientView;

    RecipientClickListener(MessageChoseRecipientView recipientView) {
        this.recipientView = recipientView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        recipientView.dismissDialog();
    }

}
