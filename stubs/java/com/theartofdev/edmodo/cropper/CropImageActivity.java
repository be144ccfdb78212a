// Stand-in for the image-cropper library (com.theartofdev.edmodo:android-image-cropper), which no
// registry here serves. This activity has no screen of its own: it asks the system picker for an
// image, centre-crops it to the requested aspect ratio and returns the crop's Uri.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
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

/**
 * Started by CropImage.ActivityBuilder.start for request 203 (declare it in the manifest).
 * Opens ACTION_GET_CONTENT for an image; a cancelled pick ends with RESULT_CANCELED. The picked
 * image is cropped around its centre to the ratio of the extras ASPECT_RATIO_X : ASPECT_RATIO_Y,
 * scaled down by a power of two only when its longer side exceeds MAX_SIDE, saved as a JPEG in
 * the app's cache dir, and returned with RESULT_OK (CropImage.getActivityResult gives its
 * file:// Uri). Any failure ends with result code 204 and the exception.
 */
public class CropImageActivity extends Activity {

    private static final int PICK_IMAGE_REQUEST = 1;
    /** Longest side kept for the crop, in pixels. */
    private static final int MAX_SIDE = 4096;
    private static final String CROP_FILE = "cropped_image.jpg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a re-creation the pick is already under way.
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            pick.addCategory(Intent.CATEGORY_OPENABLE);
            try {
                startActivityForResult(pick, PICK_IMAGE_REQUEST);
            } catch (ActivityNotFoundException e) {
                finishWithError(e);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE_REQUEST) {
            return;
        }
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        try {
            int aspectX = getIntent().getIntExtra(CropImage.EXTRA_ASPECT_RATIO_X, 0);
            int aspectY = getIntent().getIntExtra(CropImage.EXTRA_ASPECT_RATIO_Y, 0);
            Uri cropped = cropToCache(data.getData(), aspectX, aspectY);
            Intent result = new Intent();
            result.putExtra(CropImage.EXTRA_RESULT_URI, cropped);
            setResult(RESULT_OK, result);
            finish();
        } catch (Exception e) {
            finishWithError(e);
        }
    }

    private void finishWithError(Exception error) {
        Intent result = new Intent();
        result.putExtra(CropImage.EXTRA_RESULT_ERROR, error);
        setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        finish();
    }

    /** Centre crop of the source to aspectX:aspectY, written to the cache dir. */
    private Uri cropToCache(Uri source, int aspectX, int aspectY) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = openSource(source);
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            in.close();
        }
        int sourceWidth = bounds.outWidth;
        int sourceHeight = bounds.outHeight;
        if (sourceWidth <= 0 || sourceHeight <= 0) {
            throw new IOException("Not a decodable image: " + source);
        }

        // The largest centred rectangle of the requested ratio.
        int cropWidth = sourceWidth;
        int cropHeight = sourceHeight;
        if (aspectX > 0 && aspectY > 0) {
            if ((long) sourceWidth * aspectY > (long) sourceHeight * aspectX) {
                cropWidth = (int) ((long) sourceHeight * aspectX / aspectY);
            } else {
                cropHeight = (int) ((long) sourceWidth * aspectY / aspectX);
            }
        }
        cropWidth = Math.max(1, cropWidth);
        cropHeight = Math.max(1, cropHeight);

        int sampleSize = 1;
        while (Math.max(cropWidth, cropHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap full;
        in = openSource(source);
        try {
            full = BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        if (full == null) {
            throw new IOException("Not a decodable image: " + source);
        }

        // The decoder may round the sampled size, so the rectangle is scaled by what it gave.
        float scaleX = full.getWidth() / (float) sourceWidth;
        float scaleY = full.getHeight() / (float) sourceHeight;
        int width = Math.max(1, Math.min(full.getWidth(), Math.round(cropWidth * scaleX)));
        int height = Math.max(1, Math.min(full.getHeight(), Math.round(cropHeight * scaleY)));
        int left = (full.getWidth() - width) / 2;
        int top = (full.getHeight() - height) / 2;
        Bitmap crop = Bitmap.createBitmap(full, left, top, width, height);

        File file = new File(getCacheDir(), CROP_FILE);
        OutputStream out = new FileOutputStream(file);
        try {
            crop.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } finally {
            out.close();
        }
        if (crop != full) {
            crop.recycle();
        }
        full.recycle();
        return Uri.fromFile(file);
    }

    private InputStream openSource(Uri source) throws IOException {
        InputStream in = getContentResolver().openInputStream(source);
        if (in == null) {
            throw new IOException("Cannot open " + source);
        }
        return in;
    }
}
