/*
 * Draws a QR code for the text "user:" plus the user id into a 1000×1000 PNG on the AsyncTask
 * background thread. The PNG is saved in the app's private files directory and named after the id.
 * Each id is generated only once: an existing file ends the task at once. Any failure while
 * encoding or writing deletes the file, so a later run tries again.
 */
package com.belretra.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import timber.log.Timber;

public class GenerateUserQRCodeTask extends AsyncTask<Void, Void, Void> {

    private static final int QR_SIZE = 1000;
    private Context context;
    private String userId;

    public GenerateUserQRCodeTask(Context context, String userId) {
        this.context = context;
        this.userId = userId;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        File qrFile = new File(context.getFilesDir(), userId + ".png");
        if (qrFile.exists()) return null;

        FileOutputStream outputStream = null;
        QRCodeWriter writer = new QRCodeWriter();
        try {
            // With no hints, QRCodeWriter keeps its default quiet zone and scales the modules to
            // fit the requested 1000×1000 matrix.
            BitMatrix bitMatrix = writer.encode("user:" + userId, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
            // An ARGB_8888 bitmap starts fully transparent, so only the dark modules are painted,
            // and light modules stay transparent rather than white.
            Bitmap bitmap = Bitmap.createBitmap(QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
            for (int x = 0; x < QR_SIZE; x++) {
                for (int y = 0; y < QR_SIZE; y++) {
                    if (bitMatrix.get(x, y)) {
                        bitmap.setPixel(x, y, Color.BLACK);
                    }
                }
            }
            outputStream = new FileOutputStream(qrFile);
            // compress reports failure by returning false, not by throwing, so the IOException
            // routes that case through the same delete-and-log path.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)) {
                throw new IOException("QR code not written to " + qrFile);
            }
        } catch (Throwable e) {
            // A partial file would pass the exists check above for good, so it goes.
            Timber.e(e, "user QR code not generated");
            qrFile.delete();
        } finally {
            // A null stream means the failure came before the file was opened, so there is nothing
            // to close.
            if (outputStream == null) return null;
            try {
                outputStream.close();
            } catch (IOException e) {
                Timber.e(e, "user QR code not written");
                // If close fails, the written bytes may be incomplete, so the file is removed like
                // any other failed output.
                qrFile.delete();
            }
        }


        return null;
    }
}
