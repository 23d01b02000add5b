/*
 * Fills the recycler view field of a GroupPlacesFragment from its inflated layout and clears it on
 * unbind. The constructor must run first, and unbind then releases the target once.
 */
package com.belretra.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belretra.R;

public class GroupPlacesFragment_ViewBinding implements Unbinder
{
	private GroupPlacesFragment target;

	@UiThread
	public GroupPlacesFragment_ViewBinding(GroupPlacesFragment target, View source)
	{
		this.target = target;

		target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview,
				"field 'mRecyclerView'", RecyclerView.class);
	}

	@Override
	@CallSuper
	public void unbind()
	{
		GroupPlacesFragment target = this.target;
		// A second unbind finds the target already null and throws, so each binding can be
		// released only once.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mRecyclerView = null;
	}
}
