/*
 * Binds a Country to an item_country row. It shows the country's name and loads its flag from
 * storage path flags/<code>.png through Glide with a crossfade. Clicks go to the listener the
 * Country carries.
 */
package com.belretra.viewholders;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.firebase.storage.StorageReference;
import com.belretra.R;
import com.belretra.interfaces.OnCountrySelectListener;
import com.belretra.managers.ImageStorageManager;
import com.belretra.models.Country;

import java.util.Locale;

import org.draterix.models.FirebaseModel;
import org.draterix.utils.GlideApp;
import org.draterix.viewholders.BasicViewHolder;

public class CountryViewHolder extends BasicViewHolder<FirebaseModel> {

    @BindView(R.id.country_name)
    TextView name;
    @BindView(R.id.country_flag)
    ImageView image;

    public CountryViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater, parent, R.layout.item_country);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(FirebaseModel item) {
        // The cast requires the adapter to bind only Country models to this holder.
        Country country = (Country) item;
        name.setText(country.getCountryName());
        // Locale.ROOT keeps the lowercasing the same on every device. For example, "IT" gives
        // flags/it.png even under a Turkish locale, where default lowercasing would produce a
        // dotless i.
        StorageReference storageReference = ImageStorageManager.getStorageReference("flags/" + country.getCode().toLowerCase(Locale.ROOT) + ".png");
        GlideApp.with(context)
                .load(storageReference)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(image);
        OnCountrySelectListener listener = country.getListener();
        // A click handler is attached only when the country carries a listener.
        if (listener != null) {
            itemView.setOnClickListener(v -> listener.onCountrySelected(country));
        }
    }

}
