/*
 * Callback invoked with the Country the user selected.
 */
package com.belretra.interfaces;

import com.belretra.models.Country;

public interface OnCountrySelectListener {

    void onCountrySelected(Country country);

}
