/*
 * Builds on the Firebase info message row so that it can be hidden. After the parent fills the
 * view, bind shows the row at its content height when the message is important or the user setting
 * for blue info messages is on. Otherwise it collapses the row to zero height.
 */
package com.belretra.viewholders;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belretra.R;
import com.belretra.managers.SettingsManager;
import com.belretra.models.ToggableInfoMessage;

import org.draterix.models.FirebaseModel;

public class ToggableFireInfoMessageViewHolder extends FireInfoMessageViewHolder {
    @BindView(R.id.info_message_text)
    TextView text;

    public ToggableFireInfoMessageViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater, parent);

        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(FirebaseModel m) {
        // The parent binds first, so the height set below is the last layout change made.
        super.bind(m);

        ToggableInfoMessage infoMessage = (ToggableInfoMessage) m;

        // Both branches set the height, so a recycled row does not carry over the collapsed state
        // of an earlier message.
        if(infoMessage.isImportant() || SettingsManager.showBlueInfoMessages(context))
            itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        else
            itemView.getLayoutParams().height = 0;
    }
}
