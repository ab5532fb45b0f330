// Stand-in for the SimpleCropView library (not served by a registry here): the members the app calls.
// It shows the bitmap, rotates it, and crops the largest centred frame of the chosen ratio (FREE: the
// whole picture) in the bitmap's own pixels.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class CropImageView extends AppCompatImageView {

    public enum CropMode { SQUARE, FREE }

    public enum RotateDegrees {
        ROTATE_90D(90);

        private final int degrees;

        RotateDegrees(int degrees) {
            this.degrees = degrees;
        }
    }

    private Bitmap bitmap;
    private int ratioX = 1, ratioY = 1;
    private boolean free = false;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        super.setImageBitmap(bitmap);
    }

    public void setCropMode(CropMode mode) {
        free = mode == CropMode.FREE;
        if (mode == CropMode.SQUARE) {
            ratioX = ratioY = 1;
        }
    }

    public void setCustomRatio(int ratioX, int ratioY) {
        free = false;
        this.ratioX = ratioX;
        this.ratioY = ratioY;
    }

    public void rotateImage(RotateDegrees degrees) {
        if (bitmap != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees.degrees);
            setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
        }
    }

    /**
     * The frame is fixed and centred here, unlike SimpleCropView, where the user moves and resizes
     * the crop frame.
     */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null) {
            return null;
        }
        if (free) {
            return Bitmap.createBitmap(bitmap);
        }
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int cropWidth = Math.min(width, height * ratioX / ratioY);
        int cropHeight = cropWidth * ratioY / ratioX;
        return Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
    }
}
