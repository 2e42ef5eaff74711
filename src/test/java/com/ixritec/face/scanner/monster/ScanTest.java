/*
 * Tests the face-scanning screen. Each test starts at the menu after Phone.start, and startScan
 * clicks start and waits 600 ms. show hands one NV21 frame straight to the camera's preview
 * callback, so the frame's effects can be asserted on the next line. The analysis is timed on the
 * main looper: the shot after the photo click, the end sound 5000 ms later and the result buttons
 * 2500 ms after that. Several checks read private fields by reflection (gray, cameraClick, end,
 * bitmap_sh, and mCam through Phone), so renaming those fields breaks these tests.
 */
package com.ixritec.face.scanner.monster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Mat;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** Jobs 2, 3, 4, 5, 10, 13, 14 and 16: scanning a face with the camera. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private CameraView cameraView;

    @Before
    public void open() {
        Phone.setUp();
        // Phone.start has already waited past the loading screen, so each test begins at the menu.
        controller = Phone.start();
        activity = controller.get();
        cameraView = activity.findViewById(R.id.camera);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private Camera camera() {
        return Phone.camera(activity);
    }

    private void show(boolean withFace) {
        Phone.show(activity, withFace);
    }

    private void startScan() {
        view(R.id.button1_start).performClick();
        // The 600 ms wait lets the menu's hide step finish before frames arrive.
        Phone.idle(600);
    }

    @Test
    public void startClickHidesTheMenuAndDetectsFaces() {
        startScan();
        assertEquals(View.INVISIBLE, view(R.id.menu).getVisibility());
        assertTrue(shadowOf(camera()).isPreviewing());
        show(true);
        assertEquals(View.VISIBLE, view(R.id.iv).getVisibility());
        // the frame's native Mats are freed once it is searched
        assertTrue(ReflectionHelpers.<Mat>getField(cameraView, "gray").empty());
    }

    @Test
    public void aFaceIsFramedAndNoFaceIsHinted() {
        startScan();
        show(true);
        // With a face in view, the photo button is fully opaque and the no-face hint is hidden.
        assertEquals(1f, view(R.id.photo).getAlpha(), 0);
        assertEquals(View.INVISIBLE, view(R.id.info_anal).getVisibility());
        Bitmap overlay = ((BitmapDrawable) ((ImageView) view(R.id.iv)).getDrawable()).getBitmap();
        int[] pixels = new int[overlay.getWidth() * overlay.getHeight()];
        overlay.getPixels(pixels, 0, overlay.getWidth(), 0, 0, overlay.getWidth(), overlay.getHeight());
        // At least one pure white pixel shows that a frame was drawn around the face on the
        // overlay.
        assertTrue(Arrays.stream(pixels).anyMatch(p -> p == Color.WHITE));

        show(false);
        // A frame without a face dims the photo button to half opacity, shows the hint and hides
        // the overlay.
        assertEquals(0.5f, view(R.id.photo).getAlpha(), 0);
        assertEquals(View.VISIBLE, view(R.id.info_anal).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.iv).getVisibility());
    }

    @Test
    public void analyseShowsTheResult() {
        startScan();
        show(true);
        view(R.id.photo).performClick();
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(activity, "cameraClick")).isPlaying());
        assertEquals(View.VISIBLE, view(R.id.flash).getVisibility());
        // The frame after the photo click is the one that is cut. The cut face must be narrower
        // than the 480-wide upright frame and shorter than its 640 height.
        show(true);
        Bitmap face = ((BitmapDrawable) ((ImageView) view(R.id.cutface_anal)).getDrawable()).getBitmap();
        assertTrue(face.getWidth() > 0 && face.getWidth() < 480 && face.getHeight() < 640);

        // After 5000 ms the end sound plays; 2500 ms later every result button shows.
        Phone.idle(5000);
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(activity, "end")).isPlaying());
        Phone.idle(2500);
        for (int id : new int[]{R.id.repeat, R.id.save, R.id.vk, R.id.in, R.id.share})
            assertEquals(View.VISIBLE, view(id).getVisibility());
        String result = ((TextView) view(R.id.tresult_bottom)).getText().toString();
        // nothing unlocked: the first three results only
        assertTrue(Arrays.asList(activity.getResources().getStringArray(R.array.q)).subList(0, 3).contains(result));
        Bitmap shared = ReflectionHelpers.getField(activity, "bitmap_sh");
        // The shared picture is rendered at the width of the share_inner view.
        assertEquals(view(R.id.share_inner).getWidth(), shared.getWidth());
    }

    @Test
    public void analyseWithoutAFaceDoesNothing() {
        startScan();
        show(false);
        // A click while no face is seen, followed by a face frame, must start neither the flash
        // nor the analysis.
        view(R.id.photo).performClick();
        show(true);
        assertEquals(View.INVISIBLE, view(R.id.flash).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.anal).getVisibility());
    }

    @Test
    public void aShotBeforeAnyFaceKeepsTheWholeFrame() {
        startScan();
        // shot is called before any face was found, so the next frame is cut with no face box and
        // keeps the view's full width.
        cameraView.shot();
        show(false);
        Bitmap frame = ((BitmapDrawable) ((ImageView) view(R.id.cutface_anal)).getDrawable()).getBitmap();
        assertEquals(cameraView.getWidth(), frame.getWidth());
    }

    @Test
    public void backDuringTheAnalysisCancelsTheResult() {
        startScan();
        show(true);
        view(R.id.photo).performClick();
        show(true);
        activity.onBackPressed();
        // The 6000 ms wait is longer than the 5000 ms step, so any leftover analysis step would
        // have run by now.
        Phone.idle(6000);
        assertEquals(View.VISIBLE, view(R.id.menu).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.anal).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.repeat).getVisibility());
    }

    @Test
    public void repeatBackAndTheBackKeyReturnToTheMenu() {
        // All three back paths run on the same activity, each starting from the menu the previous
        // one returned to.
        for (Runnable back : new Runnable[]{
                () -> view(R.id.repeat).performClick(),
                () -> activity.onBackClick(null),
                () -> activity.onBackPressed()}) {
            startScan();
            back.run();
            Phone.idle(600);
            assertEquals(View.VISIBLE, view(R.id.menu).getVisibility());
            assertEquals(View.INVISIBLE, view(R.id.repeat).getVisibility());
            assertFalse(((TextView) view(R.id.tip)).getText().toString().isEmpty());
            show(true);
            // After returning, a face frame must draw no overlay, so detection stops at the menu.
            assertEquals(View.INVISIBLE, view(R.id.iv).getVisibility());
        }
    }

    @Test
    public void switchCameraTurnsToTheBackCamera() {
        // Phone.setUp gives camera id 1 facing 1, which is the front camera, and the app opens it
        // first.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        view(R.id.useOtherCamera).performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera()).isPreviewing());
        startScan();
        show(true);
        assertEquals(View.VISIBLE, view(R.id.iv).getVisibility());
    }

    /**
     * The accelerometer event has a sideways x value and z fixed at 8.
     */
    private void tilt(float x) {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{x, 0, 8}).build());
    }

    @Test
    public void tiltShowsTheResetHintOnlyWhileScanning() {
        // Outside a scan, a tilt of 6 shows no hint. During a scan, 6 shows it and 2 hides it
        // again.
        tilt(6);
        assertEquals(View.INVISIBLE, view(R.id.reset).getVisibility());
        startScan();
        tilt(6);
        assertEquals(View.VISIBLE, view(R.id.reset).getVisibility());
        tilt(2);
        assertEquals(View.INVISIBLE, view(R.id.reset).getVisibility());
    }

    @Test
    public void pauseReleasesTheCameraAndResumeOpensIt() {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Camera before = camera();
        // Pausing must release the open camera and unregister the activity as a sensor listener;
        // resuming registers it again.
        controller.pause();
        assertTrue(shadowOf(before).isReleased());
        assertFalse(shadowOf(sensors).hasListener(activity));
        controller.resume();
        assertTrue(shadowOf(sensors).hasListener(activity));
        // The camera reopens asynchronously, so the test waits 500 ms before checking the preview
        // and a new camera object is fetched. The menu key must then be handled by the activity.
        Phone.idle(500);
        assertTrue(shadowOf(camera()).isPreviewing());
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
    }

    @Test
    public void enableFlashTurnsTheTorchOn() {
        // The flash feature is declared first, and the flag is set before resumeCamera, so the
        // torch mode is checked on the camera that call opens.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        cameraView.enableFlash(true);
        cameraView.resumeCamera();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());
    }
}
