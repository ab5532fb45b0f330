/*
 * Caches typefaces by asset path in a static map, so each font file is read from assets once per
 * process, and sets a typeface on every TextView in a view tree by recursion.
 */
package my.com.elbelio.Helper;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/** Icon fonts from the app's assets, loaded once each. */
public class FontManager {

    private static final Map<String, Typeface> fonts = new HashMap<>();

    /**
     * synchronized guards the shared HashMap across threads; createFromAsset throws for a path not
     * in assets, and then nothing is cached.
     */
    public static synchronized Typeface getTypeface(Context context, String font) {
        Typeface typeface = fonts.get(font);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), font);
            fonts.put(font, typeface);
        }
        return typeface;
    }

    /** Sets the font on every TextView in the view's tree. */
    public static void markAsIconContainer(View view, Typeface typeface) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                markAsIconContainer(group.getChildAt(i), typeface);
            }
        } else if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        }
    }
}
