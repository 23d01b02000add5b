/*
 * Renders an InfoMessage as one text row for lists typed on ViewTypeModel, with the same steps as
 * FireInfoMessageViewHolder.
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

import org.draterix.interfaces.ViewTypeModel;
import org.draterix.viewholders.BasicViewHolder;

public class InfoMessageViewHolder extends BasicViewHolder<ViewTypeModel> {
  @BindView(R.id.info_message_text) TextView text;

  public InfoMessageViewHolder(LayoutInflater inflater, @NonNull ViewGroup parent) {
    super(inflater, parent, R.layout.item_info_message);
    ButterKnife.bind(this, itemView);
  }

  @Override
  public void bind(ViewTypeModel object) {
    // Callers must pass an InfoMessage; other models throw ClassCastException.
    final InfoMessage message = (InfoMessage)object;
    // setPadding replaces all four sides, so every side except the message's bottom value is reset
    // to zero.
    itemView.setPadding(0, 0, 0, message.getPaddingBottom());

    text.setText(message.getText());
    text.setMovementMethod(LinkMovementMethod.getInstance());
  }
}
