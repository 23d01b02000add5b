/*
 * A dialog for choosing view mode, category, country and group display, storing each choice in
 * default shared preferences under keys the caller passes in, so different screens keep separate
 * filters. onCreateView reads those keys and stored values, loads categories from the database
 * into a spinner and preselects a country. submitFilter writes the choices back and reports them
 * to the parent fragment through OnFilterModeSelected. The static getters read the same stored
 * values with the same defaults, so screens can restore filters without opening the dialog.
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
import android.widget.CheckBox;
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
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.StorageReference;
import com.belretra.R;
import com.belretra.interfaces.OnCountrySelectListener;
import com.belretra.interfaces.OnFilterModeSelected;
import com.belretra.managers.CountryManager;
import com.belretra.managers.ImageStorageManager;
import com.belretra.models.Category;
import com.belretra.models.Country;

import environments.EnvironmentConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.draterix.utils.FirebaseHelper;
import org.draterix.utils.GlideApp;
import org.draterix.utils.Helper;

/**
 * Also the country-selection listener for the CountrySelectDialog it opens as a child.
 */
public class FilterDialog extends DialogFragment implements OnCountrySelectListener {

    /**
     * Preference keys callers can pass to newInstance; the dialog itself only uses the keys it is
     * given.
     */
    public static final String KEY_WALLET_SELECTED_VIEWMODE = "key_selected_viewmode";
    public static final String KEY_WALLET_CATEGORY = "key_wallet_category";
    public static final String KEY_PLACES_SELECTED_VIEWMODE = "key_places_viewmode";
    public static final String KEY_PLACES_CATEGORY = "key_places_category";
    public static final String KEY_PLACES_COUNTRY = "key_places_country";
    public static final String KEY_PLACES_GROUPS_ENABLED = "key_places_groups";
    public static final String KEY_WALLET_GROUPS_ENABLED = "key_wallet_groups";

    /**
     * Each mode is also an index into mSelectedOptions, so the values must stay 0 to 2.
     */
    public static final int VIEW_MODE_GRID = 0;
    public static final int VIEW_MODE_LIST = 1;
    public static final int VIEW_MODE_MAP = 2;

    private Context mContext;

    @BindView(R.id.filter_category_spinner)
    Spinner mCategorySpinner;

    @BindView(R.id.filter_country_name)
    TextView mCountryName;

    @BindView(R.id.filter_group_checkbox)
    CheckBox mGroupCheckbox;

    @BindView(R.id.filter_country_image)
    ImageView mCountryImage;

    @BindView(R.id.filter_country_select_holder)
    RelativeLayout mCountrySelectView;

    @BindView(R.id.toolbar_title)
    TextView mToolbarTitle;

    @BindView(R.id.filter_country_label)
    TextView mCountryLabel;

    @BindView(R.id.filter_group_label)
    TextView mGroupLabel;

    /**
     * One check image per view mode, indexed by the VIEW_MODE constants.
     */
    ImageView[] mSelectedOptions;

    /**
     * Localized category name to category key; the spinner shows names and submitFilter maps the
     * chosen name back. Two categories with the same localized name share one entry, and the later
     * one wins.
     */
    private LinkedHashMap<String, String> mCategoryMap;
    /**
     * Label of the first spinner entry; it gets no map entry, so choosing it yields a null
     * category unless a category's localized name equals this label.
     */
    private String mAll;
    private Country mSelectedCountry;
    private int mCurrentViewMode;
    private OnFilterModeSelected mFilterModeListener;

    /**
     * Preference keys taken from the arguments; a null country key hides the country row.
     */
    private String mKeyViewMode, mKeyCategory, mKeyCountry, mKeyGroup;

    /**
     * The four keys name the preference entries this dialog reads and writes.
     */
    public static FilterDialog newInstance(String keyViewMode, String keyCategory, String keyCountry, String keyGroup) {
        FilterDialog dialog = new FilterDialog();
        Bundle args = new Bundle();

        args.putString("view_mode", keyViewMode);
        args.putString("key_category", keyCategory);
        args.putString("key_country", keyCountry);
        args.putString("key_group", keyGroup);

        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_filter, container, false);
        ButterKnife.bind(this, view);

        // mContext comes from onAttach, which runs before onCreateView.
        mAll = mContext.getString(R.string.filter_all);
        mCategoryMap = new LinkedHashMap<>();

