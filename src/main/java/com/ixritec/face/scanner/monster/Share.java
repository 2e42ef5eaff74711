/*
 * Sends a finished picture to one of four targets. shareButtons sends the "vk" target down the VK
 * path, which uses the bitmap directly and never touches storage. Every other target first passes
 * through save, which writes a JPEG that the ACTION_SEND intent then points at. When VK needs a
 * sign-in, the post is parked in vkBitmap and vkText, and it finishes only if the host activity
 * passes its activity results to activityResultVK. The constructor initialises the VK SDK, so a
 * Share must exist before any VK call, and resumeVK keeps the session alive across resumes.
 */
package com.ixritec.face.scanner.monster;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKScope;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.photo.VKImageParameters;
import com.vk.sdk.api.photo.VKUploadImage;
import com.vk.sdk.dialogs.VKShareDialogBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Hands the result picture on: "save" writes it into the public pictures folder, "share" opens the
 * system share sheet, "in" sends it to Instagram's app and "vk" posts it through the VK SDK, which
 * signs in first when needed.
 */
public class Share {
    private static final String TAG = Share.class.getSimpleName();
    /**
     * The package name both aims the send intent at one app and builds the two store links used
     * when that app is missing.
     */
    private static final String INSTAGRAM = "com.instagram.android";
    private Activity activity;
    // The VK post that waits for the sign-in to finish.
    private Bitmap vkBitmap;
    /**
     * It travels with vkBitmap, but only vkBitmap is checked to decide whether a post is waiting.
     */
    private String vkText;

    public Share(Activity activity) {
        this.activity = activity;
        // The VK app id comes from an integer resource, and every VKSdk call in this class relies
        // on this setup.
        VKSdk.customInitialize(activity, activity.getResources().getInteger(R.integer.com_vk_sdk_AppId), null);
    }

    /**
     * For "save", the file is written and neither intent branch below matches, so no activity
     * starts; any other unrecognised target behaves the same way. A failed save ends the call
     * silently.
     */
    public void shareButtons(Bitmap bitmap, String target, String text) {
        if (target.equals("vk")) {
            shareVK(bitmap, text);
            return;
        }
        // The picture is written first because EXTRA_STREAM must carry a file Uri.
        File file = save(bitmap);
        if (file == null)
            return;
        Intent send = new Intent(Intent.ACTION_SEND);
        // The type matches the JPEG format that save writes.
        send.setType("image/jpeg");
        send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        send.putExtra(Intent.EXTRA_TEXT, text);
        if (target.equals("share")) {
            activity.startActivity(Intent.createChooser(send, null));
        } else if (target.equals("in")) {
            send.setPackage(INSTAGRAM);
            // Without Instagram the store page opens instead, in the browser when no store app is there.
            try {
                activity.startActivity(send);
            } catch (ActivityNotFoundException noInstagram) {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + INSTAGRAM)));
                } catch (ActivityNotFoundException noStore) {
                    // A plain http link is the last fallback; if nothing handles it either, this
                    // call throws.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + INSTAGRAM)));
                }
            }
        }
    }

    /**
     * Returns the written file, or null after logging when writing fails. The name carries the
     * current milliseconds, so only saves made in the same millisecond could share a name.
     */
    private File save(Bitmap bitmap) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Creates the pictures folder when it is absent; the result is not checked, because an
        // existing folder also returns false.
        dir.mkdirs();
        File file = new File(dir, "monster_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            Log.e(TAG, "Could not save " + file, e);
            return null;
        }
        // Registers the new file with the media scanner so gallery apps list it; both callback
        // arguments are null, so nothing reports back.
        MediaScannerConnection.scanFile(activity, new String[]{file.getPath()}, null, null);
        return file;
    }

    /**
     * When signed in, it opens the VK share dialog with the text and the bitmap attached as a JPEG
     * at quality 0.9. Otherwise it parks the post and starts a sign-in that asks for wall and
     * photo rights.
     */
    private void shareVK(Bitmap bitmap, String text) {
        if (VKSdk.isLoggedIn()) {
            new VKShareDialogBuilder()
                    .setText(text)
                    .setAttachmentImages(new VKUploadImage[]{new VKUploadImage(bitmap, VKImageParameters.jpgImage(0.9f))})
                    .show(activity.getFragmentManager(), "VK_SHARE_DIALOG");
        } else {
            vkBitmap = bitmap;
            vkText = text;
            VKSdk.login(activity, VKScope.WALL, VKScope.PHOTOS);
        }
    }

    /**
     * Must be called from the host activity's onActivityResult; VKSdk.onActivityResult decides
     * whether the result belongs to a VK sign-in.
     */
    public void activityResultVK(int requestCode, int resultCode, Intent data) {
        VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(VKAccessToken token) {
                // After a successful sign-in, the parked post is shared once. Because the user is
                // now signed in, shareVK goes straight to the dialog.
                if (vkBitmap != null)
                    shareVK(vkBitmap, vkText);
                // Clearing it keeps a later sign-in from posting the old picture again.
                vkBitmap = null;
            }

            @Override
            public void onError(VKError error) {
                // A failed sign-in is only logged, and the parked post stays in place.
                Log.d(TAG, "VK sign-in failed: " + error);
            }
        });
    }

    public void resumeVK() {
        // Restores the stored VK session; the host calls this on resume.
        VKSdk.wakeUpSession(activity);
    }

    // The VK SDK has no call for pausing or for destroying an activity: nothing to hand on.
    public void pauseVK() {
    }

    public void destroyVK() {
    }
}
