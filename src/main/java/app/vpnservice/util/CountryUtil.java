/*
 * Picks a two-letter country code for the device from telephony data, falling back to the default
 * locale.
 */
package app.vpnservice.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

public final class CountryUtil {

    /**
     * Upper-case ISO code of the SIM's country, else the mobile network's, else the locale's.
     */
    public static String getCountry(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service skips both telephony lookups and goes straight to the
        // locale.
        String country = telephony == null ? null : telephony.getSimCountryIso();
        if (TextUtils.isEmpty(country) && telephony != null) {
            country = telephony.getNetworkCountryIso();
        }
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        // If the locale has no country either, the result is an empty string rather than null.
        return country.toUpperCase(Locale.ENGLISH);
    }
}
