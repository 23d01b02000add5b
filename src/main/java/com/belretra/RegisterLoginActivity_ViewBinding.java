/*
 * Binds RegisterLoginActivity's toolbar, tab strip, pager, progress and content views from a view
 * tree, and nulls them again on unbind. There are no click handlers, so the binding holds only the
 * target, and unbind may run once.
 */
package com.belretra;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

public class RegisterLoginActivity_ViewBinding implements Unbinder {
  private RegisterLoginActivity target;

  @UiThread
  public RegisterLoginActivity_ViewBinding(RegisterLoginActivity target) {
    // Searches the window's decor view, so setContentView must have run first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterLoginActivity_ViewBinding(RegisterLoginActivity target, View source) {
    this.target = target;

    // A missing id or a mismatched view type makes the lookup throw, with the field name in the
    // message.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mToolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mToolbarTitle'", TextView.class);
    target.mToolbarImage = Utils.findRequiredViewAsType(source, R.id.toolbar_image, "field 'mToolbarImage'", ImageView.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.reglogin_tab_layout, "field 'mTabLayout'", TabLayout.class);
    target.mPager = Utils.findRequiredViewAsType(source, R.id.reglogin_pager, "field 'mPager'", ViewPager.class);
    target.mProgressIndicator = Utils.findRequiredView(source, R.id.progress_indicator, "field 'mProgressIndicator'");
    target.mContent = Utils.findRequiredView(source, R.id.reglogin_content, "field 'mContent'");
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterLoginActivity target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the views be released while the activity object lives on.
    target.mToolbar = null;
    target.mToolbarTitle = null;
    target.mToolbarImage = null;
    target.mTabLayout = null;
    target.mPager = null;
    target.mProgressIndicator = null;
    target.mContent = null;
  }
}