        mKeyViewMode = getArguments().getString("view_mode");
        mKeyCategory = getArguments().getString("key_category");
        mKeyCountry = getArguments().getString("key_country");
        mKeyGroup = getArguments().getString("key_group");
        mSelectedOptions = new ImageView[3];
        mSelectedOptions[VIEW_MODE_GRID] = view.findViewById(R.id.filter_viewmode_grid_check);
        mSelectedOptions[VIEW_MODE_LIST] = view.findViewById(R.id.filter_viewmode_list_check);
        mSelectedOptions[VIEW_MODE_MAP] = view.findViewById(R.id.filter_viewmode_map_check);

        mToolbarTitle.setText(getString(R.string.filter_dialog_title));

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

        // Load categories
        DatabaseReference categoriesRef = FirebaseDatabase.getInstance().getReference("categories");
        categoriesRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Read inside the callback, so it reflects the stored value at the time the
                // categories arrive.
                String selectedCategoryId = prefs.getString(mKeyCategory, null);
                String selectedCategory = null;

                if (dataSnapshot.exists() && dataSnapshot.hasChildren()) {
                    for (DataSnapshot child : dataSnapshot.getChildren()) {
                        Category category = FirebaseHelper.model(child, Category.class);
                        mCategoryMap.put(category.getLocalizedName(mContext), category.getKey());

                        if (selectedCategoryId != null && selectedCategoryId.equals(category.getKey())) {
                           selectedCategory = category.getLocalizedName(mContext);
                        }
                    }
                }

                // The map is filled first; the spinner is built only if the context is still
                // valid, since the read can finish after the dialog has gone.
                if (!Helper.isValidContext(mContext)) {
                    return;
                }

                // Names are sorted in plain string order, then the all label goes first. Example:
                // Food and Bars become all label, Bars, Food, and a stored key for Food selects
                // index 2.
                ArrayList<String> spinnerArray = new ArrayList<>();
                spinnerArray.addAll(mCategoryMap.keySet());

                // Sort the names
                Collections.sort(spinnerArray);

                spinnerArray.add(0, mAll);

                ArrayAdapter<String> adapter = new ArrayAdapter<>(
                        mContext, android.R.layout.simple_spinner_item, spinnerArray.toArray(new String[spinnerArray.size()]));
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                mCategorySpinner.setAdapter(adapter);

