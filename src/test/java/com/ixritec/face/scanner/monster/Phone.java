package com.ixritec.face.scanner.monster;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

/**
 * The phone's part of the start, and nothing more: the user allows the camera, the phone has a
 * back camera 0, a front camera 1 and an accelerometer, and its media player knows the app's two
 * sounds.
 */
public class Phone {
    public static void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // With the camera granted, MainActivity starts without asking.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // CAMERA_FACING_BACK is 0 and CAMERA_FACING_FRONT is 1, so id 0 faces back and id 1
            // faces front.
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        for (int sound : new int[]{R.raw.ok, R.raw.camera_click}) {
            // Registers both sound resources with a 100 ms length and no preparing delay, so the
            // shadow player can play them.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + sound),
                    new ShadowMediaPlayer.MediaInfo(100, 0));
        }
    }

    /** Opens MainActivity as Android does and lets the looper run past the loading screen. */
    public static ActivityController<MainActivity> start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // 6000 ms of looper time, enough to leave the loading screen behind.
        idle(6000);
        return controller;
    }

    public static Camera camera(MainActivity activity) {
        // The camera is read from CameraView's private field "mCam"; renaming it breaks every test
        // that uses this.
        return ReflectionHelpers.getField(activity.findViewById(R.id.camera), "mCam");
    }

    /**
     * The camera delivers a 640x480 NV21 frame, landscape: a plain grey one, or one with a face
     * turned as the camera in use sees it, so that CameraView's own turn makes it upright.
     */
    public static void show(MainActivity activity, boolean withFace) {
        // NV21 takes 1.5 bytes a pixel: 307200 luma bytes then 153600 chroma bytes, 460800 in all.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        // 128 is mid-grey luma and, in the chroma bytes, no colour.
        Arrays.fill(nv21, (byte) 128);
        if (withFace) {
            Mat face = Imgcodecs.imread("src/test/resources/astronaut.png", Imgcodecs.IMREAD_GRAYSCALE);
            // Portrait, 640 rows by 480 columns; the face fills the top 480x480 square and the
            // rest stays grey.
            Mat upright = new Mat(640, 480, face.type(), new Scalar(128));
            Imgproc.resize(face, upright.submat(0, 480, 0, 480), new Size(480, 480));
            // For the front camera, id 1, the picture is flipped top to bottom (flip code 0).
            if (ShadowCamera.getLastOpenedCameraId() == 1)
                Core.flip(upright, upright, 0);
            Mat landscape = new Mat();
            Core.rotate(upright, landscape, Core.ROTATE_90_COUNTERCLOCKWISE);
            // Only the 307200 luma bytes are overwritten; the chroma stays 128, so the frame stays
            // grey-toned.
            landscape.get(0, 0, nv21);
        }
        shadowOf(camera(activity)).invokePreviewCallback(nv21);
    }

    public static void idle(long millis) {
        // Moves the main looper's clock forward and runs every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
