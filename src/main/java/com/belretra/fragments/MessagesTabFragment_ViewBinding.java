/*
 * Fills a MessagesTabFragment's view pager and tab layout from its inflated layout and nulls both
 * on unbind. Each lookup fails with an error naming the field if the layout lacks the id or the
 * view has another type.
 */
package com.belretra.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.belretra.R;

public class MessagesTabFragment_ViewBinding implements Unbinder
{
	private MessagesTabFragment target;

	@UiThread
	public MessagesTabFragment_ViewBinding(MessagesTabFragment target, View source)
	{
		this.target = target;

		target.mPager = Utils.findRequiredViewAsType(source, R.id.messages_pager,
				"field 'mPager'", ViewPager.class);
		target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.messages_tab_layout,
				"field 'mTabLayout'", TabLayout.class);
	}

	@Override
	@CallSuper
	public void unbind()
	{
		MessagesTabFragment target = this.target;
		// Unbinding twice throws, because the first call clears the target.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mPager = null;
		target.mTabLayout = null;
	}
}
