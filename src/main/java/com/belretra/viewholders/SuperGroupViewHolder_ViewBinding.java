/*
 * Connects SuperGroupViewHolder to its layout. It finds each field's view by id, and for the four
 * clickable views it also stores the view and sets a debouncing click listener that calls the
 * matching holder method. The stored views let unbind remove those listeners after nulling the
 * holder's fields. unbind works only once and throws on a second call.
 */
package com.belretra.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belretra.R;

public class SuperGroupViewHolder_ViewBinding implements Unbinder {
  private SuperGroupViewHolder target;

  /**
   * Kept only so that unbind can detach the listeners from these views.
   */
  private View qrView;
  private View saveButtonView;
  private View openButtonView;
  private View addCardView;

  public SuperGroupViewHolder_ViewBinding(SuperGroupViewHolder target, View source) {
    this.target = target;

    View view;
    // findRequiredView followed by castView is used where one view serves both a field and a click
    // method, and the description string names both for the error message.
    view = Utils.findRequiredView(source, R.id.super_group_qr, "field 'qrImage' and method 'save'");
    target.qrImage = Utils.castView(view, R.id.super_group_qr, "field 'qrImage'", ImageView.class);
    qrView = view;
    // The debouncing listener ignores clicks that arrive before its re-enable post runs on the
    // main thread, so a fast double tap does not start the screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The QR image and the save button both route to save.
        target.save();
      }
    });
    target.bottomTitleView = Utils.findRequiredViewAsType(source, R.id.super_group_other_promotions, "field 'bottomTitleView'", TextView.class);
    target.pointsView = Utils.findRequiredViewAsType(source, R.id.super_group_points, "field 'pointsView'", TextView.class);
    // The holder's addCard field holds super_group_description, so the description text doubles as
    // the add-card link.
    view = Utils.findRequiredView(source, R.id.super_group_description, "field 'addCard' and method 'addCard'");
    target.addCard = Utils.castView(view, R.id.super_group_description, "field 'addCard'", TextView.class);
    addCardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addCard();
      }
    });
    target.cardNumber = Utils.findRequiredViewAsType(source, R.id.super_group_card_number, "field 'cardNumber'", TextView.class);
    target.superGroupTitle = Utils.findRequiredViewAsType(source, R.id.super_group_title, "field 'superGroupTitle'", TextView.class);
    target.bottomTitle = Utils.findRequiredViewAsType(source, R.id.super_group_bottom_title, "field 'bottomTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.super_group_open_button, "field 'openButton' and method 'open'");
    target.openButton = Utils.castView(view, R.id.super_group_open_button, "field 'openButton'", TextView.class);
    openButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.open();
      }
    });
    view = Utils.findRequiredView(source, R.id.super_group_save_button, "field 'saveButton' and method 'save'");
    target.saveButton = Utils.castView(view, R.id.super_group_save_button, "field 'saveButton'", TextView.class);
    saveButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.save();
      }
    });
  }

  @Override
  public void unbind() {
    SuperGroupViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.qrImage = null;
    target.bottomTitleView = null;
    target.pointsView = null;
    target.addCard = null;
    target.cardNumber = null;
    target.superGroupTitle = null;
    target.bottomTitle = null;
    target.openButton = null;
    target.saveButton = null;

    // The anonymous listeners capture target, so clearing them stops these views from keeping the
    // holder reachable after unbind.
    qrView.setOnClickListener(null);
    qrView = null;
    addCardView.setOnClickListener(null);
    addCardView = null;
    openButtonView.setOnClickListener(null);
    openButtonView = null;
    saveButtonView.setOnClickListener(null);
    saveButtonView = null;
  }
}
