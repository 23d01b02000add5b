/*
 * Binds a PlaceEmailFragment's list, empty view and progress view, and sends clicks on the close
 * button to its close method. unbind clears the fields and the click listener, and throws if it is
 * called a second time.
 */
package com.belretra.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belretra.R;

public class PlaceEmailFragment_ViewBinding implements Unbinder
{
	private PlaceEmailFragment target;

	private View mCloseButtonView;

	@UiThread
	public PlaceEmailFragment_ViewBinding(final PlaceEmailFragment target, View source)
	{
		this.target = target;

		target.mEmailRecyclerView = Utils.findRequiredViewAsType(source, R.id.email_recyclerview,
				"field 'mEmailRecyclerView'", RecyclerView.class);
		target.mEmptyView = Utils.findRequiredView(source, R.id.email_empty_view,
				"field 'mEmptyView'");
		target.mProgressIndicator = Utils.findRequiredView(source, R.id.progress_indicator,
				"field 'mProgressIndicator'");
		View view;
		view = Utils.findRequiredView(source, R.id.email_close_button, "method 'close'");
		mCloseButtonView = view;
		// Debouncing ignores a click that follows another right away, so a double tap pops the
		// back stack only once.
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.close();
			}
		});
	}

	@Override
	@CallSuper
	public void unbind()
	{
		PlaceEmailFragment target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mEmailRecyclerView = null;
		target.mEmptyView = null;
		target.mProgressIndicator = null;

		// Removing the listener keeps a late tap from calling close on a fragment whose views are
		// gone.
		mCloseButtonView.setOnClickListener(null);
		mCloseButtonView = null;
	}
}
