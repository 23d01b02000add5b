/*
 * Generated ButterKnife binding that assigns the fragment's required MapView by id and clears the
 * field on unbind.
 */
package com.belretra.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.maps.MapView;
import com.belretra.R;

public class WalletMapFragment_ViewBinding implements Unbinder {
  private WalletMapFragment target;

  public WalletMapFragment_ViewBinding(WalletMapFragment target, View source) {
    this.target = target;

    // Fails with an exception naming the field if the layout lacks the view or it is not a
    // MapView.
    target.mWalletMapView = Utils.findRequiredViewAsType(source, R.id.wallet_mapview, "field 'mWalletMapView'", MapView.class);
  }

  @Override
  public void unbind() {
    WalletMapFragment target = this.target;
    // A second unbind throws, because the target was set to null on the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWalletMapView = null;
  }
}
