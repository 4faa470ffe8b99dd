package com.tallevio.message;

import android.content.Context;
import android.util.Log;

import com.parse.ParseException;
import com.parse.SaveCallback;
import com.tallevio.android.R;
import com.tallevio.fonts.CustomToast;

class MessageSaveCallback implements SaveCallback  {
    private final Context context;
    private final Message message;

    MessageSaveCallback(Context context, Message message) {
        // The application context is kept, so a late save callback does not hold the activity.
        this.context = context.getApplicationContext();
        this.message = message;
    }

    @Override
    public void done(ParseException e) {
        if (e != null) {
            Log.e("SAPPComposeMsg", String.format("Failed to save message %s: (%d) %s", message.getObjectId(), e.getCode(), e.getMessage()));

            switch (e.getCode()) {
                // Code 142 with this message prefix gets the picked-up toast; any other 142 falls
                // through to the generic toast.
                case 142:
                    if (e.getMessage().startsWith("message modification not permitted in current status")) {
                        // the message was already picked up
                        CustomToast.make(context, R.string.toastErrorMessageNotSavedPickedUp, 1).show();
                        break;
                    }
                    // else, fall through to a generic message...
                default:
                    CustomToast.make(context, R.string.toastErrorMessageNotSavedGeneric, 1).show();
                    break;
            }
        }
    }
}
