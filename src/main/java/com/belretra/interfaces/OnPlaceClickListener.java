/*
 * Callback invoked with the Place that was clicked.
 */
package com.belretra.interfaces;

import com.belretra.models.Place;

public interface OnPlaceClickListener {

    void onPlaceClicked(Place place);

}
