package com.belretra.models;

/**
 * An info message that the user's settings can hide, unless it is important.
 */
public class ToggableInfoMessage extends InfoMessage {
    private boolean important;

    public ToggableInfoMessage(String text) {
        super(text);
    }

    public boolean isImportant() {
        return important;
    }

    public void setImportant(boolean important) {
        this.important = important;
    }
}
