/*
 * Binds a UserQRActivity's toolbar field from a view tree and nulls it again on unbind, which
 * throws if called a second time.
 */
package com.belretra;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class UserQRActivity_ViewBinding implements Unbinder {
    private UserQRActivity target;

    public UserQRActivity_ViewBinding(UserQRActivity target) {
        // The decor view is searched, so this needs the activity's content view to be set already.
        this(target, target.getWindow().getDecorView());
    }

    public UserQRActivity_ViewBinding(UserQRActivity target, View source) {
        this.target = target;

        // Fails at construction if the toolbar id is missing or the view is not a Toolbar.
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    }

    @Override
    public void unbind() {
        UserQRActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
    }
}
