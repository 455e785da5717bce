/*
 * Renders the first screen instead of asserting: it goes through the launcher, shows MainActivity,
 * runs pending main-looper work, draws the decor view onto an ARGB bitmap and writes it out as a
 * PNG. Native graphics mode makes the Canvas drawing actually rasterize pixels.
 */
package com.elralio.test;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** Starts the app in its host: the launcher, then MainActivity, rendered to target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // visible() attaches the window so the decor view is laid out with a nonzero size, which
        // createBitmap requires.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, AppRun.start()).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path needs a target folder in the working directory.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
