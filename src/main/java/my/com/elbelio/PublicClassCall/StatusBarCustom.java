package my.com.elbelio.PublicClassCall;

import android.app.Activity;
import android.graphics.Color;

import my.com.elbelio.MainActivity;

/** Colours the activity's status bar, when created, with a darker shade of the theme colour or of the given one. */
public class StatusBarCustom {

    /**
     * Uses the app-wide theme colour, which may be unset.
     */
    public StatusBarCustom(Activity activity) {
        this(activity, MainActivity.theme_color);
    }

    public StatusBarCustom(Activity activity, String color) {
        // A null or blank colour leaves the status bar unchanged.
        if (color != null && !color.trim().isEmpty()) {
            Utils.darkenStatusBar(activity, Color.parseColor(color));
        }
    }
}
