/*
 * Drives the crop screen on a real 300 by 200 JPEG. The screen opens on the file's path. The test
 * rotates, picks the square ratio and crops. It then checks the result code and that the file
 * whose path comes back decodes to 200 by 200.
 */
package my.com.elbelio.PhotoProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import my.com.elbelio.R;

/**
 * Native graphics mode lets real bitmaps be decoded, rotated and written, which the size check at
 * the end depends on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropActionTest {

    @Test
    public void cropsThePhotoSquareAfterARotationAndReturnsTheSavedCrop() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        // ImageIO writes the source JPEG from plain Java, 300 wide and 200 high; rotated once, it
        // becomes 200 wide and 300 high, so a square crop of the whole short side gives the
        // asserted 200 by 200.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropAction.class)
                .putExtra(CropAction.INTENT_IMG_PATH, photo.getPath());
        CropAction crop = Robolectric.buildActivity(CropAction.class, intent).setup().get();

        // The order matters: rotate first, then choose the square ratio, then crop, so the square
        // is cut from the rotated image.
        crop.findViewById(R.id.Button_rotate).performClick();
        crop.findViewById(R.id.square).performClick();
        crop.findViewById(R.id.Button_crop).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // The saved crop's path travels back in the result intent under SendBackPath, not in the
        // result code.
        File saved = new File(shadowOf(crop).getResultIntent().getStringExtra(CropAction.SendBackPath));
        assertTrue(saved.exists());
        BitmapFactory.Options size = new BitmapFactory.Options();
        // inJustDecodeBounds makes decodeFile read only the header and fill outWidth and outHeight
        // without building the pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.getPath(), size);
        assertEquals(200, size.outWidth);
        assertEquals(200, size.outHeight);
    }
}
