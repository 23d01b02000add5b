package com.belretra.interfaces;

import com.belretra.models.Country;

public interface OnExploreFilterModeSelected {

    /**
     * Passes the chosen filter index together with its id and country.
     */
    void onFilterSelected(int selectionIdx, String id, Country country);

}
