/*
 * Adds the info_message_text lookup on top of the parent binding for Firebase info messages. The
 * constructor lets the parent bind its fields first. unbind clears this subclass's field before
 * handing over to the parent's unbind, and throws if run twice.
 */
package com.belretra.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.belretra.R;

public class ToggableFireInfoMessageViewHolder_ViewBinding extends FireInfoMessageViewHolder_ViewBinding {
  private ToggableFireInfoMessageViewHolder target;

  public ToggableFireInfoMessageViewHolder_ViewBinding(ToggableFireInfoMessageViewHolder target,
      View source) {
    super(target, source);
    // The subclass keeps its own typed target reference, separate from the one the parent stores.
    this.target = target;

    target.text = Utils.findRequiredViewAsType(source, R.id.info_message_text, "field 'text'", TextView.class);
  }

  @Override
  public void unbind() {
    ToggableFireInfoMessageViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text = null;

    super.unbind();
  }
}
