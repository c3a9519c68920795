/*
 * Launches the app through Launcher and writes the window's pixels to target/screenshot.png.
 * Native graphics mode gives real drawing. PixelCopy copies the window into an ARGB bitmap sized
 * to the decor view. Idling the main looper runs the copy's posted callback before the PNG is
 * written.
 */
package com.welrador.filemanager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: launches the app as a launcher does and saves the window as
 * target/screenshot.png. Run it with: mvn -B test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void start() throws Exception {
        Activity activity = Launcher.start().get();
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the laid-out size of the decor view, so the activity must already be
        // set up.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        PixelCopy.request(activity.getWindow(), bitmap, result -> { }, new Handler(Looper.getMainLooper()));
        shadowOf(Looper.getMainLooper()).idle();
        File file = new File("target/screenshot.png");
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
