/*
 * Stand-in for the image cropper (com.theartofdev.edmodo:android-image-cropper), because that
 * library is not served; it crops to the requested aspect ratio without a crop UI. Called members only.
 */
package com.theartofdev.edmodo.cropper;

/**
 * Holds the option enums the crop builder takes; there is no crop view in this stand-in.
 */
public final class CropImageView {

    public enum CropShape { RECTANGLE, OVAL }

    public enum Guidelines { OFF, ON_TOUCH, ON }

    private CropImageView() {
    }
}
