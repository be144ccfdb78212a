// Stand-in for the image-cropper library (com.theartofdev.edmodo:android-image-cropper), which no
// registry here serves. It has only the members the app calls; the flow picks an image and
// centre-crops it to the requested aspect ratio, without the library's interactive crop view.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Entry point: CropImage.activity() builds the request, ActivityBuilder.start(activity) starts
 * CropImageActivity for result 203, and getActivityResult(data) reads the result back in the
 * caller's onActivityResult. RESULT_OK carries the Uri of the cropped image (a file in the app's
 * cache dir); result code 204 carries the error.
 */
public final class CropImage {

    /** Request code under which start(activity) reports back. */
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    /** Result code of a failed crop. */
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    static final String EXTRA_ASPECT_RATIO_X = "com.theartofdev.edmodo.cropper.ASPECT_RATIO_X";
    static final String EXTRA_ASPECT_RATIO_Y = "com.theartofdev.edmodo.cropper.ASPECT_RATIO_Y";
    static final String EXTRA_RESULT_URI = "com.theartofdev.edmodo.cropper.RESULT_URI";
    static final String EXTRA_RESULT_ERROR = "com.theartofdev.edmodo.cropper.RESULT_ERROR";

    private CropImage() {
    }

    /** A request that first lets the user pick the image (no source Uri is given). */
    public static ActivityBuilder activity() {
        return new ActivityBuilder();
    }

    /**
     * The result in a crop activity's result data, or null when there is none (e.g. data is
     * null after a cancel).
     */
    public static CropImageView.CropResult getActivityResult(Intent data) {
        if (data == null) {
            return null;
        }
        Uri uri = data.getParcelableExtra(EXTRA_RESULT_URI);
        Exception error = (Exception) data.getSerializableExtra(EXTRA_RESULT_ERROR);
        if (uri == null && error == null) {
            return null;
        }
        return new CropImageView.CropResult(uri, error);
    }

    /** Mutable request builder; setters return this. */
    public static final class ActivityBuilder {
        private int aspectRatioX;
        private int aspectRatioY;

        ActivityBuilder() {
        }

        /** Accepted for the call sites; this stand-in shows no crop overlay to draw them on. */
        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        /** The crop keeps this width:height ratio (centred); 0 or less keeps the whole image. */
        public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
            this.aspectRatioX = aspectRatioX;
            this.aspectRatioY = aspectRatioY;
            return this;
        }

        /** Starts CropImageActivity for result 203 from the activity. */
        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class);
            intent.putExtra(EXTRA_ASPECT_RATIO_X, aspectRatioX);
            intent.putExtra(EXTRA_ASPECT_RATIO_Y, aspectRatioY);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }
}
