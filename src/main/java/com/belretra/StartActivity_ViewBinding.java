/*
 * Binds StartActivity's toolbar, title, tab layout, pager and toolbar image fields from a view
 * tree, and nulls them on unbind. The constructor that takes only the activity searches its window
 * decor view, so the content view must be set first. Every lookup is required: a missing id or a
 * wrong view type throws during construction. unbind clears the stored target before it clears the
 * fields, so a second call throws IllegalStateException.
 */
package com.belretra;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

public class StartActivity_ViewBinding implements Unbinder {
    private StartActivity target;

    public StartActivity_ViewBinding(StartActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public StartActivity_ViewBinding(StartActivity target, View source) {
        this.target = target;

        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mToolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mToolbarTitle'", TextView.class);
        target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.start_tab_layout, "field 'mTabLayout'", TabLayout.class);
        target.mPager = Utils.findRequiredViewAsType(source, R.id.start_pager, "field 'mPager'", ViewPager.class);
        target.mToolbarImage = Utils.findRequiredViewAsType(source, R.id.toolbar_image, "field 'mToolbarImage'", ImageView.class);
    }

    @Override
    public void unbind() {
        StartActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so any later unbind fails the check above.
        this.target = null;

        target.mToolbar = null;
        target.mToolbarTitle = null;
        target.mTabLayout = null;
        target.mPager = null;
        target.mToolbarImage = null;
    }
}
