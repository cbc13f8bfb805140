// Stand-in for the image cropper's CropImageView: only the guideline modes and the crop result that callers use.
package com.theartofdev.edmodo.cropper;

import android.net.Uri;

public class CropImageView {
    private CropImageView() {
    }

    public enum Guidelines {
        OFF,
        ON_TOUCH,
        ON
    }

    public static class CropResult {
        private final Uri uri;
        private final Exception error;

        CropResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        /**
         * The cropped image, or null when cropping failed.
         */
        public Uri getUri() {
            return uri;
        }

        /**
         * Why cropping failed, or null when it worked.
         */
        public Exception getError() {
            return error;
        }
    }
}
