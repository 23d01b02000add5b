/*
 * Lets the user choose a country to filter coupons by, then reports that choice to the parent
 * fragment. On opening it shows the country saved under its own preference key, or the user's
 * country if none was saved. Tapping the country row opens CountrySelectDialog as a child dialog;
 * that dialog finds this one as its parent-fragment listener and calls onCountrySelected, which
 * updates the name and flag. Submit saves the chosen country and calls onFilterSelected on the
 * parent, while cancel only dismisses.
 */
package com.belretra.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.firebase.storage.StorageReference;
import com.belretra.R;
import com.belretra.interfaces.OnCountrySelectListener;
import com.belretra.interfaces.OnFilterModeSelected;
import com.belretra.managers.CountryManager;
import com.belretra.managers.ImageStorageManager;
import com.belretra.models.Country;

import java.util.Locale;

import org.draterix.utils.GlideApp;

/**
 * This dialog is used for filtering coupons by country.
 */
public class CouponFilterDialog extends DialogFragment implements OnCountrySelectListener {

    /**
     * Preference key for the coupon filter, kept apart from the user's own country that
     * getCurrentCountry falls back to.
     */
    private static final String KEY_COUNTRY_COUPON = "coupons.key_country";

    private Context mContext;
    private OnFilterModeSelected mFilterModeListener;
    private Country mSelectedCountry;

    @BindView(R.id.toolbar_title) TextView mToolbarTitle;
    @BindView(R.id.filter_country_name) TextView mCountryName;
    @BindView(R.id.filter_country_image) ImageView mCountryImage;
    @BindView(R.id.filter_country_select_holder) RelativeLayout mCountrySelectView;
    @BindView(R.id.filter_country_label) TextView mCountryLabel;

    public static CouponFilterDialog newInstance() {
        return new CouponFilterDialog();
    }

    /**
     * Static, so the current filter country can be read without opening the dialog; returns the
     * saved filter country or else CountryManager.getUserCountry.
     */
    public static Country getCurrentCountry(Context context) {
        Country country = CountryManager.getCountry(context, KEY_COUNTRY_COUPON);
        return country != null ? country : CountryManager.getUserCountry(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_coupon_filter, container, false);
        ButterKnife.bind(this, view);

        mToolbarTitle.setText(getString(R.string.filter_dialog_title));

        Country country = getCurrentCountry(mContext);
        if (country != null) {
            // Goes through onCountrySelected so the saved country shows its flag and also becomes
            // mSelectedCountry; submitting without changes therefore saves it again.
            onCountrySelected(country);
        } else {
            // mSelectedCountry stays null here, so submitFilter saves nothing and passes a null
            // country.
            mCountryName.setText(R.string.filter_dialog_unknown_country);
        }

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The dialog must be shown from a fragment that implements OnFilterModeSelected, otherwise
        // this cast throws.
        mFilterModeListener = (OnFilterModeSelected) getParentFragment();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
        mFilterModeListener = null;
    }

    @OnClick(R.id.filter_submit)
    public void submitFilter() {
        if (mSelectedCountry != null) {
            // Only a non-null country is saved, so an earlier saved choice is never cleared from
            // here.
            CountryManager.saveCountry(mContext, KEY_COUNTRY_COUPON, mSelectedCountry);
        }
        mFilterModeListener.onFilterSelected(0, null, mSelectedCountry, false);
        dismiss();
    }

    @OnClick(R.id.filter_cancel)
    public void closeDialog() {
        dismiss();
    }

    @OnClick(R.id.filter_country_select_holder)
    public void selectCountry() {
        // The child fragment manager makes this dialog the parent fragment of the country picker,
        // which is how the picker finds its listener.
        CountrySelectDialog dialog = CountrySelectDialog.newInstance();
        dialog.show(getChildFragmentManager(), "dialog");
    }

    @Override
    public void onCountrySelected(Country country) {
        // Called both from onCreateView with the saved country and from the nested
        // CountrySelectDialog after a tap.
        mSelectedCountry = country;
        mCountryName.setText(country.getCountryName());

        // Flag images are stored by lower-cased country code, e.g. code "NL" loads "flags/nl.png",
        // in any device language (a Turkish one would turn "I" into a dotless i).
        StorageReference flag = ImageStorageManager.getStorageReference("flags/"+country.getCode().toLowerCase(Locale.ROOT)+".png");

        GlideApp.with(mContext)
                .load(flag)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(mCountryImage);

        this.mSelectedCountry = country;
    }

}
