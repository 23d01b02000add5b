/*
 * Connects an InformationIconViewHolder to its icon and caption views, found by the
 * information_image and information_text ids under the given root. unbind() sets both to null and
 * throws if they were already cleared.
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

public class InformationIconViewHolder_ViewBinding implements Unbinder {
  private InformationIconViewHolder target;

  @UiThread
  public InformationIconViewHolder_ViewBinding(InformationIconViewHolder target, View source) {
    this.target = target;

    // The image view is typed as ImageView because the holder sets its image resource and reads
    // its background.
    target.image = Utils.findRequiredViewAsType(source, R.id.information_image, "field 'image'", ImageView.class);
    target.text = Utils.findRequiredViewAsType(source, R.id.information_text, "field 'text'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InformationIconViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.text = null;
  }
}
