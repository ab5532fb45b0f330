/*
 * Runs the app from the launcher screen with Robolectric, waits for the main timeline to get its
 * adapter, prints each visible non-blank text and saves a PNG of the window. The walk is
 * depth-first over the decor view. GraphicsMode NATIVE makes Robolectric draw real pixels, so the
 * bitmap shows the screen rather than staying blank.
 */
package my.com.elbelio;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The README's start command (not part of the test run): starts the app as the launcher would,
 * against the stand-in merchant server, prints what the main screen shows and writes it to
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity main = StartTest.launch();
        // Waiting for the timeline's adapter ensures the first data has come back before anything
        // is printed or drawn.
        StandIn.until(() -> ((RecyclerView) main.findViewById(R.id.recyclerView_timeline)).getAdapter() != null);
        View screen = main.getWindow().getDecorView();
        System.out.println("---- " + main.getClass().getSimpleName() + " shows:");
        print(screen);
        // Bitmap.createBitmap throws on a zero width or height, so a view not yet measured still
        // gets a 1×1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist, otherwise FileOutputStream throws and the test
        // fails.
        try (OutputStream out = new FileOutputStream("target/start-screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("---- screenshot: target/start-screen.png");
    }

    private static void print(View view) {
        // A view that is hidden or off screen is skipped together with all its children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Blank texts are left out, and newlines become spaces so that each view prints on one
        // line.
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            System.out.println(((TextView) view).getText().toString().trim().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
