/*
 * Wires GroupInformationFragment's recycler view field to the view with id recyclerview, failing
 * at once if the view is missing or has the wrong type. unbind() clears the field and the stored
 * target, so a second unbind() throws.
 */
package com.belretra.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belretra.R;

public class GroupInformationFragment_ViewBinding implements Unbinder {
  private GroupInformationFragment target;

  @UiThread
  public GroupInformationFragment_ViewBinding(GroupInformationFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupInformationFragment target = this.target;
    // target is nulled on the first unbind, so calling it twice is treated as an error.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
