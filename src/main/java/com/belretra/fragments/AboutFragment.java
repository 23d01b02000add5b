/*
 * Shows the about screen: an intro text whose web addresses become tappable links, a three-page
 * image carousel with a dot indicator, and a button that starts the register/login flow. The
 * context saved in onAttach feeds both the carousel adapter and the login intent, and it is
 * cleared again in onDetach. Views are bound in onCreateView and released in onDestroyView.
 */
package com.belretra.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.belretra.R;
import com.belretra.RegisterLoginActivity;
import com.belretra.StartActivity;
import com.belretra.adapters.CarouselAdapter;

import me.relex.circleindicator.CircleIndicator;

public class AboutFragment extends BaseFragment {
    @BindView(R.id.about_banner_pager)
    ViewPager mBannerPager;

    @BindView(R.id.about_banner_circle_indicator)
    CircleIndicator mCircleIndicator;

    @BindView(R.id.about_intro_text)
    TextView mIntroText;

    /**
     * This is valid between onAttach and onDetach, which bracket onCreateView and any button
     * click, so it is non-null wherever it is used here.
     */
    private Context mContext;

    /**
     * Kept so onDestroyView can let go of the views and the click listener.
     */
    private Unbinder mUnbinder;

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        mUnbinder = ButterKnife.bind(this, view);
        // Linkify needs the bound TextView, so this call must come after the bind call.
        Linkify.addLinks(mIntroText, Linkify.WEB_URLS);
        // All three pages use the same placeholder drawable.
        mBannerPager.setAdapter(
                new CarouselAdapter(mContext, new int[]{
                        R.drawable.curacao_placeholder,
                        R.drawable.curacao_placeholder,
                        R.drawable.curacao_placeholder}));
        // The indicator is attached after the adapter is set, so it sees the three pages.
        mCircleIndicator.setViewPager(mBannerPager);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mUnbinder.unbind();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    @OnClick(R.id.start_register_login_button)
    public void loginOrRegister() {
        Intent intent = new Intent(mContext, RegisterLoginActivity.class);
        // The activity is started from the host activity, so the result for REQUEST_CODE_REGISTER
        // goes to that activity's onActivityResult and not to this fragment.
        getActivity().startActivityForResult(intent, StartActivity.REQUEST_CODE_REGISTER);
    }
}
