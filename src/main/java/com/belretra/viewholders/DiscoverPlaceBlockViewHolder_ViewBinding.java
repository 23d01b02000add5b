/*
 * Connects a DiscoverPlaceBlockViewHolder to its views: the constructor looks up the place image,
 * title and stamp count views under the given root view and stores them in the holder's fields.
 * unbind() sets those fields back to null, and it can run once only.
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

public class DiscoverPlaceBlockViewHolder_ViewBinding implements Unbinder {
  private DiscoverPlaceBlockViewHolder target;

  @UiThread
  public DiscoverPlaceBlockViewHolder_ViewBinding(DiscoverPlaceBlockViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws with an error naming the field if the id is absent or the view has
    // another type.
    target.image = Utils.findRequiredViewAsType(source, R.id.place_image, "field 'image'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.place_title, "field 'title'", TextView.class);
    target.stampCount = Utils.findRequiredViewAsType(source, R.id.place_stamp_count, "field 'stampCount'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DiscoverPlaceBlockViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.title = null;
    target.stampCount = null;
  }
}
