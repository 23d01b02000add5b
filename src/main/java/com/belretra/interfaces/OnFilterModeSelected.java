package com.belretra.interfaces;

import com.belretra.models.Country;

public interface OnFilterModeSelected {

    /**
     * forWallet tells the receiver whether the selection applies to the wallet view.
     */
    void onFilterSelected(int type, String getKey, Country country,  boolean forWallet);

}
