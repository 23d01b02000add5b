package org.draterix.interfaces;

/**
 * Told the adapter's item count after each change of its FireArray.
 */
public interface OnFireItemCountChangeListener {
    void onItemCountChanged(int count);
}
