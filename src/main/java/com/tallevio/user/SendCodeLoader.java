package com.tallevio.user;

import android.content.Context;

import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.HashMap;

/**
 * Asks the server to text a verification code to the number saved on the current user. A number
 * the SMS service refuses fails with error 141, whose message carries {"status":400}.
 */
class SendCodeLoader extends VerificationLoader {

    SendCodeLoader(Context context) {
        super(context);
    }

    @Override
    void runStep() throws ParseException {
        ParseCloud.callFunction("sendVerificationCode", new HashMap<String, Object>());
    }
}
