package com.tallevio;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.tallevio.user.CurrentUser;

import java.util.Locale;

public class PhoneUtils {

    /**
     * Tries the SIM country first, then the network country, then the default locale's country.
     * Returns the first non-empty one upper-cased, or null if all three are empty.
     */
    public static String getDeviceCountryCode(Context ctx) {
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

        String simCountry = tm.getSimCountryIso();
        if (TextUtils.isEmpty(simCountry)) {
            simCountry = tm.getNetworkCountryIso();
        }

        if (TextUtils.isEmpty(simCountry)) {
            simCountry = Locale.getDefault().getCountry();
        }

        if (!TextUtils.isEmpty(simCountry)) {
            return simCountry.toUpperCase();
        }

        return null;
    }

    /**
     * Uses PhoneNumberUtil.getInstance() when phoneUtil is null. Returns null when there is no
     * current user or the user has no phone number.
     */
    public static String getCurrentUserRegionCode(PhoneNumberUtil phoneUtil) {
        PhoneNumberUtil util = (phoneUtil != null) ? phoneUtil : PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber phone = null;
        CurrentUser user = CurrentUser.get();
        if (user != null) {
            phone = user.getPhoneNumber();
        }
        if (phone != null) {
            return util.getRegionCodeForCountryCode(phone.getCountryCode());
        }
        return null;
    }

    /**
     * Prints the country code and the national number as decimals after "+" with no separator,
     * e.g. 44 and 7700 give "+447700".
     */
    public static String formatInternational(Phonenumber.PhoneNumber phoneNumber) {
        return String.format("+%d%d", phoneNumber.getCountryCode(), phoneNumber.getNationalNumber());
    }
}
