/*
 * Shows a full-screen list of countries read from the Firebase "countries" node, sorted by name,
 * narrows it as the user types in a search field, and hands the tapped country to a listener.
 * onAttach finds that listener on the host activity or, failing that, on the parent fragment.
 * onCreateView binds the views, reads the include-all flag, installs the text watcher and then
 * calls populate. populate builds a FilterFireArray that uses this dialog as its Filter, and an
 * adapter whose Country models report taps back to onCountrySelected. Each text change stores the
 * query in mFilter and asks the array to refilter. onDestroy calls cleanup on the adapter.
 */
package com.belretra.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.belretra.R;
import com.belretra.SelectCountryActivity;
import com.belretra.adapters.CountrySelectAdapter;
import com.belretra.interfaces.Filter;
import com.belretra.interfaces.OnCountrySelectListener;
import com.belretra.models.Country;
import com.belretra.viewholders.CountryViewHolder;

import org.draterix.factories.FirebaseViewHolderFactory;
import org.draterix.firebase.EpicFireAdapter;
import org.draterix.firebase.FilterFireArray;
import org.draterix.models.FirebaseModel;
import org.draterix.utils.FirebaseHelper;
import org.draterix.viewholders.BasicViewHolder;

/**
 * This dialog is used for selecting a country.
 */
public class CountrySelectDialog extends DialogFragment implements Filter<DataSnapshot>, OnCountrySelectListener {

    private Context mContext;
    /**
     * Read from the arguments in onCreateView and handed to CountrySelectAdapter; it must be set
     * before populate runs.
     */
    private boolean mIncludeAll;
    /**
     * Null when neither the activity nor the parent fragment implements OnCountrySelectListener;
     * onCountrySelected then does nothing.
     */
    private OnCountrySelectListener mCountrySelectListener;
    /**
     * Starts empty, and every name contains the empty string, so accept lets all countries through
     * until the user types.
     */
    private String mFilter = "";
    private FilterFireArray mCountryArray;
    private EpicFireAdapter mAdapter;

    @BindView(R.id.countries_recyclerview) RecyclerView mRecyclerView;
    @BindView(R.id.country_search) EditText mSearchInput;

    /**
     * Same as newInstance(false).
     */
    public static CountrySelectDialog newInstance() {
        return newInstance(false);
    }

    /**
     * The flag goes into the arguments Bundle rather than a field, so onCreateView can read it
     * back with getArguments().
     */
    public static CountrySelectDialog newInstance(boolean includeAll) {
        CountrySelectDialog dialog = new CountrySelectDialog();

        Bundle args = new Bundle();
        args.putBoolean("include_all", includeAll);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME with a Holo Light theme, so the dialog's own layout fills the window.
        this.setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_country_select, container, false);
        ButterKnife.bind(this, view);

        // getDialog() is null when the fragment is not shown as a dialog, so the background is
        // only set in dialog mode.
        if (getDialog() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }

        mIncludeAll = getArguments().getBoolean("include_all", false);

        // mContext is already set because onAttach runs before onCreateView.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mSearchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mFilter = s.toString();
                // The null check covers text changes that arrive before populate has created the
                // array.
                if (mCountryArray != null) mCountryArray.refilter();
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        populate();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The activity wins over the parent fragment. For example, when CouponFilterDialog opens
        // this dialog through its child fragment manager and the activity is not a listener, the
        // filter dialog receives the selection.
        if (mContext instanceof OnCountrySelectListener) {
            mCountrySelectListener = (OnCountrySelectListener) mContext;
        } else if (getParentFragment() instanceof OnCountrySelectListener) {
            mCountrySelectListener = (OnCountrySelectListener) getParentFragment();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Both references point at the host, so they are dropped once the fragment is detached.
        mContext = null;
        mCountrySelectListener = null;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The slide animation is set on the window attributes before the dialog is returned and
        // shown.
        params.windowAnimations = R.style.SlideAnimation;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAdapter != null) {
            mAdapter.cleanup();
        }
    }

    /**
     * Must run after mIncludeAll and mContext are set, because both are passed to the adapter.
     */
    private void populate() {
        Query query = FirebaseDatabase.getInstance()
                .getReference("countries")
                .orderByChild("name");

        // Passing this as the Filter makes the array call accept for each snapshot, which reads
        // mFilter.
        mCountryArray = new FilterFireArray(query, this);

        mAdapter = new CountrySelectAdapter(mContext, mCountryArray, new FirebaseViewHolderFactory() {
            @Override
            public FirebaseModel getModel(DataSnapshot snapshot) {
                Country country = FirebaseHelper.model(snapshot, Country.class);
                // Each Country built for a row gets this dialog as its listener, so a tap comes
                // back to onCountrySelected below.
                country.setListener(CountrySelectDialog.this);
                return country;
            }

            @Override
            public BasicViewHolder<FirebaseModel> create(ViewGroup parent, int viewType, LayoutInflater inflater) {
                return new CountryViewHolder(inflater, parent);
            }
        }, mIncludeAll, this) {};

        mRecyclerView.setAdapter(mAdapter);

    }

    /**
     * Case-insensitive substring match on the country name. For example, the query "GER"
     * lowercases to "ger" and matches both "Germany" and "Algeria".
     */
    @Override
    public boolean accept(DataSnapshot snapshot) {
        Country country = FirebaseHelper.model(snapshot, Country.class);
        String name = country.getCountryName();
        return name.toLowerCase().contains(mFilter.toLowerCase());
    }

    @Override
    public void onCountrySelected(Country country) {

        if (mCountrySelectListener != null) {
            mCountrySelectListener.onCountrySelected(country);

            // The listener is always notified. The dialog dismisses itself except when the
            // listener is a SelectCountryActivity, where it stays open.
            if (!(mCountrySelectListener instanceof SelectCountryActivity)) {
                dismiss();
            }
        }

    }
}
