package com.belretra.interfaces;

import com.belretra.models.Country;

public interface OnFilterModeSelected {

    /**
     * showGroups tells the receiver whether groups are shown beside the places.
     */
    void onFilterSelected(int viewMode, String categoryId, Country country,  boolean showGroups);

}
