/*
 * Feeds a ViewPager one cropped image per page, taken either from bundled drawable ids or from
 * storage paths, depending on which constructor built the adapter. instantiateItem inflates and
 * attaches an ImageView and starts a Glide load into it. getCount reports the length of whichever
 * array is in use. The returned ImageView is also the page key that isViewFromObject and
 * destroyItem work with.
 */
package com.belretra.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.firebase.storage.StorageReference;
import com.belretra.R;
import com.belretra.managers.ImageStorageManager;

import org.draterix.utils.GlideApp;

public class CarouselAdapter extends PagerAdapter {

    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * Each constructor fills one of these two arrays and leaves the other null; a non-null
     * mImageResources wins in both instantiateItem and getCount.
     */
    private int[] mImageResources;
    private String[] mImagePaths;

    public CarouselAdapter(Context context, String[] imagePaths) {
        mContext = context;
        mImagePaths = imagePaths;
        mInflater = LayoutInflater.from(context);
    }

    public CarouselAdapter(Context context, int[] imageResources) {
        mContext = context;
        mImageResources = imageResources;
        mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // attachToRoot is false, so the view is added by hand on the next line; the layout's root
        // must be an ImageView for this cast to hold.
        ImageView imageView = (ImageView) mInflater.inflate(R.layout.item_image, container, false);
        container.addView(imageView);
        if (mImageResources != null) {
            GlideApp
                    .with(mContext)
                    .load(mImageResources[position])
                    .centerCrop()
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(imageView);
        } else {
            // The path is resolved through ImageStorageManager to a storage reference, which Glide
            // loads with the same crop and cross-fade as the resource branch.
            StorageReference ref = ImageStorageManager.getStorageReference(mImagePaths[position]);
            GlideApp
                    .with(mContext)
                    .load(ref)
                    .centerCrop()
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(imageView);
        }
        return imageView;
    }

    @Override
    public int getCount() {
        if (mImageResources != null)
            return mImageResources.length;
        return mImagePaths.length;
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
