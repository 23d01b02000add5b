/*
 * Holds a category name with optional translations, stored under the keys name_nl, name_es,
 * name_sv and name_pt. getLocalizedName is the only logic: it chooses among these by the device
 * language. The accessors are excluded from database mapping, so only the fields are stored.
 */
package com.belretra.models;

import android.content.Context;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;

import java.io.Serializable;
import java.util.Locale;

import org.draterix.models.FirebaseModel;

public class Category extends FirebaseModel implements Serializable {
    public String name;
    @PropertyName("name_nl")
    public String nameNL;
    @PropertyName("name_es")
    public String nameES;
    @PropertyName("name_sv")
    public String nameSV;
    @PropertyName("name_pt")
    public String namePT;

    /**
     * Switches on the two-letter language of the default locale. For Dutch, Spanish, Swedish or
     * Portuguese it returns that translation, or name when the translation is null. Any other
     * language, English included, gets name; e.g. a French device always sees name. An empty
     * translation string is returned as is, because only null falls back.
     */
    public String getLocalizedName(Context context) {
        final String language = Locale.getDefault().getLanguage();
        switch (language) {
            case "nl":
                return nameNL == null ? name : nameNL;
            case "es":
                return nameES == null ? name : nameES;
            case "sv":
                return nameSV == null ? name : nameSV;
            case "pt":
                return namePT == null ? name : namePT;
            case "en":
            default:
                return name;
        }
    }

    @Exclude
    public String getName() {
        return name;
    }

    @Exclude
    public void setName(String name) {
        this.name = name;
    }

    @Exclude
    public String getNameNL() {
        return nameNL;
    }

    @Exclude
    public void setNameNL(String nameNL) {
        this.nameNL = nameNL;
    }

    @Exclude
    public String getNameES() {
        return nameES;
    }

    @Exclude
    public void setNameES(String nameES) {
        this.nameES = nameES;
    }

    @Exclude
    public String getNameSV() {
        return nameSV;
    }

    @Exclude
    public void setNameSV(String nameSV) {
        this.nameSV = nameSV;
    }

    @Exclude
    public String getNamePT() {
        return namePT;
    }

    @Exclude
    public void setNamePT(String namePT) {
        this.namePT = namePT;
    }
}
