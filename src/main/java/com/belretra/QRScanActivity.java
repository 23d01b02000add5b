/*
 * Shows a camera preview that decodes QR codes and passes each decoded text through
 * QRCodeMapManager.pipeline. When the caller asked for a result, the text goes back through
 * setResult; otherwise it goes to QrCodeScanManager and the screen closes. Decoded text arrives
 * through onQRCodeRead, which is registered as the reader's listener in onCreate. onResume starts
 * the camera and re-arms the single-send flag, and onPause stops the camera.
 */
package com.belretra;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.belretra.managers.QRCodeMapManager;
import com.belretra.managers.QrCodeScanManager;

import org.json.JSONObject;

public class QRScanActivity extends BaseActivity
        implements QRCodeReaderView.OnQRCodeReadListener {

    @BindView(R.id.qr_camera_view) QRCodeReaderView mPreview;
    @BindView(R.id.qr_code_result)  TextView mScanResult;

    /**
     * Set from the intent's "return_result" extra, which defaults to false; when true, the scanned
     * value is returned to the caller instead of being handled here.
     */
    private boolean mReturnResult;
    /**
     * Keeps a value from being handled twice if the listener fires again before finish takes
     * effect; cleared on every resume.
     */
    private boolean mSentValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrscan);
        ButterKnife.bind(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        mReturnResult = getIntent().getBooleanExtra("return_result", false);
        mPreview.setOnQRCodeReadListener(this);

        // Use this function to enable/disable decoding
        mPreview.setQRDecodingEnabled(true);
        // Refocuses every 2000 ms.
        mPreview.setAutofocusInterval(2000L);

        mPreview.setTorchEnabled(true);

        mPreview.setBackCamera();
    }

    // Called when a QR is decoded
    // "text" : the text encoded in QR
    // "points" : points where QR control points are placed in View
    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        onCodeScanned(text);
    }

    @Override
    public void onResume() {
        super.onResume();
        mSentValue = false;
        mPreview.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        mPreview.stopCamera();
    }

    private void onCodeScanned(String rawValue) {
        if (rawValue == null) {
            return;
        }
        String value = QRCodeMapManager.pipeline(rawValue);

        if (mReturnResult) {
            Intent intent = new Intent();
            intent.putExtra("value", value);
            // The caller's own "extras" bundle is handed back unchanged with the value, so the
            // caller can tell which request the result answers.
            if (getIntent().hasExtra("extras")) {
                intent.putExtra("extras", getIntent().getBundleExtra("extras"));
            }
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (!mSentValue) {
            // Only text that linkToJson turns into non-null JSON marks the value as sent and
            // closes the screen; other codes are ignored and scanning goes on.
            JSONObject json = QrCodeScanManager.linkToJson(value);
            if (json != null) {
                mSentValue = true;
                QrCodeScanManager.handleScan(this, json, () -> {});
                finish();
            }
        }
    }
}
