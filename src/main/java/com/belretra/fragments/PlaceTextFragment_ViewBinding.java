/*
 * ButterKnife binding for PlaceTextFragment. It looks up the text view and the close button and
 * routes clicks on the button to closeDialog. unbind clears the field and detaches the click
 * listener, and the button is held in a field so unbind can reach it.
 */
package com.belretra.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belretra.R;

public class PlaceTextFragment_ViewBinding implements Unbinder {
  private PlaceTextFragment target;

  private View view7f0a0207;

  @UiThread
  public PlaceTextFragment_ViewBinding(final PlaceTextFragment target, View source) {
    this.target = target;

    View view;
    target.mPlaceText = Utils.findRequiredViewAsType(source, R.id.place_text, "field 'mPlaceText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.place_text_close_button, "method 'closeDialog'");
    view7f0a0207 = view;
    // DebouncingOnClickListener drops repeated clicks that arrive in quick succession, so
    // closeDialog is not run twice for one tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeDialog();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PlaceTextFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPlaceText = null;

    view7f0a0207.setOnClickListener(null);
    view7f0a0207 = null;
  }
}
