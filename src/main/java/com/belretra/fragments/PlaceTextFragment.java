/*
 * Shows a block of text passed in at creation, inside a layout with a close button. newInstance
 * stores the text in the arguments, onCreateView binds the views with ButterKnife and fills the
 * text view, and the close button pops the parent fragment's child back stack.
 */
package com.belretra.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belretra.R;

public class PlaceTextFragment extends BaseFragment {
    @BindView(R.id.place_text) TextView mPlaceText;

    /**
     * Creates a new instance of PlaceTextFragment.
     *
     * @return PlaceTextFragment
     */
    public static PlaceTextFragment newInstance(String text) {
        PlaceTextFragment fragment = new PlaceTextFragment();
        Bundle args = new Bundle();
        // Stored with putSerializable but read with getString, which returns the same String
        // value.
        args.putSerializable("text", text);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_place_text, container, false);

        ButterKnife.bind(this, v);

        String text = getArguments().getString("text");

        mPlaceText.setText(text);

        return v;
    }

    @OnClick(R.id.place_text_close_button)
    public void closeDialog() {
        // dismiss fragment
        if (getParentFragment() != null) {
            getParentFragment().getChildFragmentManager().popBackStack();
        }
    }
}
