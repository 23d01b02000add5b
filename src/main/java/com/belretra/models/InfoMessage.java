/*
 * Holds display-only text as a SpannableString plus a bottom padding, and reports VIEW_TYPE from
 * getViewType. Plain strings given to the constructor or to setText are wrapped in a new
 * SpannableString.
 */
package com.belretra.models;

import android.text.SpannableString;

import org.draterix.models.FirebaseModel;

public class InfoMessage extends FirebaseModel {

    public final static int VIEW_TYPE = 24;

    private SpannableString text;
    private int paddingBottom;

    public InfoMessage(String text) {
        this.text = new SpannableString(text);
    }

    /**
     * Starts with empty text rather than null, so getText returns an object unless
     * setText(SpannableString) is later given null.
     */
    public InfoMessage() {
        text = new SpannableString("");
    }

    public void setText(String text) {
        this.text = new SpannableString(text);
    }

    public void setText(SpannableString text) {
        this.text = text;
    }

    public SpannableString getText() {
        return text;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
    }

    @Override
    public int getViewType() {
        return VIEW_TYPE;
    }
}
