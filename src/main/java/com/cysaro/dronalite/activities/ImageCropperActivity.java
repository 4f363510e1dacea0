/*
 * Lets the user crop a picture to a square and hands the crop back to the caller as a file path.
 * onCreate decodes the file named by the "uri" extra through decode, which shrinks it by a
 * power-of-two sample size, and shows it in a crop view held to a 1:1 ratio. If the picture cannot
 * be decoded, a toast is shown and the screen ends at once. Both buttons go to onClick: done
 * writes the crop as a JPEG in the cache directory and returns its absolute path under "bitmap",
 * while cancel or any failure returns RESULT_CANCELED, and the screen finishes in every case.
 */
package com.cysaro.dronalite.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.wipro.R;
import com.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;

import app.ui.ViewBinder;

/**
 * Crops the picture at the path in "uri" to a square (the profile picture, UserDetailsActivity).
 * "Done" writes the crop as a JPEG file and returns its path in the extra "bitmap"; "Cancel"
 * returns no data.
 */
public class ImageCropperActivity extends AbstractAppPauseActivity implements View.OnClickListener {
    /** Longest side the picture is decoded at. */
    public static final int MAX_SIDE = 1024;

    /**
     * Set in onCreate before the buttons are bound, so onClick can always read the crop from it.
     */
    public CropImageView cropImageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_cropper);
        cropImageView = (CropImageView) findViewById(R.id.crop_image_view);
        // A fixed 1:1 ratio keeps the crop window square however the user drags it.
        cropImageView.setFixedAspectRatio(true);
        cropImageView.setAspectRatio(1, 1);
        Bitmap picture = decode(getIntent().getStringExtra("uri"));
        // Null when the extra is missing or BitmapFactory cannot decode the file; the buttons are
        // never bound then.
        if (picture == null) {
            Toast.makeText(this, R.string.went_wrong_try_again, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        cropImageView.setImageBitmap(picture);
        ViewBinder.setOnClickListener(findViewById(R.id.crop_done_button), this);
        ViewBinder.setOnClickListener(findViewById(R.id.crop_cancel_button), this);
    }

    /** The picture at path, scaled down by powers of two until its longest side fits MAX_SIDE. */
    public static Bitmap decode(String path) {
        if (path == null) {
            return null;
        }
        // The first pass sets inJustDecodeBounds, so it only fills outWidth and outHeight without
        // allocating pixels.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Integer division is used: a 4000 x 3000 picture gives 4000 and then 2000, both over
        // 1024, then 1000 at sample size 4, so it decodes at 1000 x 750, while 4100 wide would
        // give 1025 and go on to 8.
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.crop_done_button) {
            try {
                // The timestamp gives each crop its own file name.
                File cropped = new File(getCacheDir(), "profile_" + System.currentTimeMillis() + ".jpg");
                FileOutputStream out = new FileOutputStream(cropped);
                // Closing in finally releases the file even when getCroppedImage or compress
                // throws, before the catch below runs.
                try {
                    cropImageView.getCroppedImage().compress(Bitmap.CompressFormat.JPEG, 90, out);
                } finally {
                    out.close();
                }
                setResult(RESULT_OK, new Intent().putExtra("bitmap", cropped.getAbsolutePath()));
            } catch (Exception e) {
                // Any exception, including an I/O failure, is logged and reported to the caller as
                // a cancel.
                Utils.logException(e, "onClick", "ImageCropperActivity");
                setResult(RESULT_CANCELED);
            }
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
