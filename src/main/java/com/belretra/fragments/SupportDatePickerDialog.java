/*
 * A date picker dialog whose constructors all pass the context through fixContext before building
 * the platform dialog. On devices matched by isBrokenSamsungDevice, the dialog therefore uses the
 * Holo light dialog theme instead of the caller's theme. The constructor overloads mirror the
 * platform ones.
 */
package com.belretra.fragments;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Build;
import android.view.ContextThemeWrapper;

public class SupportDatePickerDialog extends DatePickerDialog {

  public SupportDatePickerDialog(Context context) {
    super(fixContext(context));
  }

  public SupportDatePickerDialog(Context context, int themeResId) {
    super(fixContext(context), themeResId);
  }

  public SupportDatePickerDialog(Context context, OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
    super(fixContext(context), listener, year, monthOfYear, dayOfMonth);
  }

  public SupportDatePickerDialog(Context context, int themeResId, OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
    super(fixContext(context), themeResId, listener, year, monthOfYear, dayOfMonth);
  }

  /**
   * Static because it runs inside the super(...) argument, before the instance exists.
   */
  private static Context fixContext(Context context) {
    if (isBrokenSamsungDevice()) {
      return new ContextThemeWrapper(context,
          android.R.style.Theme_Holo_Light_Dialog);
    }

    return context;
  }

  private static boolean isBrokenSamsungDevice() {
    // Matches only when the manufacturer string equals the checked name, ignoring case, and the
    // API level is 21 or 22 (LOLLIPOP through LOLLIPOP_MR1, inclusive).
    return Build.MANUFACTURER.equalsIgnoreCase("samsung")
        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
        && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1;
  }
}
