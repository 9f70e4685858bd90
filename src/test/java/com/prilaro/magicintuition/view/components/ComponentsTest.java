/*
 * Builds BmpImageView and CenterDrawableButton with only a context and gives each the same
 * drawable resource. drawsSomething then checks that each drawable renders visible pixels. Native
 * graphics mode makes Robolectric rasterize drawing into the bitmap, so the pixel scan reads real
 * output.
 */
package com.prilaro.magicintuition.view.components;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.prilaro.magicintuition.AppHost;
import com.prilaro.magicintuition.R;
import com.prilaro.magicintuition.view.components.div.BmpImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;

import static org.junit.Assert.assertTrue;

/** The app's own views, made in code as a screen makes them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComponentsTest {

    @After
    public void tearDown() throws Exception {
        AppHost.reset();
    }

    /** Made with a context alone, they have no tint colour, so an image set later keeps its own colours. */
    @Test
    public void imagesOfViewsMadeWithoutAttributesAreDrawn() throws Exception {
        BmpImageView image = new BmpImageView(AppHost.app());
        image.setImageResource(R.drawable.ic_star1);
        assertTrue(drawsSomething(image.getDrawable()));

        CenterDrawableButton button = new CenterDrawableButton(AppHost.app());
        button.setCenterDrawable(R.drawable.ic_star1);
        // The button keeps its drawable in a private field, so reflection reads it.
        Field center = CenterDrawableButton.class.getDeclaredField("centerDrawable");
        center.setAccessible(true);
        assertTrue(drawsSomething((Drawable) center.get(button)));
    }

    static boolean drawsSomething(Drawable drawable) {
        // The bitmap takes the drawable's intrinsic size. A drawable whose width or height is 0 or
        // less makes createBitmap throw rather than return false.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // An unsigned shift right by 24 leaves only the alpha byte of the ARGB pixel, so
                // any pixel that is not fully transparent counts; for example, 0x80FF0000 gives
                // 0x80.
                if (bitmap.getPixel(x, y) >>> 24 != 0) return true;
            }
        }
        return false;
    }
}
