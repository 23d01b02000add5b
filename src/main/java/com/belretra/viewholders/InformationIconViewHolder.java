package com.belretra.viewholders;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belretra.R;
import com.belretra.models.InformationIcon;

import org.draterix.interfaces.ViewTypeModel;
import org.draterix.viewholders.BasicViewHolder;

/**
 * Shows an icon with a caption and tints its state-list background from the item's color.
 */
public class InformationIconViewHolder extends BasicViewHolder<ViewTypeModel> {

  @BindView(R.id.information_image) ImageView image;
  @BindView(R.id.information_text) TextView text;

  public InformationIconViewHolder(LayoutInflater inflater, @NonNull ViewGroup parent) {
    super(inflater, parent, R.layout.item_information_icon);
    ButterKnife.bind(this, itemView);
  }

  @Override
  public void bind(ViewTypeModel object) {
    final InformationIcon icon = (InformationIcon)object;

    image.setImageResource(icon.getImageResource());
    text.setText(icon.getText());

    // The background must be a StateListDrawable whose children are GradientDrawables, otherwise
    // these casts throw. mutate() gives this row its own state and children, which rows otherwise
    // share, so each row keeps its own color.
    final StateListDrawable drawable = (StateListDrawable)image.getBackground().mutate();
    final DrawableContainer.DrawableContainerState drawableContainerState = (DrawableContainer.DrawableContainerState)drawable.getConstantState();
    final Drawable[] children = drawableContainerState.getChildren();

    // The state at index 2 gets the plain background color, all other states a darker shade
    for(int i=0; i<children.length; i++) {
      // Empty state slots are skipped.
      if(children[i] != null) {
        if(i==2) {
          ((GradientDrawable)children[i]).setColor(icon.getBackgroundColor());
        } else {
          ((GradientDrawable)children[i]).setColor(darker(icon.getBackgroundColor(), 0.8f));
        }
      }
    }

    // Clicks are taken on the image only, not on the whole item.
    image.setOnClickListener(v -> icon.dispatchClick());
  }

  /**
   * Scales each color channel by factor and keeps alpha; with 0.8, a red channel of 200 becomes
   * 160.
   */
  private static int darker(int color, float factor) {
    int a = Color.alpha( color );
    int r = Color.red( color );
    int g = Color.green( color );
    int b = Color.blue( color );

    return Color.argb( a,
            Math.max( (int)(r * factor), 0 ),
            Math.max( (int)(g * factor), 0 ),
            Math.max( (int)(b * factor), 0 ) );
  }
}
