package com.belretra.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belretra.R;
import com.belretra.views.LazyQRCodeReaderView;

/**
 * Written by hand in the form ButterKnife generates, since none was generated for
 * ScannerFragment; ButterKnife.bind finds it by name. Copies the camera preview and the info
 * message into the fragment; unbind nulls them and may be called only once.
 */
public class ScannerFragment_ViewBinding implements Unbinder {
    private ScannerFragment target;

    @UiThread
    public ScannerFragment_ViewBinding(ScannerFragment target, View source) {
        this.target = target;

        target.mPreview = Utils.findRequiredViewAsType(source, R.id.qr_camera_view, "field 'mPreview'", LazyQRCodeReaderView.class);
        target.mInfoMessage = Utils.findRequiredViewAsType(source, R.id.info_message_text, "field 'mInfoMessage'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ScannerFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mPreview = null;
        target.mInfoMessage = null;
    }
}
