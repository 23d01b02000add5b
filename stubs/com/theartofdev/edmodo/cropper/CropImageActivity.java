/*
 * Stand-in for the image cropper (com.theartofdev.edmodo:android-image-cropper), because that
 * library is not served; it crops to the requested aspect ratio without a crop UI. Called members only.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import timber.log.Timber;

/**
 * Crops the source image to the builder's aspect ratio (largest centred rectangle), saves it to
 * the output file (PNG for a .png name, else JPEG) and returns RESULT_OK with the extras
 * CropImage.getActivityResult reads. Without a source it first asks the image picker
 * (ACTION_GET_CONTENT, image/*); a cancelled pick or an unreadable image gives RESULT_CANCELED.
 */
public class CropImageActivity extends Activity {

    private static final int PICK_IMAGE_REQUEST_CODE = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE);
        if (source != null) {
            finishWithCrop(source);
        } else if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE_REQUEST_CODE) {
            return;
        }
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            finishWithCrop(data.getData());
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void finishWithCrop(Uri source) {
        Intent options = getIntent();
        try {
            Uri output = options.getParcelableExtra(CropImage.EXTRA_OUTPUT);
            if (output == null) {
                output = Uri.fromFile(File.createTempFile("cropped", ".jpg", getCacheDir()));
            }
            Bitmap image;
            // The content resolver opens both file:// and content:// picks.
            try (InputStream in = getContentResolver().openInputStream(source)) {
                image = BitmapFactory.decodeStream(in);
            }
            if (image == null) {
                throw new IOException("Not an image: " + source);
            }
            if (options.getBooleanExtra(CropImage.EXTRA_FIX_ASPECT_RATIO, false)) {
                image = centreCrop(image, options.getIntExtra(CropImage.EXTRA_ASPECT_X, 1),
                        options.getIntExtra(CropImage.EXTRA_ASPECT_Y, 1));
            }
            boolean png = output.getPath().toLowerCase(Locale.ROOT).endsWith(".png");
            try (OutputStream out = new FileOutputStream(output.getPath())) {
                image.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            }
            setResult(RESULT_OK, new Intent().setData(output).putExtra(CropImage.EXTRA_RESULT, output));
        } catch (IOException e) {
            Timber.e(e, "cropping %s failed", source);
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * The largest rectangle of ratio aspectX:aspectY centred in the image.
     */
    private static Bitmap centreCrop(Bitmap image, int aspectX, int aspectY) {
        int width = image.getWidth();
        int height = Math.max(1, Math.round((float) width * aspectY / aspectX));
        if (height > image.getHeight()) {
            height = image.getHeight();
            width = Math.max(1, Math.round((float) height * aspectX / aspectY));
        }
        return Bitmap.createBitmap(image, (image.getWidth() - width) / 2, (image.getHeight() - height) / 2, width, height);
    }
}
