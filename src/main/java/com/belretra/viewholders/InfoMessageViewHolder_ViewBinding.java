/*
 * Stores the info_message_text view found under the given root in InfoMessageViewHolder.text and
 * nulls it in unbind(), which may run only once.
 */
package com.belretra.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belretra.R;

public class InfoMessageViewHolder_ViewBinding implements Unbinder {
  private InfoMessageViewHolder target;

  @UiThread
  public InfoMessageViewHolder_ViewBinding(InfoMessageViewHolder target, View source) {
    this.target = target;

    // Throws with an error naming field 'text' if the view is missing or is not a TextView.
    target.text = Utils.findRequiredViewAsType(source, R.id.info_message_text, "field 'text'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InfoMessageViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text = null;
  }
}
