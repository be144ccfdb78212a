// Stand-in for the image-cropper library (com.theartofdev.edmodo:android-image-cropper), which no
// registry here serves. Only the nested types the app uses: the guidelines option and the crop
// result.
package com.theartofdev.edmodo.cropper;

import android.net.Uri;

/**
 * Holder of the cropper's nested types. The library's crop view itself is not part of this
 * stand-in.
 */
public final class CropImageView {

    private CropImageView() {
    }

    /** When the crop overlay shows its guidelines. */
    public enum Guidelines {
        ON
    }

    /** Outcome of a crop: the Uri of the cropped image, or the error that stopped it. */
    public static class CropResult {
        private final Uri uri;
        private final Exception error;

        CropResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        /** The cropped image (a file in the app's cache dir), or null after an error. */
        public Uri getUri() {
            return uri;
        }

        /** The error of a failed crop, or null. */
        public Exception getError() {
            return error;
        }
    }
}
