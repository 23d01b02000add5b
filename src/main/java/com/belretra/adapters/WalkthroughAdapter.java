/*
 * Feeds a ViewPager the fixed three-step walkthrough, one inflated page per step with a numbered
 * heading, a description and an image. The two resource arrays are read at the same position, so
 * they must stay the same length; getCount uses the descriptions array.
 */
package com.belretra.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.belretra.R;

public class WalkthroughAdapter extends PagerAdapter {

    private final LayoutInflater mInflater;
    private final Context mContext;

    /**
     * Indexed in parallel with mImageResources: entry i is the text for step i + 1.
     */
    private final int[] mDescriptions = {
            R.string.walkthrough_description1,
            R.string.walkthrough_description2,
            R.string.walkthrough_description3
    };

    private final int[] mImageResources = {
            R.drawable.walkthrough_step1,
            R.drawable.walkthrough_step2,
            R.drawable.walkthrough_step3
    };

    public WalkthroughAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = mInflater.inflate(R.layout.item_walkthrough, container, false);
        TextView step = view.findViewById(R.id.walkthrough_step);
        TextView description = view.findViewById(R.id.walkthrough_description);
        // Position is zero-based, so the first page formats walkthrough_step with 1.
        step.setText(mContext.getString(R.string.walkthrough_step, position + 1));
        description.setText(mDescriptions[position]);
        ImageView imageView = view.findViewById(R.id.walkthrough_image);
        // Glide loads the drawable into the page's ImageView asynchronously.
        Glide
                .with(mContext)
                .load(mImageResources[position])
                .into(imageView);
        container.addView(view);
        // The page's root view is the key returned to the pager, so isViewFromObject compares by
        // identity and destroyItem removes that same view.
        return view;
    }

    @Override
    public int getCount() {
        return mDescriptions.length;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