                // With no stored or matching category, the spinner stays on the all label at index
                // 0.
                if (selectedCategory != null) {
                    mCategorySpinner.setSelection(spinnerArray.indexOf(selectedCategory));
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Grid is the default when nothing is stored, the same default getCurrentViewMode uses.
        setCurrentViewMode(prefs.getInt(mKeyViewMode, VIEW_MODE_GRID));

        // The country row is shown only when the environment flag is set and a country key was
        // passed.
        if (EnvironmentConstants.FILTER_COUNTRY) {
            if (mKeyCountry != null) {
                // Falls back to the user's country when none is saved under the key, as
                // getCurrentCountry does; onCountrySelected fills the row and sets
                // mSelectedCountry.
                Country selectedCountry = CountryManager.getCountry(mContext, mKeyCountry);

                if (selectedCountry == null) {
                    selectedCountry = CountryManager.getUserCountry(mContext);
                }

                if (selectedCountry != null) {
                    onCountrySelected(selectedCountry);
                } else {
                    // With no country at all, mSelectedCountry stays null, so submit saves none
                    // and reports null.
                    mCountryName.setText(R.string.filter_dialog_unknown_country);
                }
            } else {
                mCountrySelectView.setVisibility(View.GONE);
                mCountryLabel.setVisibility(View.GONE);
            }
        } else {
            mCountryLabel.setVisibility(View.GONE);
            mCountrySelectView.setVisibility(View.GONE);
        }

        // Groups default to shown, matching showGroups.
        mGroupCheckbox.setChecked(prefs.getBoolean(mKeyGroup, true));

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Window setup is done on the dialog before it is returned, ahead of its content being
        // set.
        dialog.getWindow().getAttributes().windowAnimations = R.style.SlideAnimation;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;

        // Expects to be shown through a parent fragment's child fragment manager, with that parent
        // implementing OnFilterModeSelected; submitFilter calls it without a check.
        mFilterModeListener = (OnFilterModeSelected) getParentFragment();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
        mFilterModeListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Width is 90 percent of the screen, for example 972 pixels on a 1080-pixel-wide display,
        // and height wraps the content; it is set on each resume, so it follows a change of screen
        // width.
        getDialog().getWindow().setLayout((int)(getResources().getDisplayMetrics().widthPixels * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Each view-mode button only moves the check mark; nothing is saved until submit.
     */
    @OnClick(R.id.filter_viewmode_map_button)
    public void viewMap() {
        setCurrentViewMode(VIEW_MODE_MAP);
    }

    @OnClick(R.id.filter_viewmode_grid_button)
    public void viewGrid() {
        setCurrentViewMode(VIEW_MODE_GRID);
    }

    @OnClick(R.id.filter_viewmode_list_button)
    public void viewList() {
        setCurrentViewMode(VIEW_MODE_LIST);
    }

    @OnClick(R.id.filter_submit)
    public void submitFilter() {
        // Until categories load the spinner has no item, and a null name maps to a null category,
        // as does the all label.
        String selectedCategory = mCategorySpinner.getSelectedItem() != null ? mCategorySpinner.getSelectedItem().toString() : null;
        final String categoryId = mCategoryMap.get(selectedCategory);

        // apply() writes in the background. A null category goes through putString with null,
        // which removes the key, so later reads return null again.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putInt(mKeyViewMode, mCurrentViewMode)
                .putString(mKeyCategory, categoryId)
                .putBoolean(mKeyGroup, mGroupCheckbox.isChecked())
                .apply();

        // The country is saved only when one was chosen or preselected.
        if (mSelectedCountry != null) {
            CountryManager.saveCountry(mContext, mKeyCountry, mSelectedCountry);
        }

        // The parent is told after the preferences are written, so the new values are already
        // stored when it reacts.
        mFilterModeListener.onFilterSelected(mCurrentViewMode, categoryId, mSelectedCountry, mGroupCheckbox.isChecked());
        dismiss();
    }

    @OnClick(R.id.filter_close_button)
    public void closeDialog() {
        dismiss();
    }

    /**
     * The country picker is a child of this dialog and reports back through onCountrySelected.
     */
    @OnClick(R.id.filter_country_select_holder)
    public void selectCountry() {
        CountrySelectDialog dialog = CountrySelectDialog.newInstance();
        dialog.show(getChildFragmentManager(), "dialog");
    }

    @Override
    public void onCountrySelected(Country country) {
        // Also called from onCreateView for the preselected country, so it needs the bound views
        // and mContext.
        mCountryName.setText(country.getCountryName());

        // The flag path uses the lower-cased country code, for example "flags/nl.png" for a
        // country with code "NL", whatever the device language.
        StorageReference refFlag = ImageStorageManager.getStorageReference("flags/" + country.getCode().toLowerCase(Locale.ROOT) + ".png");

        GlideApp.with(mContext)
                .load(refFlag)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(mCountryImage);

        mSelectedCountry = country;
    }

    /**
     * Same lookup as onCreateView: the country saved under the key, else the user's country; it
     * can return null.
     */
    public static Country getCurrentCountry(Context context, String key) {
        Country result = CountryManager.getCountry(context, key);

        if (result == null) {
            result = CountryManager.getUserCountry(context);
        }

        return result;
    }

    /**
     * The argument order here, key first, differs from getCurrentCountry and showGroups. Returns
     * null when no category is stored, which stands for all categories.
     */
    public static String getCurrentCategory(String key, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getString(key, null);
    }

    /**
     * Returns the stored mode as it is; setCurrentViewMode shows no check mark for a value outside
     * 0 to 2.
     */
    public static int getCurrentViewMode(String key, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getInt(key, VIEW_MODE_GRID);
    }

    public static boolean showGroups(Context context, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getBoolean(key, true);
    }

    /**
     * Shows the check image of the chosen mode and hides the other two; a value outside 0 to 2
     * hides all three.
     */
    private void setCurrentViewMode(int viewMode) {
        mCurrentViewMode = viewMode;

        for (int i = 0; i < mSelectedOptions.length; i++) {
            mSelectedOptions[i].setVisibility(i == mCurrentViewMode ? View.VISIBLE : View.GONE);
        }
    }
}
