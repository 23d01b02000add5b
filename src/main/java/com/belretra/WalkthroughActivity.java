/*
 * Shows the walkthrough pages in a ViewPager, with a circle indicator that follows the current
 * page, and moves on to StartActivity when the skip button is pressed.
 */
package com.belretra;

import android.content.Intent;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belretra.adapters.WalkthroughAdapter;

import me.relex.circleindicator.CircleIndicator;

public class WalkthroughActivity extends BaseActivity {

    @BindView(R.id.walkthrough_indicator) CircleIndicator mCircleIndicator;
    @BindView(R.id.walkthrough_pager) ViewPager mWalkthroughPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walkthrough);
        ButterKnife.bind(this);

        mWalkthroughPager.setAdapter(new WalkthroughAdapter(this));
        // The adapter is set before the indicator is attached, so the indicator can take its dot
        // count from the adapter's pages.
        mCircleIndicator.setViewPager(mWalkthroughPager);
    }

    @OnClick(R.id.walkthrough_skip_button)
    public void nextActivity() {
        startActivity(new Intent(this, StartActivity.class));
        // Finishing removes the walkthrough from the back stack, so back from StartActivity does
        // not return here.
        finish();
    }
}
