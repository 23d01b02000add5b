package org.draterix.interfaces;

/**
 * A list item that names its own view type, so one adapter can hold rows of several kinds and the
 * factory picks the holder from the number.
 */
public interface ViewTypeModel {
    int getViewType();
}
