/*
 * Assigns UserQRFragment's QR image and title fields from the views with those ids in the inflated
 * root. Each lookup throws when the view is missing or has the wrong type. unbind nulls both
 * fields and throws if it is called again.
 */
package com.belretra.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belretra.R;

public class UserQRFragment_ViewBinding implements Unbinder {
  private UserQRFragment target;

  public UserQRFragment_ViewBinding(UserQRFragment target, View source) {
    this.target = target;

    target.mQrcodeImage = Utils.findRequiredViewAsType(source, R.id.user_qrcode_image, "field 'mQrcodeImage'", ImageView.class);
    target.mInfoMessage = Utils.findRequiredViewAsType(source, R.id.info_message_text, "field 'mInfoMessage'", TextView.class);
  }

  @Override
  public void unbind() {
    UserQRFragment target = this.target;
    // A null target means the binding was already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mQrcodeImage = null;
    target.mInfoMessage = null;
  }
}
