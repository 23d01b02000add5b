/*
 * Connects PromotionGroupActivity's annotated fields to views found under a source view, by
 * default the window's decor view, and routes clicks on the group_add_user view to addUserScanQr.
 * Each lookup throws if the view is missing or has the wrong type, and the message names the field
 * or method involved. unbind clears every bound field and the click listener and may be called
 * once; a second call throws IllegalStateException.
 */
package com.belretra;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PromotionGroupActivity_ViewBinding implements Unbinder {
  private PromotionGroupActivity target;

  /**
   * Kept so that unbind can remove the click listener from the add-user view.
   */
  private View view7f0a0144;

  @UiThread
  public PromotionGroupActivity_ViewBinding(PromotionGroupActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PromotionGroupActivity_ViewBinding(final PromotionGroupActivity target, View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mPromotionDescription = Utils.findRequiredViewAsType(source, R.id.group_promotion_description, "field 'mPromotionDescription'", TextView.class);
    target.mPromotionImage = Utils.findRequiredViewAsType(source, R.id.group_promotion_image, "field 'mPromotionImage'", ImageView.class);
    target.mStampCount = Utils.findRequiredViewAsType(source, R.id.group_promotion_stamp_count, "field 'mStampCount'", TextView.class);
    target.mPrice = Utils.findRequiredViewAsType(source, R.id.group_promotion_price, "field 'mPrice'", TextView.class);
    target.mUsersRecyclerView = Utils.findRequiredViewAsType(source, R.id.group_users, "field 'mUsersRecyclerView'", RecyclerView.class);
    target.mGroupPromotionStampsHolder = Utils.findRequiredView(source, R.id.group_promotion_stamps_holder, "field 'mGroupPromotionStampsHolder'");
    view = Utils.findRequiredView(source, R.id.group_add_user, "method 'addUserScanQr'");
    view7f0a0144 = view;
    // DebouncingOnClickListener ignores a click that follows another too quickly, so a double tap
    // does not start the scan flow twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addUserScanQr();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PromotionGroupActivity target = this.target;
    // Clearing target first makes any later unbind call fail at this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mPromotionDescription = null;
    target.mPromotionImage = null;
    target.mStampCount = null;
    target.mPrice = null;
    target.mUsersRecyclerView = null;
    target.mGroupPromotionStampsHolder = null;

    view7f0a0144.setOnClickListener(null);
    view7f0a0144 = null;
  }
}
