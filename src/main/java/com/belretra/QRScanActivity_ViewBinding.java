/*
 * Binds QRScanActivity's camera view and result text to its fields by resource id, and clears both
 * fields on unbind. The one-argument constructor uses the window's decor view as the root to
 * search.
 */
package com.belretra;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;

public class QRScanActivity_ViewBinding implements Unbinder {
  private QRScanActivity target;

  @UiThread
  public QRScanActivity_ViewBinding(QRScanActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QRScanActivity_ViewBinding(QRScanActivity target, View source) {
    this.target = target;

    // The quoted field description is what ButterKnife names in its error when the view is missing
    // or has another type.
    target.mPreview = Utils.findRequiredViewAsType(source, R.id.qr_camera_view, "field 'mPreview'", QRCodeReaderView.class);
    target.mScanResult = Utils.findRequiredViewAsType(source, R.id.qr_code_result, "field 'mScanResult'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QRScanActivity target = this.target;
    // Unbinding is allowed once; a second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPreview = null;
    target.mScanResult = null;
  }
}
