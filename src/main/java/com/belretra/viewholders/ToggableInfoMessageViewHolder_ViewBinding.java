/*
 * Extends the info message binding with the info_message_text field. The parent constructor binds
 * first. unbind nulls text and then calls the parent's unbind, and a repeated call throws at the
 * null check.
 */
package com.belretra.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.belretra.R;

public class ToggableInfoMessageViewHolder_ViewBinding extends InfoMessageViewHolder_ViewBinding {
  private ToggableInfoMessageViewHolder target;

  public ToggableInfoMessageViewHolder_ViewBinding(ToggableInfoMessageViewHolder target,
      View source) {
    super(target, source);
    this.target = target;

    target.text = Utils.findRequiredViewAsType(source, R.id.info_message_text, "field 'text'", TextView.class);
  }

  @Override
  public void unbind() {
    ToggableInfoMessageViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text = null;

    // The parent's unbind runs last, after this class's target is cleared, so its own once-only
    // check still finds its target set.
    super.unbind();
  }
}
