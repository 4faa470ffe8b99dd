package com.tallevio.user;

import android.content.Context;

import com.google.i18n.phonenumbers.Phonenumber;
import com.parse.ParseException;

/**
 * Saves the submitted phone number on the current user. The server marks a new number as not
 * verified.
 */
class SaveUserLoader extends VerificationLoader {
    private final Phonenumber.PhoneNumber phoneNumber;

    SaveUserLoader(Context context, Phonenumber.PhoneNumber phoneNumber) {
        super(context);
        this.phoneNumber = phoneNumber;
    }

    @Override
    void runStep() throws ParseException {
        CurrentUser currentUser = CurrentUser.get();
        currentUser.setPhoneNumber(phoneNumber);
        currentUser.getParseUser().save();
    }
}
