/*
 * Looks up the photo, name, join date and owner label views under the given root for a
 * GroupUserViewHolder and stores them in its fields. unbind() sets all four to null and throws if
 * called again.
 */
package com.belretra.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belretra.R;

public class GroupUserViewHolder_ViewBinding implements Unbinder {
  private GroupUserViewHolder target;

  @UiThread
  public GroupUserViewHolder_ViewBinding(GroupUserViewHolder target, View source) {
    this.target = target;

    target.photo = Utils.findRequiredViewAsType(source, R.id.user_photo, "field 'photo'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'name'", TextView.class);
    target.joinDate = Utils.findRequiredViewAsType(source, R.id.user_join_date, "field 'joinDate'", TextView.class);
    // Uses findRequiredView with no type check, since ownerLabel is a plain View whose visibility
    // is the only thing changed.
    target.ownerLabel = Utils.findRequiredView(source, R.id.user_owner_label, "field 'ownerLabel'");
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupUserViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.photo = null;
    target.name = null;
    target.joinDate = null;
    target.ownerLabel = null;
  }
}
