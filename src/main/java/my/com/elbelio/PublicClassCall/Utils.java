package my.com.elbelio.PublicClassCall;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.WindowManager;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

public class Utils {

    private static final int SHRINK_MAX_SIDE = 1280;

    /** Colours the status bar with a colour resource. */
    public static void darkStatusBar(Activity activity, @ColorRes int color) {
        if (activity != null) {
            setStatusBarColor(activity, ContextCompat.getColor(activity, color));
        }
    }

    /** Colours the status bar with a darker shade of the given colour. */
    public static void darkenStatusBar(Activity activity, @ColorInt int color) {
        if (activity != null) {
            float[] hsv = new float[3];
            Color.colorToHSV(color, hsv);
            // Lowers brightness by a fifth, e.g. value 1.0 becomes 0.8; hue and saturation stay,
            // and alpha is kept below.
            hsv[2] *= 0.8f;
            setStatusBarColor(activity, Color.HSVToColor(Color.alpha(color), hsv));
        }
    }

    private static void setStatusBarColor(Activity activity, int color) {
        // The window must draw the system bar background for the status bar colour to take effect.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(color);
    }

    /** Decodes the picture at path, scaled down by a power of two until no side exceeds 1280 px. */
    public Bitmap ShrinkBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // E.g. 4000x3000: 4000/2 = 2000 is still over 1280, 4000/4 = 1000 fits, so the sample is
        // 4.
        while (Math.max(options.outWidth, options.outHeight) / sample > SHRINK_MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
