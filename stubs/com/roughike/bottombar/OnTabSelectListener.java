// Stand-in for roughike BottomBar (com.roughike:bottom-bar), because it is not served; only the
// members the app calls.
package com.roughike.bottombar;

public interface OnTabSelectListener {
    /** Called with the id of the tab that became selected (as given by the tab XML). */
    void onTabSelected(int tabId);
}
