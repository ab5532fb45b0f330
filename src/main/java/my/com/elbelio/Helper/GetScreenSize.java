/*
 * Wraps a Context to read the current display width in pixels from its resources' display metrics.
 */
package my.com.elbelio.Helper;

import android.content.Context;

public class GetScreenSize {

    private final Context context;

    public GetScreenSize(Context context) {
        this.context = context;
    }

    /** The screen's width in pixels. */
    public int ScreenWidthValue() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
