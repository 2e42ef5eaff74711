/*
 * Tests opening the app: the menu and tip after loading, which camera opens, and the camera
 * permission flow that uses request code 108. answer plays the user's reply to the permission
 * dialog. When allowing, it first grants the asked permissions, then builds the result intent
 * Android would deliver and passes it to Activity's hidden dispatchRequestPermissionsResult by
 * reflection. That reaches the activity's permission callback the way a real answer would. Whether
 * the app asks again depends on setShouldShowRequestPermissionRationale: true asks again, while
 * the default counts as denied for good.
 */
package com.ixritec.face.scanner.monster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;

/** Job 1: opening the app. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void phone() {
        Phone.setUp();
    }

    @Test
    public void opensOnTheMenuWithTheFrontCamera() {
        MainActivity activity = Phone.start().get();
        // Phone.start has idled past the loading screen, so loading must be hidden and the start
        // buttons shown.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.loading).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.start_buttons).getVisibility());
        String tip = ((TextView) activity.findViewById(R.id.tip)).getText().toString();
        // The tip must be one of the tips array's entries.
        assertTrue(Arrays.asList(activity.getResources().getStringArray(R.array.tips)).contains(tip));
        // The front camera, id 1, is opened first, and the switch shows because two cameras exist.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.useOtherCamera).getVisibility());
    }

    @Test
    public void withOneCameraTheSwitchIsHidden() {
        ShadowCamera.clearCameraInfo();
        // Only id 0 remains, with a default CameraInfo, so the back camera must open and the
        // switch stays hidden.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        MainActivity activity = Phone.start().get();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.useOtherCamera).getVisibility());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    /** The user answers the permission dialog as Android delivers it. */
    private void answer(MainActivity activity, boolean allow) {
        // Reads the permissions from the activity's last request so that the reply matches what
        // was asked.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // The grant comes before the dispatch so that a permission check made inside the callback
        // already sees it.
        if (allow)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // The results array holds a single entry, which matches a request for one permission.
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // Request code 108 must match the code the activity used when asking.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, 108), ClassParameter.from(Intent.class, data));
    }

    @Test
    public void withoutTheCameraItAsksUntilAllowed() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        // The activity is built directly, without Phone.start, because without the permission
        // there is no loading screen to wait out.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(108, asked.requestCode);
        // Turning the rationale on marks the denial as not final, so the app must send a new
        // request with the same code.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        answer(activity, false);
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
        assertEquals(108, shadowOf(activity).getLastRequestedPermission().requestCode);

        answer(activity, true);
        Phone.idle(0);
        // Once allowed, the controller holds a new activity instance, and the menu exists in that
        // new instance.
        assertNotSame(activity, controller.get());
        assertNotNull(controller.get().findViewById(R.id.menu));
    }

    @Test
    public void aCameraDeniedForGoodIsNotAskedAgain() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        answer(activity, false);
        // With the rationale left off, the denial counts as final, and the last request stays the
        // same object.
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
    }
}
