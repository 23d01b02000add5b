/*
 * Finds the title and URL text views of a SocialViewHolder when constructed and nulls them on
 * unbind. A second unbind throws, because target is already null.
 */
package com.belretra.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belretra.R;

public class SocialViewHolder_ViewBinding implements Unbinder {
  private SocialViewHolder target;

  public SocialViewHolder_ViewBinding(SocialViewHolder target, View source) {
    this.target = target;

    // A missing id or a view of another class throws, with the quoted field name in the message.
    target.title = Utils.findRequiredViewAsType(source, R.id.social_title, "field 'title'", TextView.class);
    target.url = Utils.findRequiredViewAsType(source, R.id.social_url, "field 'url'", TextView.class);
  }

  @Override
  public void unbind() {
    SocialViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.url = null;
  }
}
