/*
 * ButterKnife binding for MainActivity. The constructor fills the toolbar, bottom bar and toolbar
 * title fields from the root view, defaulting to the window's decor view, and unbind nulls them.
 * mMessagesTab and the other unannotated fields are set by MainActivity itself, so they are not
 * touched here.
 */
package com.belretra;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.roughike.bottombar.BottomBar;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    @UiThread
    public MainActivity_ViewBinding(MainActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MainActivity_ViewBinding(MainActivity target, View source) {
        this.target = target;

        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        // The lookup throws if main_bottombar is missing or is not a BottomBar, so onCreate never
        // sets up tab handling on a null field.
        target.mBottomBar = Utils.findRequiredViewAsType(source, R.id.main_bottombar, "field 'mBottomBar'", BottomBar.class);
        target.mToolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mToolbarTitle'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MainActivity target = this.target;
        // The target is cleared on the first call, so a second unbind throws rather than nulling
        // fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
        target.mBottomBar = null;
        target.mToolbarTitle = null;
    }
}
