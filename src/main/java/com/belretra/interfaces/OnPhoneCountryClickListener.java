/*
 * Callback invoked with the PhoneCountry that was clicked.
 */
package com.belretra.interfaces;

import com.belretra.models.PhoneCountry;

public interface OnPhoneCountryClickListener {

    void onPhoneCountryClicked(PhoneCountry phoneCountry);

}
