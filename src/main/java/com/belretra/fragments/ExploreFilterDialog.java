/*
 * Lets the user pick an explore view mode (all, places or promotions), a category and, when
 * EnvironmentConstants.FILTER_COUNTRY is set, a country. onCreateView restores the stored choice
 * into the views, and loadCategories fills the spinner asynchronously from the Firebase
 * "categories" node. submitFilter writes the choice to default shared preferences, reports it to
 * the parent fragment through OnExploreFilterModeSelected and dismisses. Country picks arrive
 * through onCountrySelected. The static getters read the same preference keys, so other code can
 * use the stored filter without opening the dialog.
 */
package com.belretra.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.StorageReference;
import com.belretra.R;
import com.belretra.interfaces.OnCountrySelectListener;
import com.belretra.interfaces.OnExploreFilterModeSelected;
import com.belretra.managers.CountryManager;
import com.belretra.managers.ImageStorageManager;
import com.belretra.models.Category;
import com.belretra.models.Country;

import environments.EnvironmentConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.draterix.utils.FirebaseHelper;
import org.draterix.utils.GlideApp;
import org.draterix.utils.Helper;

/**
 * Filter dialog of the explore tab: what to search for, a category and a country, kept under the
 * explore_selected_* preferences (cleared by DiskManager). The parent fragment must implement
 * OnExploreFilterModeSelected.
 */
public class ExploreFilterDialog extends DialogFragment implements OnCountrySelectListener {

    /**
     * The three getters and submitFilter must use the same keys, or a saved filter is never read
     * back.
     */
    private static final String KEY_VIEWMODE = "explore_selected_viewmode";
    private static final String KEY_COUNTRY = "explore_selected_country";
    private static final String KEY_CATEGORY = "explore_selected_category";

    /**
     * The modes ExploreFragment.search reads; they also index mSelectedOptions.
     */
    public static final int VIEW_MODE_ALL = 0;
    /**
     * These values must stay 0 to 2 because they are array indexes into the three-element
     * mSelectedOptions.
     */
    public static final int VIEW_MODE_PLACES = 1;
    public static final int VIEW_MODE_PROMOTIONS = 2;

    /**
     * The code CountrySelectAdapter gives its synthetic "all" row.
     */
    private static final String CODE_ALL = "all";

    @BindView(R.id.toolbar_title) TextView mToolbarTitle;
    @BindView(R.id.filter_category_spinner) Spinner mCategorySpinner;
    @BindView(R.id.filter_country_label) TextView mCountryLabel;
    @BindView(R.id.filter_country_select_holder) RelativeLayout mCountrySelectView;
    @BindView(R.id.filter_country_image) ImageView mCountryImage;
    @BindView(R.id.filter_country_name) TextView mCountryName;

    /**
     * Holds one check mark per view mode, at the index of its VIEW_MODE_* value.
     */
    private ImageView[] mSelectedOptions;

    private Context mContext;
    private OnExploreFilterModeSelected mFilterModeListener;
    /**
     * Maps each localized category name to its key, in the order Firebase returns them. The
     * spinner shows the names and submitFilter maps the chosen name back to a key. If two
     * categories share a localized name, the later key replaces the earlier one.
     */
    private LinkedHashMap<String, String> mCategoryMap;
    /**
     * Null means all countries; this null is passed on to saveCountry and the listener.
     */
    private Country mSelectedCountry;
    /**
     * Always one of the VIEW_MODE_* values; it is the value that submitFilter stores.
     */
    private int mCurrentViewMode;

    public static ExploreFilterDialog newInstance() {
        return new ExploreFilterDialog();
    }

    /**
     * The stored country, or null for all countries. Unlike the wallet filters there is no fallback
     * to the user's country, so that "all" can be kept.
     */
    public static Country getCurrentCountry(Context context) {
        return CountryManager.getCountry(context, KEY_COUNTRY);
    }

