/*
 * A full-screen dialog that shows the fragment_full_promotion layout over an almost opaque
 * background in the primary colour, with a fade animation. While it is showing it registers itself
 * with a hosting BaseActivity: it is added in onCreateView and removed in onDismiss.
 */
package com.belretra.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;

import com.belretra.BaseActivity;
import com.belretra.R;

public class FullPromotionFragment extends DialogFragment {

    /**
     * Takes no arguments, so nothing needs to be restored from a bundle.
     */
    public static FullPromotionFragment newInstance() {
        return new FullPromotionFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME combined with a Holo Light theme makes the dialog fill the window and
        // draw no frame.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_full_promotion, container, false);
        ButterKnife.bind(this, view);

        int backgroundColor = ContextCompat.getColor(getContext(), R.color.colorPrimary);
        // An alpha of 248 out of 255 keeps the primary colour at about 97 percent opacity, so a
        // little of the screen behind it shows through.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(ColorUtils.setAlphaComponent(backgroundColor, 248)));

        FragmentActivity activity = getActivity();
        // Only a BaseActivity host tracks the dialog; any other host skips this step.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).addDialogFragment(this);
        }

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The fade style is set on the window attributes before the dialog is returned, so it
        // applies from the first time the dialog is shown.
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // set animation
        dialog.getWindow().getAttributes().windowAnimations = R.style.FadeAnimation;

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        FragmentActivity activity = getActivity();
        // This is the matching removal for the registration made in onCreateView.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).removeDialogFragment(this);
        }
    }
}
