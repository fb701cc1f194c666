/*
 * Keeps a country code in a public field and turns ISO region codes into calling-code prefixes
 * through libphonenumber.
 */
package com.syrator.nabuza.custom;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

/**
 * Holds the SIM's country (ISO 3166 alpha-2, upper case), null until MainActivity sets it.
 */
public final class CountryProvider {
    public String countryCode = null;

    public String getCountry() {
        return countryCode;
    }

    /**
     * The international calling code of the country, e.g. "82" for "KR".
     */
    public static String getPrefix(String iso) {
        // A null iso falls back to KR rather than failing.
        return String.valueOf(PhoneNumberUtil.getInstance().getCountryCodeForRegion(iso == null ? "KR" : iso));
    }
}
