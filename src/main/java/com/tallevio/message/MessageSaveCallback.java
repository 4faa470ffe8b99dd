package com.tallevio.message;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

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
                // VALIDATION_ERROR with this message prefix gets the picked-up toast; any other
                // VALIDATION_ERROR falls through to the generic toast.
                case ParseException.VALIDATION_ERROR:
                    if (e.getMessage().startsWith("message modification not permitted in current status")) {
                        // the message was already picked up
                        CustomToast.make(context, R.string.toastErrorMessageNotSavedPickedUp, Toast.LENGTH_LONG).show();
                        break;
                    }
                    // else, fall through to a generic message...
                default:
                    CustomToast.make(context, R.string.toastErrorMessageNotSavedGeneric, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }
}
