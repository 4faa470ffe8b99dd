package com.tallevio;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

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
     * Uses e.b() when phoneRegions is null. Returns null when there is no current user or the user
     * has no phone number.
     */
    public static String formatCurrentUserPhone(com.google.a.a.e phoneRegions) {
        com.google.a.a.e regions = (phoneRegions != null) ? phoneRegions : com.google.a.a.e.b();
        com.google.a.a.q phone = null;
        CurrentUser user = CurrentUser.get();
        if (user != null) {
            phone = user.getPhoneNumber();
        }
        if (phone != null) {
            return regions.b(phone.a());
        }
        return null;
    }

    /**
     * Prints a() and b() as decimals after "+" with no separator, e.g. 44 and 7700 give "+447700".
     */
    public static String formatInternational(com.google.a.a.q phoneNumber) {
        return String.format("+%d%d", phoneNumber.a(), phoneNumber.b());
    }
}
