package com.tallevio.user;

import android.content.Context;

import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseUser;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the code the user typed. The server marks the phone verified when it matches the code it
 * texted (a wrong code fails with error 141); the user is then fetched again so the local copy
 * has the flag.
 */
class VerifyCodeLoader extends VerificationLoader {
    private final String code;

    VerifyCodeLoader(Context context, String code) {
        super(context);
        this.code = code;
    }

    @Override
    void runStep() throws ParseException {
        Map<String, Object> params = new HashMap<>();
        params.put("code", code);
        ParseCloud.callFunction("verifyPhoneNumber", params);
        ParseUser.getCurrentUser().fetch();
    }
}
