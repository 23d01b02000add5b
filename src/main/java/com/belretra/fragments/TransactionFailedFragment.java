/*
 * A frameless dialog telling the user that a transaction was reversed. newInstance nests the
 * caller's parameters in the arguments. onCreate sets the frameless style and onCreateDialog
 * attaches the fade animation. onCreateView builds one message from the amount, the promotion name
 * and the date, followed by a reason chosen from the error code.
 */
package com.belretra.fragments;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belretra.R;
import com.belretra.managers.TransactionFailedManager;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class TransactionFailedFragment extends DialogFragment {
  @BindView(R.id.transaction_failed_description) TextView description;

  public TransactionFailedFragment() {
  }

  /**
   * The caller's bundle is nested under "parameters". onCreateView reads error_code, amount,
   * promotion_name and date from it.
   */
  public static TransactionFailedFragment newInstance(Bundle parameters) {
    TransactionFailedFragment fragment = new TransactionFailedFragment();
    Bundle arguments = new Bundle();
    arguments.putBundle("parameters", parameters);
    fragment.setArguments(arguments);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The style must be set in onCreate, before the dialog is created.
    setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_transaction_failed, container, false);
    ButterKnife.bind(this, rootView);

    // The window background is replaced with a ColorDrawable of this fixed ARGB value.
    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0xFC7D1D1D));

    Bundle parameters = getArguments().getBundle("parameters");
    // Defaults: a missing error code becomes -1, which gives the unknown message. A missing amount
    // becomes 0, name becomes empty and date becomes 0.
    int errorCode = parameters.getInt("error_code", -1);
    int amount = parameters.getInt("amount", 0);
    String promotionName = parameters.getString("promotion_name", "");
    long timestamp = parameters.getLong("date", 0);

    // Map the transaction error code to its message
    int descriptionId;
    // The cases are not in numeric order: 21 gives the ended message and 22 gives the inactive
    // one. For example, 24 gives the QR-code-not-exists message, and any code outside 20–25,
    // including -1, gives the unknown message.
    switch (errorCode) {
      case TransactionFailedManager.ERROR_CODE_PROMOTION_DOES_NOT_EXIST:
        descriptionId = R.string.transaction_error_promotion_not_exist;
        break;
      case TransactionFailedManager.ERROR_CODE_PROMOTION_INACTIVE:
        descriptionId = R.string.transaction_error_promotion_inactive;
        break;
      case TransactionFailedManager.ERROR_CODE_PROMOTION_ENDED:
        descriptionId = R.string.transaction_error_promotion_ended;
        break;
      case TransactionFailedManager.ERROR_CODE_PROMOTION_NOT_STARTED:
        descriptionId = R.string.transaction_error_promotion_not_started;
        break;
      case TransactionFailedManager.ERROR_CODE_QR_CODE_DOES_NOT_EXIST:
        descriptionId = R.string.transaction_error_qrcode_not_exists;
        break;
      case TransactionFailedManager.ERROR_CODE_QR_CODE_INACTIVE:
        descriptionId = R.string.transaction_error_qrcode_inactive;
        break;
      default:
        descriptionId = R.string.transaction_error_unknown;
        break;
    }

    // The pattern gives day, full month name and 24-hour time in the device locale. The timestamp
    // is formatted as epoch milliseconds.
    SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM HH:mm", Locale.getDefault());
    String text = getString(R.string.transaction_error_reversed, amount, promotionName, sdf.format(timestamp));
    // The reason sentence is appended after a single space.
    text += " " +  getString(descriptionId);
    description.setText(text);

    return rootView;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    Window window = dialog.getWindow();
    // The fade animation is set on the window attributes before the dialog is shown.
    window.getAttributes().windowAnimations = R.style.FadeAnimation;
    return dialog;
  }
}
