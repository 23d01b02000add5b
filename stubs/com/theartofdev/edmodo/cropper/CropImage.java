/*
 * Stand-in for the image cropper (com.theartofdev.edmodo:android-image-cropper), because that
 * library is not served; it crops to the requested aspect ratio without a crop UI. Called members only.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    static final String EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    static final String EXTRA_OUTPUT = "CROP_IMAGE_EXTRA_OUTPUT";
    static final String EXTRA_FIX_ASPECT_RATIO = "CROP_IMAGE_EXTRA_FIX_ASPECT_RATIO";
    static final String EXTRA_ASPECT_X = "CROP_IMAGE_EXTRA_ASPECT_X";
    static final String EXTRA_ASPECT_Y = "CROP_IMAGE_EXTRA_ASPECT_Y";
    static final String EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";

    private CropImage() {
    }

    /**
     * A null source makes CropImageActivity ask the image picker first.
     */
    public static ActivityBuilder activity(Uri source) {
        return new ActivityBuilder(source);
    }

    /**
     * The result of CropImageActivity, or null when it returned no data (cancelled).
     */
    public static ActivityResult getActivityResult(Intent data) {
        return data == null ? null : new ActivityResult(data.<Uri>getParcelableExtra(EXTRA_RESULT));
    }

    public static final class ActivityBuilder {

        private final Uri mSource;
        private Uri mOutput;
        private boolean mFixAspectRatio;
        private int mAspectX = 1;
        private int mAspectY = 1;

        ActivityBuilder(Uri source) {
            mSource = source;
        }

        // Guidelines and shape only change how the real crop view draws; the saved image is the
        // same rectangle, so they are not kept.
        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        public ActivityBuilder setCropShape(CropImageView.CropShape shape) {
            return this;
        }

        public ActivityBuilder setOutputUri(Uri output) {
            mOutput = output;
            return this;
        }

        public ActivityBuilder setFixAspectRatio(boolean fixAspectRatio) {
            mFixAspectRatio = fixAspectRatio;
            return this;
        }

        /**
         * Also fixes the ratio, as the real builder does.
         */
        public ActivityBuilder setAspectRatio(int aspectX, int aspectY) {
            mAspectX = aspectX;
            mAspectY = aspectY;
            mFixAspectRatio = true;
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class)
                    .putExtra(EXTRA_SOURCE, mSource)
                    .putExtra(EXTRA_OUTPUT, mOutput)
                    .putExtra(EXTRA_FIX_ASPECT_RATIO, mFixAspectRatio)
                    .putExtra(EXTRA_ASPECT_X, mAspectX)
                    .putExtra(EXTRA_ASPECT_Y, mAspectY);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {

        private final Uri mUri;

        ActivityResult(Uri uri) {
            mUri = uri;
        }

        /**
         * The saved, cropped image (the builder's output uri).
         */
        public Uri getUri() {
            return mUri;
        }
    }
}
