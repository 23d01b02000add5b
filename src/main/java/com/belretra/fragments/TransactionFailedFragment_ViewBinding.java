/*
 * Sets TransactionFailedFragment.description from the transaction_failed_description view of the
 * inflated root, throwing if that view is missing or is not a TextView. unbind clears the field,
 * and calling it a second time throws IllegalStateException.
 */
package com.belretra.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belretra.R;

public class TransactionFailedFragment_ViewBinding implements Unbinder {
  private TransactionFailedFragment target;

  public TransactionFailedFragment_ViewBinding(TransactionFailedFragment target, View source) {
    this.target = target;

    target.description = Utils.findRequiredViewAsType(source, R.id.transaction_failed_description, "field 'description'", TextView.class);
  }

  @Override
  public void unbind() {
    TransactionFailedFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.description = null;
  }
}
