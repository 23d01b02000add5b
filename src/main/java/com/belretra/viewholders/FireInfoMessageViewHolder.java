/*
 * Renders an InfoMessage as a single text row for lists typed on FirebaseModel; its bind() does
 * the same as InfoMessageViewHolder's, which serves ViewTypeModel lists.
 */
package com.belretra.viewholders;

import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belretra.R;
import com.belretra.models.InfoMessage;

import org.draterix.models.FirebaseModel;
import org.draterix.viewholders.BasicViewHolder;

public class FireInfoMessageViewHolder extends BasicViewHolder<FirebaseModel> {
  @BindView(R.id.info_message_text) TextView text;

  public FireInfoMessageViewHolder(LayoutInflater inflater, @NonNull ViewGroup parent) {
    super(inflater, parent, R.layout.item_info_message);
    ButterKnife.bind(this, itemView);
  }

  @Override
  public void bind(FirebaseModel object) {
    final InfoMessage message = (InfoMessage)object;
    // Only the bottom padding comes from the message; left, top and right are set to zero.
    itemView.setPadding(0, 0, 0, message.getPaddingBottom());

    text.setText(message.getText());
    // Lets links inside the message text respond to taps.
    text.setMovementMethod(LinkMovementMethod.getInstance());
  }
}
