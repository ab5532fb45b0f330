/*
 * Loads the image file named by INTENT_IMG_PATH, rotates or mirrors it by its EXIF orientation,
 * caps its longer side at 1600 px and shows it in a crop view. Buttons rotate by 90 degrees,
 * switch between square and free cropping, or crop. Cropping writes a JPEG into the photostudio
 * folder, registers it with the media scanner and returns its path and the received position with
 * RESULT_OK. Load failures, write failures and Back return RESULT_CANCELED.
 */
package my.com.elbelio.PhotoProcess;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.isseiaoki.simplecropview.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import my.com.elbelio.R;

public class CropAction extends Activity implements View.OnClickListener {
    private static final String ASPECT_RATIO_X = "ASPECT_RATIO_X";
    private static final String ASPECT_RATIO_Y = "ASPECT_RATIO_Y";
    /**
     * Default for both aspect ratio parts, giving 10:10, which is 1:1.
     */
    private static final int DEFAULT_ASPECT_RATIO_VALUES = 10;

    /**
     * These two values are kept across configuration changes by onSaveInstanceState and
     * onRestoreInstanceState.
     */
    private int mAspectRatioX = DEFAULT_ASPECT_RATIO_VALUES;
    private int mAspectRatioY = DEFAULT_ASPECT_RATIO_VALUES;

