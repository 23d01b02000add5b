/*
 * Handles a deep link from a scanned QR code. Only ACTION_VIEW launches continue: the link is
 * converted to JSON and passed to handleScan with an empty callback, and anything else closes the
 * screen.
 */
package com.belretra;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.belretra.managers.QrCodeScanManager;

import org.json.JSONObject;

public class ScanLinkActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_link);
        // Check if the activity was opened by a QR link
        if (getIntent().getAction() == null || !getIntent().getAction().equals(Intent.ACTION_VIEW)) {
            finish();
            return;
        }

        // Convert the deep link to JSON
        JSONObject data = QrCodeScanManager.linkToJson(getIntent().getData());
        // A null result means the link could not be converted.
        if (data == null) {
            finish();
            return;
        }

        QrCodeScanManager.handleScan(this, data, () -> {});
    }
}
