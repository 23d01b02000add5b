package com.belretra.interfaces;

import com.belretra.models.Country;

public interface OnExploreFilterModeSelected {

    /**
     * Passes the chosen view mode together with the category id and country.
     */
    void onFilterSelected(int viewMode, String categoryId, Country country);

}