    /**
     * The stored category key, or null for all categories.
     */
    public static String getCurrentCategory(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_CATEGORY, null);
    }

    public static int getCurrentViewMode(Context context) {
        // Falls back to VIEW_MODE_ALL when nothing has been stored yet.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_VIEWMODE, VIEW_MODE_ALL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_explore_filter, container, false);
        ButterKnife.bind(this, view);

        mCategoryMap = new LinkedHashMap<>();
        // The size matches the three VIEW_MODE_* constants that index it.
        mSelectedOptions = new ImageView[3];
        mSelectedOptions[VIEW_MODE_ALL] = view.findViewById(R.id.explore_filter_all_check);
        mSelectedOptions[VIEW_MODE_PLACES] = view.findViewById(R.id.explore_filter_places_check);
        mSelectedOptions[VIEW_MODE_PROMOTIONS] = view.findViewById(R.id.explore_filter_promotions_check);

        mToolbarTitle.setText(getString(R.string.filter_dialog_title));

        // mContext is set in onAttach, which runs before onCreateView, so the preference reads
        // have a context here.
        setCurrentViewMode(getCurrentViewMode(mContext));
        // The spinner stays without an adapter until the Firebase callback runs, which
        // submitFilter must handle.
        loadCategories(getCurrentCategory(mContext));

        if (EnvironmentConstants.FILTER_COUNTRY) {
            Country country = getCurrentCountry(mContext);
            if (country != null) {
                // Goes through the same path as a fresh pick, so the name, the flag and
                // mSelectedCountry are all set in one place.
                onCountrySelected(country);
            } else {
                mCountryName.setText(R.string.filter_all);
            }
        } else {
            // With the feature off, mSelectedCountry stays null, so submitFilter saves and reports
            // no country.
            mCountryLabel.setVisibility(View.GONE);
            mCountrySelectView.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.getWindow().getAttributes().windowAnimations = R.style.SlideAnimation;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;

        // ExploreFragment shows this dialog with its child fragment manager, so it is the parent.
        mFilterModeListener = (OnExploreFilterModeSelected) getParentFragment();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared here so that a Firebase reply arriving later is rejected by the isValidContext
        // check in loadCategories.
        mContext = null;
        mFilterModeListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The window exists only from here on; 90% of the screen width, as FilterDialog.
        getDialog().getWindow().setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Fills the spinner with "All" and the sorted category names, and selects the stored one.
     */
    private void loadCategories(String selectedCategoryId) {
        // This is a single read, so later changes to the categories do not refill a spinner that
        // is already open.
        FirebaseDatabase.getInstance().getReference("categories").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The reply can arrive after the dialog is detached, when mContext is null.
                if (!Helper.isValidContext(mContext)) {
                    return;
                }

                String selectedCategory = null;
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    Category category = FirebaseHelper.model(child, Category.class);
                    mCategoryMap.put(category.getLocalizedName(mContext), category.getKey());

                    // If selectedCategoryId is null, the equals check is never true and the
                    // spinner keeps "All".
                    if (category.getKey().equals(selectedCategoryId)) {
                        selectedCategory = category.getLocalizedName(mContext);
                    }
                }

                ArrayList<String> names = new ArrayList<>(mCategoryMap.keySet());
                // For example, names "Shops" and "Bars" become ["All", "Bars", "Shops"], so a
                // stored Shops key selects index 2.
                Collections.sort(names);
                // "All" has no entry in mCategoryMap, so picking it stores a null category.
                names.add(0, mContext.getString(R.string.filter_all));

                ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, names);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mCategorySpinner.setAdapter(adapter);

                if (selectedCategory != null) {
                    // The index counts the "All" row. indexOf returns the first matching name.
                    mCategorySpinner.setSelection(names.indexOf(selectedCategory));
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @OnClick(R.id.explore_filter_all_holder)
    public void viewAll() {
        setCurrentViewMode(VIEW_MODE_ALL);
    }

    @OnClick(R.id.explore_filter_places_holder)
    public void viewPlaces() {
        setCurrentViewMode(VIEW_MODE_PLACES);
    }

    @OnClick(R.id.explore_filter_promotions_holder)
    public void viewPromotions() {
        setCurrentViewMode(VIEW_MODE_PROMOTIONS);
    }

    @OnClick(R.id.filter_submit)
    public void submitFilter() {
        Object selected = mCategorySpinner.getSelectedItem();
        // "All", or a spinner not yet filled, finds no key and stores null.
        String categoryId = selected != null ? mCategoryMap.get(selected.toString()) : null;

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putInt(KEY_VIEWMODE, mCurrentViewMode);
        // The key is removed instead of storing null, so getCurrentCategory returns its null
        // default.
        if (categoryId != null) {
            editor.putString(KEY_CATEGORY, categoryId);
        } else {
            editor.remove(KEY_CATEGORY);
        }
        editor.apply();

        // A null country (all countries) removes the stored one.
        CountryManager.saveCountry(mContext, KEY_COUNTRY, mSelectedCountry);

        // The listener receives the same values that were just stored.
        mFilterModeListener.onFilterSelected(mCurrentViewMode, categoryId, mSelectedCountry);
        dismiss();
    }

    @OnClick(R.id.filter_cancel)
    public void closeDialog() {
        dismiss();
    }

    @OnClick(R.id.filter_country_select_holder)
    public void selectCountry() {
        // With the "all" row, so the country filter can be lifted again.
        CountrySelectDialog dialog = CountrySelectDialog.newInstance(true);
        // Showing it with the child fragment manager makes this dialog the picker's parent
        // fragment.
        dialog.show(getChildFragmentManager(), "dialog");
    }

    @Override
    public void onCountrySelected(Country country) {
        // The check is written as CODE_ALL.equals, so a null code does not throw; it is treated as
        // a real country.
        if (CODE_ALL.equals(country.getCode())) {
            mSelectedCountry = null;
            mCountryName.setText(R.string.filter_all);
            mCountryImage.setImageDrawable(null);
            return;
        }

        mSelectedCountry = country;
        mCountryName.setText(country.getCountryName());

        // Flags are stored by lower-cased country code, e.g. "flags/nl.png", whatever the device
        // language.
        StorageReference refFlag = ImageStorageManager.getStorageReference("flags/" + country.getCode().toLowerCase(Locale.ROOT) + ".png");

        // Glide is tied to mContext, so it must be called while the dialog is attached.
        GlideApp.with(mContext)
                .load(refFlag)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(mCountryImage);
    }

    private void setCurrentViewMode(int viewMode) {
        mCurrentViewMode = viewMode;

        // Only the check mark of the current mode is shown. A value outside 0 to 2 would hide all
        // three but would still be stored.
        for (int i = 0; i < mSelectedOptions.length; i++) {
            mSelectedOptions[i].setVisibility(i == mCurrentViewMode ? View.VISIBLE : View.GONE);
        }
    }
}
