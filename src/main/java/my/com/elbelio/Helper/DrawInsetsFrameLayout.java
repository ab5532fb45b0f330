/*
 * Overrides onApplyWindowInsets to copy the left, top, right and bottom system window insets into
 * a new Rect for the callback, then lets FrameLayout handle the insets as usual.
 */
package my.com.elbelio.Helper;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.FrameLayout;

/** A frame that hands the window's system insets to its callback. */
public class DrawInsetsFrameLayout extends FrameLayout {

    public interface OnInsetsCallback {
        void onInsetsChanged(Rect insets);
    }

    /**
     * Null until set; insets applied before that are not reported.
     */
    private OnInsetsCallback onInsetsCallback;

    public DrawInsetsFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnInsetsCallback(OnInsetsCallback onInsetsCallback) {
        this.onInsetsCallback = onInsetsCallback;
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        if (onInsetsCallback != null) {
            onInsetsCallback.onInsetsChanged(new Rect(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                    insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom()));
        }
        // Calling super keeps the frame's own inset handling, so the callback only observes.
        return super.onApplyWindowInsets(insets);
    }
}
