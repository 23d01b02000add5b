package com.belretra.models;

import com.google.firebase.database.Exclude;
import com.belretra.interfaces.OnCountrySelectListener;

import java.io.Serializable;
import java.util.Locale;

import org.draterix.models.FirebaseModel;

/**
 * A country under countries/<key>. code is the ISO 3166 two-letter code (also the flag's file
 * name, lower-cased); the pseudo country "all" of the filters has code "all".
 */
public class Country extends FirebaseModel implements Serializable {
    public String code;
    public String name;

    @Exclude
    private transient OnCountrySelectListener listener;

    @Exclude
    public String getCode() {
        return code;
    }

    @Exclude
    public void setCode(String code) {
        this.code = code;
    }

    @Exclude
    public String getName() {
        return name;
    }

    @Exclude
    public void setName(String name) {
        this.name = name;
    }

    /**
     * The country's name in the device language, from its ISO code. A code the platform does not
     * know (such as "all", which it would echo back) falls back to the stored name.
     */
    @Exclude
    public String getCountryName() {
        if (code != null && code.length() == 2) {
            String display = new Locale("", code).getDisplayCountry();
            if (!display.isEmpty() && !display.equalsIgnoreCase(code)) {
                return display;
            }
        }
        return name;
    }

    @Exclude
    public OnCountrySelectListener getListener() {
        return listener;
    }

    @Exclude
    public void setListener(OnCountrySelectListener listener) {
        this.listener = listener;
    }
}
