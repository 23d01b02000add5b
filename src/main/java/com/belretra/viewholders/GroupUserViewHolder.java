/*
 * Shows one group member: the name or a fixed self string, the join date, an owner label and a
 * round photo, with a long press passed to the member's listener. The date pattern is chosen once
 * per holder in the constructor from the device's 24-hour setting and reused by every bind().
 */
package com.belretra.viewholders;

import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.belretra.R;
import com.belretra.models.GroupUser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.draterix.interfaces.ViewTypeModel;
import org.draterix.utils.GlideApp;
import org.draterix.viewholders.BasicViewHolder;

public class GroupUserViewHolder extends BasicViewHolder<ViewTypeModel> {
  @BindView(R.id.user_photo) ImageView photo;
  @BindView(R.id.user_name) TextView name;
  @BindView(R.id.user_join_date) TextView joinDate;
  @BindView(R.id.user_owner_label) View ownerLabel;

  private SimpleDateFormat mDateFormat;

  public GroupUserViewHolder(LayoutInflater inflater, @NonNull ViewGroup parent) {
    super(inflater, parent, R.layout.item_group_user);
    ButterKnife.bind(this, itemView);

    // 24-hour devices get day-month-year order; all others get the month first with a comma before
    // the year.
    if( DateFormat.is24HourFormat(context) ) {
      mDateFormat = new SimpleDateFormat("d MMMM yyyy", Locale.getDefault());
    } else {
      mDateFormat = new SimpleDateFormat("MMMM d, yyyy", Locale.getDefault());
    }
  }

  @Override
  public void bind(ViewTypeModel object) {
    final GroupUser groupUser = (GroupUser)object;

    if(groupUser.isSelf()) {
      name.setText(R.string.group_user_self);
    } else {
      name.setText(groupUser.getUser().getName());
    }

    // getJoinedAt() is read as milliseconds since the epoch, which is what Date(long) expects.
    joinDate.setText(context.getString(R.string.group_joined_at, mDateFormat.format(new Date(groupUser.getJoinedAt()))));
    // Both cases are set so a recycled row does not keep the label from its previous member.
    ownerLabel.setVisibility(groupUser.isOwner() ? View.VISIBLE : View.GONE);

    GlideApp.with(context)
            .load(groupUser.getUser().getPhotoUrl())
            .circleCrop()
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(photo);

    itemView.setOnLongClickListener(v -> {
      // The listener is read when the press happens, not when bind() ran; the press is consumed
      // even without a listener.
      if(groupUser.getListener() != null) {
        groupUser.getListener().onLongUserClickListener(groupUser);
      }
      return true;
    });
  }
}
