/*
 * Generated ButterKnife binding for the wallet tabs. It assigns the required ViewPager and
 * TabLayout by id and nulls both on unbind.
 */
package com.belretra.fragments;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.belretra.R;

public class WalletTabFragment_ViewBinding implements Unbinder {
  private WalletTabFragment target;

  public WalletTabFragment_ViewBinding(WalletTabFragment target, View source) {
    this.target = target;

    // Throws if either view is missing or has another type, naming the field.
    target.mPager = Utils.findRequiredViewAsType(source, R.id.wallet_pager, "field 'mPager'", ViewPager.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.wallet_tab_layout, "field 'mTabLayout'", TabLayout.class);
  }

  @Override
  public void unbind() {
    WalletTabFragment target = this.target;
    // Unbinding twice throws, because the first call drops the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPager = null;
    target.mTabLayout = null;
  }
}
