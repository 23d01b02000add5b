/*
 * Fills ExplorePromotionViewHolder's title and image fields from the promotion_title and
 * promotion_image views under the given root. unbind() sets them to null and throws when the
 * binding was already cleared.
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

public class ExplorePromotionViewHolder_ViewBinding implements Unbinder {
  private ExplorePromotionViewHolder target;

  @UiThread
  public ExplorePromotionViewHolder_ViewBinding(ExplorePromotionViewHolder target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.promotion_title, "field 'title'", TextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.promotion_image, "field 'image'", BadgeImageSquareImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ExplorePromotionViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind() hit the check above instead of nulling the
    // fields again.
    this.target = null;

    target.title = null;
    target.image = null;
  }
}
