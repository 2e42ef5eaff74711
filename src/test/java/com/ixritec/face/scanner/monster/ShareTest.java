/*
 * Tests the four result targets. @Before runs a full analysis the same way ScanTest does, waiting
 * 7500 ms so the result buttons show, and only then grants storage write permission, which a test
 * can take back. tap clicks a view and returns the next activity the click started, or null when
 * none was started. Checks read bitmap_sh and sharerText by reflection, so they depend on those
 * private field names.
 */
package com.ixritec.face.scanner.monster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.vk.sdk.VKServiceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** Jobs 6 to 9: the result picture saved and shared. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private MainActivity activity;

    @Before
    public void analyse() {
        Phone.setUp();
        activity = Phone.start().get();
        activity.findViewById(R.id.button1_start).performClick();
        Phone.idle(600);
        Phone.show(activity, true);
        activity.findViewById(R.id.photo).performClick();
        Phone.show(activity, true);
        // 7500 ms covers the 5000 ms end step plus the 2500 ms until the result buttons appear.
        Phone.idle(7500);
        // Granted after the analysis so that a single test can deny it again before tapping.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private Bitmap picture() {
        return ReflectionHelpers.getField(activity, "bitmap_sh");
    }

    private Intent tap(int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void saveWritesThePictureIntoPictures() {
        tap(R.id.save);
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        // Exactly one file is expected, so the pictures folder must hold nothing else before the
        // tap.
        assertEquals(1, saved.length);
        Bitmap file = BitmapFactory.decodeFile(saved[0].getPath());
        // JPEG does not keep pixels exact, so only the size is compared with the shared bitmap.
        assertEquals(picture().getWidth(), file.getWidth());
        assertEquals(picture().getHeight(), file.getHeight());
    }

    @Test
    public void shareOpensTheShareSheet() {
        Intent chooser = tap(R.id.share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The stream Uri must point to a file that was actually written.
        assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).exists());
        assertEquals(ReflectionHelpers.getField(activity, "sharerText"), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void instagramGetsThePicture() {
        Intent send = tap(R.id.in);
        assertEquals("com.instagram.android", send.getPackage());
        assertTrue(send.hasExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void vkSignsInFirst() {
        // No VK session exists in the test, so tapping VK starts the SDK's sign-in activity
        // instead of a share dialog.
        assertEquals(VKServiceActivity.class.getName(), tap(R.id.vk).getComponent().getClassName());
    }

    @Test
    public void withoutStorageNothingIsShared() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With storage denied, the tap asks for the permission under request code 109 and starts
        // nothing else.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", tap(R.id.share).getAction());
        assertEquals(109, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(shadowOf(activity).getNextStartedActivity());
        String[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).list();
        // list returns null when the folder was never created, and that also counts as nothing
        // saved.
        assertTrue(saved == null || saved.length == 0);
    }
}
