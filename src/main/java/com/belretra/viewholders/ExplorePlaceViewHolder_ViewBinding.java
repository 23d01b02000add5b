/*
 * Fills ExplorePlaceViewHolder's title and image fields from the place_title and place_image views
 * under the given root. unbind() clears them again and throws if called a second time.
 */
package com.belretra.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belretra.R;

import org.draterix.views.BadgeImageSquareImageView;

public class ExplorePlaceViewHolder_ViewBinding implements Unbinder {
  private ExplorePlaceViewHolder target;

  @UiThread
  public ExplorePlaceViewHolder_ViewBinding(ExplorePlaceViewHolder target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.place_title, "field 'title'", TextView.class);
    // The image must be a BadgeImageSquareImageView rather than a plain ImageView, because the
    // holder calls its setImage method.
    target.image = Utils.findRequiredViewAsType(source, R.id.place_image, "field 'image'", BadgeImageSquareImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ExplorePlaceViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.image = null;
  }
}
