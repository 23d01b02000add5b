/*
 * Looks up the info_message_text view under the given root and stores it in
 * FireInfoMessageViewHolder.text. unbind() nulls that field and refuses to run twice.
 */
package com.belretra.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belretra.R;

public class FireInfoMessageViewHolder_ViewBinding implements Unbinder {
  private FireInfoMessageViewHolder target;

  @UiThread
  public FireInfoMessageViewHolder_ViewBinding(FireInfoMessageViewHolder target, View source) {
    this.target = target;

    // Throws, naming field 'text', when the layout lacks this id or the view is not a TextView.
    target.text = Utils.findRequiredViewAsType(source, R.id.info_message_text, "field 'text'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FireInfoMessageViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text = null;
  }
}
