/*
 * Contract for switching to a tab by index and asking whether an index is selected.
 */
package com.belretra.interfaces;

public interface ITabManager {

    void switchTab(int idx);

    boolean isTabSelected(int idx);

}