    CropImageView cropImageView;
    Bitmap bitmap;
    Bitmap resizedBitmap;
    Bitmap croppedImage;
    Bitmap captureBmp;
    Button square, freedom;
    Button rotateButton, cropButton;
    String imgPath;
    BitmapFactory.Options fac_options;
    public static final String INTENT_IMG_PATH = "cropped_img_path";
    /**
     * Result extra keys read by the caller; SendBackPath carries the saved file path and
     * SendBackPosition echoes the received position.
     */
    public static String SendBackPath = "sendBackPath";
    public static final String INTENT_IMG_POSITION = "cropped_img_position";
    /**
     * Received from the caller and returned unchanged in the result.
     */
    int position;
    public static String SendBackPosition = "SendBackPosition";

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ASPECT_RATIO_X, mAspectRatioX);
        outState.putInt(ASPECT_RATIO_Y, mAspectRatioY);
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        mAspectRatioX = state.getInt(ASPECT_RATIO_X);
        mAspectRatioY = state.getInt(ASPECT_RATIO_Y);
    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.cropimg);

        Bundle bd = getIntent().getExtras();
        if (bd != null) {
            imgPath = bd.getString(INTENT_IMG_PATH);
            position = bd.getInt(INTENT_IMG_POSITION);
        } else {
            // With no extras there is no path to load, so the caller receives RESULT_CANCELED.
            Intent i = new Intent();
            setResult(RESULT_CANCELED, i);
            finish();
            Toast.makeText(this, "Image cannot be read", Toast.LENGTH_SHORT).show();
        }

        cropImageView = findViewById(R.id.CropImageView);

        fac_options = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, halving memory for large
        // photos at the cost of colour depth and alpha.
        fac_options.inPreferredConfig = Bitmap.Config.RGB_565;
        // Must follow the lookup of cropImageView above, because it puts the decoded bitmap into
        // that view.
        onInstantWritingStorage(fac_options);

        square = findViewById(R.id.square);
        square.setOnClickListener(this);

        freedom = findViewById(R.id.freedom);
        freedom.setOnClickListener(this);

        rotateButton = findViewById(R.id.Button_rotate);
        rotateButton.setOnClickListener(this);

        cropButton = findViewById(R.id.Button_crop);
        cropButton.setOnClickListener(this);
    }

    void onInstantWritingStorage(BitmapFactory.Options fac_options) { // Decodes the image, fixes its orientation and downsizes it if too large
        try {
            // decodeFile returns null for a missing or undecodable file; the size check below then
            // throws NullPointerException, which the catch turns into a cancelled result.
            captureBmp = BitmapFactory.decodeFile(imgPath, fac_options);
            bitmap = correctingOrientation(imgPath, captureBmp);

            // Images up to 1600x1600 are shown as decoded; larger ones are scaled down first. The
            // check uses the decoded size, and a 90 degree turn only swaps width and height, so
            // the outcome is the same.
            if (captureBmp.getWidth() <= 1600 && captureBmp.getHeight() <= 1600) {
                cropImageView.setImageBitmap(bitmap);
            } else {
                resizedBitmap = ResizeImage(bitmap);
                cropImageView.setImageBitmap(resizedBitmap);
            }
        } catch (NullPointerException e) {
            // Reports failure to the caller and closes the screen instead of showing an empty crop
            // view.
            Intent i = new Intent();
            setResult(RESULT_CANCELED, i);
            finish();
            Toast.makeText(this, "Image Error", Toast.LENGTH_SHORT).show();
            Log.e("crop_get_image", "" + e.getMessage());
        }
    }

    /**
     * Scales so the longer side becomes 1600 px while keeping the aspect ratio. Example: 4000x3000
     * gives ratio 2.5, so 1600x1200; 3000x4000 gives 1200x1600; any square becomes 1600x1600.
     */
    public Bitmap ResizeImage(Bitmap bmp) {
        int bmpWidth = bmp.getWidth();
        int bmpHeight = bmp.getHeight();
        int ratioWidth = 1600;
        int ratioHeight = 1600;
        int newWidth;
        int newHeight;

        if (bmpWidth > bmpHeight) { // landscape
            float ratio = bmpWidth / (float) ratioWidth;
            newWidth = ratioWidth;
            newHeight = (int) (bmpHeight / ratio);
        } else if (bmpHeight > bmpWidth) { // portrait
            float ratio = bmpHeight / (float) ratioHeight;
            newHeight = ratioHeight;
            newWidth = (int) (bmpWidth / ratio);
        } else { // square
            newHeight = ratioHeight;
            newWidth = ratioWidth;
        }

        // The true flag asks for filtered (smoother) scaling.
        return Bitmap.createScaledBitmap(bmp, newWidth, newHeight, true);
    }

    /**
     * Maps the EXIF orientation tag to a matrix and redraws the bitmap with it. It returns the
     * input unchanged when the file has no readable EXIF, when the orientation is normal or
     * unknown, or when the redraw runs out of memory.
     */
    public Bitmap correctingOrientation(String path, Bitmap bitmap) {
        ExifInterface ei = null;
        try {
            ei = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
            return bitmap;
        }

        // A missing orientation tag reads as ORIENTATION_NORMAL, which ends at the default case.
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                // A rotation of -90 degrees is the same as 270 degrees clockwise.
                matrix.setRotate(-90);
                break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                // A vertical flip is built as a 180 degree rotation followed by a horizontal
                // mirror.
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                // Transpose and transverse combine a quarter turn with a horizontal mirror.
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            default:
                return bitmap;
        }
        try {
            // The redraw covers the full bitmap, and the true flag filters the transformed pixels.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            // If there is not enough memory for a rotated copy, the unrotated bitmap is used
            // instead.
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by view id. Rotation turns the image inside the crop view, so the
        // next crop uses the rotated image.
        if (v.getId() == rotateButton.getId()) cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
        else if (v.getId() == square.getId()) {
            cropImageView.setCropMode(CropImageView.CropMode.SQUARE);
            // An equal 100 to 100 custom ratio keeps the crop frame at 1:1.
            cropImageView.setCustomRatio(100, 100);
        } else if (v.getId() == freedom.getId()) cropImageView.setCropMode(CropImageView.CropMode.FREE);
        else if (v.getId() == cropButton.getId()) onAccessWriteStorage();

    }

    /**
     * Crops the image currently shown, writes it to a new timestamped JPEG and returns the path to
     * the caller.
     */
    void onAccessWriteStorage() {
        croppedImage = cropImageView.getCroppedBitmap();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The crop is JPEG-encoded at quality 85 into memory before any file is opened.
        croppedImage.compress(Bitmap.CompressFormat.JPEG, 85, stream);

        File elbelioFile = new File(Environment.getExternalStorageDirectory() + java.io.File.separator + "/photostudio");
        if (!elbelioFile.exists()) {
            elbelioFile.mkdir();
        }

        // System.currentTimeMillis makes each saved file name different, so earlier edits are not
        // overwritten.
        File myFile = new File(Environment.getExternalStorageDirectory() + java.io.File.separator + "/photostudio" + java.io.File.separator + "EditedImage_" + System.currentTimeMillis() + "photostudio_app.jpg");
        try {
            FileOutputStream fos = new FileOutputStream(myFile);
            fos.write(stream.toByteArray());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("error", e.getMessage());
            // When writing fails, the caller gets RESULT_CANCELED and no path.
            Intent i = new Intent();
            setResult(RESULT_CANCELED, i);
            finish();
            Toast.makeText(this, "Image cannot be processed", Toast.LENGTH_SHORT).show();
            return;
        }

        // Make the saved image visible to the media store
        MediaScannerConnection.scanFile(this, new String[]{myFile.getPath()}, new String[]{"image/jpeg"}, null);

        Intent retImg = new Intent();
        retImg.putExtra(SendBackPath, myFile.getPath());
        // The position received in onCreate is returned as it arrived.
        retImg.putExtra(SendBackPosition, position);

        setResult(RESULT_OK, retImg);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the shared main menu into this screen's options menu.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Sets RESULT_CANCELED so the caller's request 700 branch does nothing.
        super.onBackPressed();
        Intent i = new Intent();
        setResult(RESULT_CANCELED, i);
        finish();
    }
}
