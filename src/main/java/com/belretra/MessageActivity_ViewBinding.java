/*
 * Wires MessageActivity's seven view fields: the constructor looks each one up by id in a source
 * view and checks its type, and unbind sets them all back to null. The instance holds the activity
 * only until unbind.
 */
package com.belretra;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MessageActivity_ViewBinding implements Unbinder {
  private MessageActivity target;

  public MessageActivity_ViewBinding(MessageActivity target) {
    // The one-argument form searches the activity's whole window hierarchy, starting from the
    // decor view.
    this(target, target.getWindow().getDecorView());
  }

  public MessageActivity_ViewBinding(MessageActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the field, when the id is missing or the view has
    // another type, so a layout mismatch fails here rather than later.
    target.title = Utils.findRequiredViewAsType(source, R.id.message_title, "field 'title'", TextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.message_place_image, "field 'image'", ImageView.class);
    target.relativeTime = Utils.findRequiredViewAsType(source, R.id.message_relative_time, "field 'relativeTime'", TextView.class);
    target.recipients = Utils.findRequiredViewAsType(source, R.id.message_recipients, "field 'recipients'", TextView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.message_content, "field 'content'", TextView.class);
    target.placeTitle = Utils.findRequiredViewAsType(source, R.id.message_place, "field 'placeTitle'", TextView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    MessageActivity target = this.target;
    // Unbinding works once only; target is cleared on the first call, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.image = null;
    target.relativeTime = null;
    target.recipients = null;
    target.content = null;
    target.placeTitle = null;
    target.mToolbar = null;
  }
}
