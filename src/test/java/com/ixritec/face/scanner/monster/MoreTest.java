/*
 * Tests level unlocking, the more-games link and tracker caching on a MainActivity opened per
 * test. @Before prepares only the phone, so a test can seed the "monsters" setting through SFun
 * before the activity starts. watchVideo drives the unlock dialog, level reads the stored level as
 * a string, and buttonPicture reports which mipmap the button was built from. Those two helpers
 * let each test check both the stored state and what the screen shows.
 */
package com.ixritec.face.scanner.monster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 11, 12 and 15: more monsters, more games and analytics. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {
    /**
     * Each test assigns this after starting, because the helpers below read from it.
     */
    private MainActivity activity;

    @Before
    public void phone() {
        Phone.setUp();
    }

    /**
     * Clicks the more-monsters button, confirms the newest dialog with its positive button, then
     * runs the looper's due tasks so the unlock takes effect.
     */
    private void watchVideo() {
        activity.findViewById(R.id.button3_more).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle(0);
    }

    private String level() {
        // Reads "" when no level was ever stored.
        return new SFun(activity).getVar("monsters");
    }

    private int buttonPicture() {
        // Uses the Robolectric shadow to get the resource id the drawable was created from, which
        // tells which button picture is on screen.
        return shadowOf(((ImageView) activity.findViewById(R.id.button3_more)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aWatchedVideoUnlocksTheNextLevel() {
        activity = Phone.start().get();
        watchVideo();
        assertEquals("1", level());
        assertEquals(R.mipmap.button3_2, buttonPicture());
        View popup = activity.findViewById(R.id.popup);
        assertEquals(View.VISIBLE, popup.getVisibility());
        popup.performClick();
        assertEquals(View.INVISIBLE, popup.getVisibility());
    }

    @Test
    public void aSkippedVideoChangesNothing() {
        activity = Phone.start().get();
        watchVideo();
        activity.findViewById(R.id.popup).performClick();
        // The ad callbacks are called directly after the popup is closed; the level must stay at
        // "1" and the popup must not reappear.
        activity.onVideoCompleted("", true);
        activity.onHide();
        assertEquals("1", level());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.popup).getVisibility());
    }

    @Test
    public void atTheLastLevelTheButtonDoesNothing() {
        // Level "3" is stored before the activity opens, so the activity starts at the last level.
        new SFun(RuntimeEnvironment.getApplication()).setVar("monsters", "3");
        activity = Phone.start().get();
        assertEquals(R.mipmap.button3, buttonPicture());
        activity.findViewById(R.id.button3_more).performClick();
        // A null latest dialog means the click opened no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void moreGamesOpensTheStoreElseTheBrowser() {
        activity = Phone.start().get();
        activity.findViewById(R.id.button2_more).performClick();
        // With the default package manager, the first click starts the store intent.
        assertEquals("market", shadowOf(activity).getNextStartedActivity().getData().getScheme());

        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, web);
        // With checkActivities on, starting an intent that no activity resolves throws. The store
        // intent therefore fails, and the only resolvable target left is the registered http
        // browser.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.button2_more).performClick();
        assertEquals("http", shadowOf(activity).getNextStartedActivity().getData().getScheme());
    }

    @Test
    public void analyticsKeepsOneTrackerForEachName() {
        activity = Phone.start().get();
        GoogleAnalyticsApp app = (GoogleAnalyticsApp) activity.getApplication();
        // Asking the application for the app tracker must return the same instance the activity
        // already holds. The global tracker must be a different object.
        assertSame(activity.newTracker, app.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER));
        assertNotSame(activity.newTracker, app.getTracker(GoogleAnalyticsApp.TrackerName.GLOBAL_TRACKER));
    }
}
