/*
 * Runs a live back-camera QR reader and hands readable codes to QrCodeScanManager one at a time.
 * The camera starts in onResume and stops in onPause. onQRCodeRead feeds onCodeScanned, which maps
 * the raw text through QRCodeMapManager. It drops a code re-read within MIN_SCAN_INTERVAL of its
 * last handled scan, and mSentValue blocks further codes until the handler's callback records the
 * time and clears the flag.
 */
package com.belretra.fragments;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.belretra.R;
import com.belretra.managers.QRCodeMapManager;
import com.belretra.managers.QrCodeScanManager;
import com.belretra.managers.SettingsManager;
import com.belretra.views.LazyQRCodeReaderView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ScannerFragment extends BaseFragment implements QRCodeReaderView.OnQRCodeReadListener {
    /**
     * 4000 ms between two handled scans of the same mapped value.
     */
    public static final int MIN_SCAN_INTERVAL = 1000 * 4;

    @BindView(R.id.qr_camera_view)
    LazyQRCodeReaderView mPreview;
    @BindView(R.id.info_message_text)
    TextView mInfoMessage;

    private Context mContext;

    /**
     * Mapped value to the time its last handling finished; it gains one entry per distinct code
     * and is never pruned.
     */
    private Map<String, Long> mScanTime;
    /**
     * True while a code is being handled; further reads are ignored until the callback clears it.
     */
    private boolean mSentValue;

    public ScannerFragment() {
    }

    public static ScannerFragment newInstance() {
        return new ScannerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_scanner, container, false);
        ButterKnife.bind(this, rootView);

        // mContext comes from onAttach, which runs before onCreateView. A zero height hides the
        // message when the setting is off.
        mInfoMessage.setText(R.string.scanner_intro);

        if (!SettingsManager.showBlueInfoMessages(mContext)) {
            mInfoMessage.getLayoutParams().height = 0;
        }

        mScanTime = new HashMap<>();

        mPreview.setOnQRCodeReadListener(this);
        mPreview.setQRDecodingEnabled(true);
        mPreview.setAutofocusInterval(2000L);
        mPreview.setTorchEnabled(true);
        mPreview.setBackCamera();

        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared on every resume, so a callback that never arrived cannot block scanning after
        // the user returns.
        mSentValue = false;
        if (mPreview != null) {
            mPreview.startCamera();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPreview != null) {
            mPreview.stopCamera();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.main_menu, menu);
    }

    private void onCodeScanned(@Nullable String strValue) {
        if (mSentValue) {
            // We are already sending a value
            return;
        }
        if (strValue == null) {
            return;
        }
        String mappedValue = QRCodeMapManager.pipeline(strValue);
        // If a code was last handled at t = 10000, a read at 13000 is dropped (3000 < 4000) and a
        // read at 14000 goes through.
        if (mScanTime.containsKey(mappedValue)) {
            // Ignore repeat codes for MIN_SCAN_INTERVAL
            if (System.currentTimeMillis() - mScanTime.get(mappedValue) < MIN_SCAN_INTERVAL) {
                return;
            }
        }

        JSONObject json = QrCodeScanManager.linkToJson(mappedValue);
        // Text that yields no JSON is neither handled nor timed, so it is dropped again on every
        // read.
        if (json != null) {
            mSentValue = true;
            QrCodeScanManager.handleScan(mContext, json, () -> {
                // The time is recorded when handling finishes, not when the code is read.
                mScanTime.put(mappedValue, System.currentTimeMillis());
                mSentValue = false;
            });
        }
    }

    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        onCodeScanned(text);
    }

}
