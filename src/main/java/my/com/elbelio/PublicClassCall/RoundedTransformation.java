/*
 * A Picasso Transformation. It paints the source through a clamping shader into a new ARGB_8888
 * bitmap of the same size, drawn as one rounded rectangle. key puts both parameters in the cache
 * key, so each radius and margin pair is cached apart.
 */
package my.com.elbelio.PublicClassCall;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/** Picasso transformation: the picture with rounded corners of the given radius, inset by margin. */
public class RoundedTransformation implements Transformation {

    private final int radius;
    private final int margin;

    public RoundedTransformation(int radius, int margin) {
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        // Pixels outside the inset rectangle stay transparent; e.g. a 100x100 source with margin 4
        // fills from (4,4) to (96,96).
        new Canvas(output).drawRoundRect(new RectF(margin, margin, source.getWidth() - margin,
                source.getHeight() - margin), radius, radius, paint);
        // Picasso expects the input to be recycled when a different bitmap is returned, and
        // createBitmap always gives a new one here.
        if (source != output) {
            source.recycle();
        }
        return output;
    }

    @Override
    public String key() {
        return "rounded(radius=" + radius + ", margin=" + margin + ")";
    }
}
