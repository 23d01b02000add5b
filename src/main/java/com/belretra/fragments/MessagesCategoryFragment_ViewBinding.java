/*
 * Fills a MessagesCategoryFragment's list, empty-label and progress views from its inflated layout
 * and nulls them on unbind. The fragment's fields are usable only between this constructor and
 * unbind, which may run once.
 */
package com.belretra.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belretra.R;

public class MessagesCategoryFragment_ViewBinding implements Unbinder
{
	private MessagesCategoryFragment target;

	@UiThread
	public MessagesCategoryFragment_ViewBinding(MessagesCategoryFragment target, View source)
	{
		this.target = target;

		target.mMessagesRecyclerView = Utils.findRequiredViewAsType(source, R.id.messages_recyclerview,
				"field 'mMessagesRecyclerView'", RecyclerView.class);
		// The empty label and the progress indicator are looked up as plain Views, so no cast is
		// made.
		target.mEmptyLabel = Utils.findRequiredView(source, R.id.messages_empty_label,
				"field 'mEmptyLabel'");
		target.mProgressIndicator = Utils.findRequiredView(source, R.id.progress_indicator,
				"field 'mProgressIndicator'");
	}

	@Override
	@CallSuper
	public void unbind()
	{
		MessagesCategoryFragment target = this.target;
		// A second unbind throws, because the first one cleared the target.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mMessagesRecyclerView = null;
		target.mEmptyLabel = null;
		target.mProgressIndicator = null;
	}
}
