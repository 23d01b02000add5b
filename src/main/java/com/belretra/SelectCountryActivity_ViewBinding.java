/*
 * Binds the toolbar and toolbar title views of a SelectCountryActivity to its fields from a view
 * tree, and clears them again on unbind. The target reference is nulled first, so a second unbind
 * throws.
 */
package com.belretra;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SelectCountryActivity_ViewBinding implements Unbinder {
    private SelectCountryActivity target;

    /**
     * Searches the activity window's decor view, so the activity's layout must already be set when
     * this runs.
     */
    public SelectCountryActivity_ViewBinding(SelectCountryActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public SelectCountryActivity_ViewBinding(SelectCountryActivity target, View source) {
        this.target = target;

        // Throws if the id is missing or the view is not a Toolbar; the quoted text names the
        // field in that error.
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mToolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mToolbarTitle'", TextView.class);
    }

    @Override
    public void unbind() {
        SelectCountryActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
        target.mToolbarTitle = null;
    }
}
