/*
 * Looks up PlaceActivity's toolbar, tab layout and pager by id in a source view, checking each
 * type, and clears them on unbind. By default the source is the window's decor view.
 */
package com.belretra;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

public class PlaceActivity_ViewBinding implements Unbinder {
  private PlaceActivity target;

  public PlaceActivity_ViewBinding(PlaceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PlaceActivity_ViewBinding(PlaceActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.place_tab_layout, "field 'mTabLayout'", TabLayout.class);
    target.mPager = Utils.findRequiredViewAsType(source, R.id.place_pager, "field 'mPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    PlaceActivity target = this.target;
    // A second unbind throws, since target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mTabLayout = null;
    target.mPager = null;
  }
}
