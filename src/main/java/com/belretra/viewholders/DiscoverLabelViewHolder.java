/*
 * Shows a DiscoverLabel's text in an item_discover_label row. The cast requires the adapter to
 * bind only DiscoverLabel items to this holder.
 */
package com.belretra.viewholders;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belretra.R;
import com.belretra.models.DiscoverLabel;

import org.draterix.interfaces.ViewTypeModel;
import org.draterix.viewholders.BasicViewHolder;

public class DiscoverLabelViewHolder extends BasicViewHolder<ViewTypeModel> {

    @BindView(R.id.discover_label)
    TextView label;

    public DiscoverLabelViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater, parent, R.layout.item_discover_label);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(ViewTypeModel item) {
        DiscoverLabel discoverLabel = (DiscoverLabel) item;
        label.setText(discoverLabel.getText());
    }
}
