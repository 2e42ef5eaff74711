/*
 * Supplies YuvImage.compressToJpeg under Robolectric. It converts the NV21 data to ARGB in Java,
 * cuts the asked rectangle out and lets Bitmap.compress write the JPEG, so camera code that turns
 * preview frames into JPEGs runs in tests.
 */
package com.ixritec.face.scanner.monster;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.OutputStream;

/**
 * The phone's part: Robolectric has no YuvImage, so its JPEG compression is done here, NV21 to
 * ARGB in Java, then Bitmap.compress.
 */
@Implements(YuvImage.class)
public class ShadowYuvImage {
    @RealObject
    private YuvImage real;

    @Implementation
    protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
        // NV21 holds a full-size luma plane followed by one interleaved V,U byte pair for each 2x2
        // block of pixels.
        byte[] data = real.getYuvData();
        int width = real.getWidth();
        int height = real.getHeight();
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The index is the chroma pair shared by this pixel's 2x2 block. For a 640x480
                // frame at x=3, y=5, it is 307200 + 2*640 + 2 = 308482; x & ~1 rounds 3 down to 2.
                int uv = width * height + (y / 2) * width + (x & ~1);
                int luma = data[y * width + x] & 0xff;
                // NV21 stores V before U, so V is read at uv and U at uv + 1, both shifted so that
                // 128 means zero.
                int v = (data[uv] & 0xff) - 128;
                int u = (data[uv + 1] & 0xff) - 128;
                // These are the usual full-range YCbCr-to-RGB factors, packed with alpha 0xff into
                // one int.
                argb[y * width + x] = 0xff000000 | clamp(luma + 1.402 * v) << 16
                        | clamp(luma - 0.344 * u - 0.714 * v) << 8 | clamp(luma + 1.772 * u);
            }
        }
        Bitmap frame = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        // Cuts the asked rectangle out of the frame. A rectangle reaching past the frame makes
        // createBitmap throw.
        frame = Bitmap.createBitmap(frame, rect.left, rect.top, rect.width(), rect.height());
        return frame.compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }

    private static int clamp(double value) {
        // Clamps before the cast, so 250 + 1.402*20 = 278.04 becomes 255 and negative values
        // become 0.
        return (int) Math.max(0, Math.min(255, value));
    }
}
