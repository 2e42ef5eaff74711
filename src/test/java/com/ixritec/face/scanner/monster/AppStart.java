/*
 * Renders the started MainActivity's whole window into an ARGB bitmap and writes it as
 * target/screen.png, so this test produces a picture of the opening screen rather than checking a
 * result.
 */
package com.ixritec.face.scanner.monster;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

/** The start: opens the app on Robolectric's phone and saves the screen as target/screen.png. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Phone.setUp();
        View screen = Phone.start().get().getWindow().getDecorView();
        // The bitmap is sized to the decor view, so the view must already have been laid out by
        // start.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, and FileOutputStream throws when the
        // target folder is missing.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
