/*
 * Pairs a Locale with a numeric dialling code so it can be shown as a list row. toString builds
 * the label from a flag emoji, the locale's display country and "+code", and filter matches a
 * query against that same label. dispatchClick passes a tap on to the listener set through
 * setListener. The listener is transient, so a deserialized copy dispatches nothing until a
 * listener is set again.
 */
package com.belretra.models;

import com.belretra.interfaces.OnPhoneCountryClickListener;

import java.io.Serializable;
import java.util.Locale;

import org.draterix.interfaces.ViewTypeModel;

public class PhoneCountry implements ViewTypeModel, Serializable {
    private final Locale locale;
    private final int countryCode;
    private transient OnPhoneCountryClickListener listener;

    public PhoneCountry(final Locale locale, final int countryCode) {
        this.locale = locale;
        this.countryCode = countryCode;
    }

    public Locale getLocale() {
        return locale;
    }

    public int getCountryCode() {
        return countryCode;
    }

    public OnPhoneCountryClickListener getListener() {
        return listener;
    }

    public void setListener(OnPhoneCountryClickListener listener) {
        this.listener = listener;
    }

    public void dispatchClick() {
        if (listener != null) {
            listener.onPhoneCountryClicked(this);
        }
    }

    /**
     * Case-insensitive substring test on the whole toString label, so a query can hit the flag,
     * part of the country name or the "+code" part. A null query throws.
     */
    public boolean filter(final String query) {
        return toString().toLowerCase().contains(query.toLowerCase());
    }

    private String localeToEmoji(Locale locale) {
        final String countryCode = locale.getCountry();
        // Each capital letter is shifted to its Unicode regional indicator symbol. For 'N': 0x4E -
        // 0x41 = 13, and 0x1F1E6 + 13 = 0x1F1F3. Two such symbols side by side render as a flag. A
        // country string shorter than two characters throws.
        final int firstLetter = Character.codePointAt(countryCode, 0) - 0x41 + 0x1F1E6;
        final int secondLetter = Character.codePointAt(countryCode, 1) - 0x41 + 0x1F1E6;
        return new String(Character.toChars(firstLetter)) + new String(Character.toChars(secondLetter));
    }

    @Override
    public String toString() {
        return localeToEmoji(locale) + " " + locale.getDisplayCountry() + " +" + countryCode;
    }

    @Override
    public int getViewType() {
        return VIEW_TYPE;
    }

    public static final int VIEW_TYPE = 329048;
}
