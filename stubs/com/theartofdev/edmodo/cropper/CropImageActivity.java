// Stand-in for the image cropper's CropImageActivity: shows the image and returns all of it as the crop.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The crop window always covers the whole image, so "Crop" writes the whole source image as a PNG
 * into the cache folder and returns that file.
 */
public class CropImageActivity extends Activity {
    /**
     * The decoded source image, or null with the reason in error.
     */
    private Bitmap image;
    private Exception error;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE_URI);
        try (InputStream in = getContentResolver().openInputStream(source)) {
            image = BitmapFactory.decodeStream(in);
            if (image == null)
                error = new IOException("Cannot decode image " + source);
        } catch (IOException | RuntimeException e) {
            error = e;
        }

        ImageView imageView = new ImageView(this);
        imageView.setImageBitmap(image);
        Button cropButton = new Button(this);
        cropButton.setText("Crop");
        cropButton.setOnClickListener(v -> crop());

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(cropButton);
        setContentView(layout);
    }

    /**
     * Finishes with RESULT_OK and the output image, or with CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE
     * and the error when the source could not be read or the output cannot be written.
     */
    private void crop() {
        Intent result = new Intent();
        try {
            if (image == null)
                throw error;
            File output = File.createTempFile("cropped", ".png", getCacheDir());
            try (OutputStream out = new FileOutputStream(output)) {
                image.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            result.putExtra(CropImage.EXTRA_RESULT_URI, Uri.fromFile(output));
            setResult(RESULT_OK, result);
        } catch (Exception e) {
            result.putExtra(CropImage.EXTRA_ERROR, e);
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        }
        finish();
    }
}
