/*
 * Robolectric tests that drive the home flow: the splash screen's delayed hand-off, the
 * length-limit setting shared with the music list, the side menu and double-back exit, the
 * storage-permission gate in front of the cut, list and record buttons, the store links, and the
 * return from the recorder into the editor. Each test sets up its activities on Robolectric's main
 * looper. It then reads what they started from the shadow's queue of started intents, which
 * getNextStartedActivity drains one at a time. Idling the looper for a duration advances
 * Robolectric's clock, so delays can be checked to the millisecond.
 */
package zerg.ring.ringcut.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import zerg.audiocutter.R;
import zerg.ring.ringcut.util.LengthLimitPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Both storage permissions, in the order that the grant arrays in the permission-result calls
     * below line up with.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Test
    public void splashOpensHomeAfterOneSecond() {
        WelcomeActivity splash = Robolectric.setupActivity(WelcomeActivity.class);
        // At 900 ms nothing has started yet. The further 100 ms brings the clock to exactly 1 s,
        // when the splash starts the home screen and finishes itself.
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // A splash torn down before its delay ends must never start the home screen, even after 2
        // s of idling.
        ActivityController<WelcomeActivity> left = Robolectric.buildActivity(WelcomeActivity.class).setup();
        left.pause().stop().destroy();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }

    @Test
    public void limitSwitchAndItsRowStoreTheSetting() {
        FakeMediaStore.install();
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        // One click on the switch turns the limit off, so the limit starts on. The list screen set
        // up afterwards reads the stored value and shows limit1, its icon for limit off. Clicking
        // the whole limitMusic row turns the limit back on.
        home.findViewById(R.id.switchCompat).performClick();
        assertFalse(LengthLimitPrefs.isLimitEnabled(home));
        AllMusicListActivity list = Robolectric.setupActivity(AllMusicListActivity.class);
        assertEquals(R.drawable.limit1, shadowOf(list.binding.limitButton.getDrawable()).getCreatedFromResId());
        home.findViewById(R.id.limitMusic).performClick();
        assertTrue(LengthLimitPrefs.isLimitEnabled(home));
    }

    @Test
    public void menuOpensAndDoubleBackQuits() throws InterruptedException {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        // A second screen is kept open so the final exit can be shown to finish it as well.
        Activity list = Robolectric.setupActivity(MyCutListActivity.class);
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawerLayout);
        home.findViewById(R.id.showMenu).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Robolectric draws no frames: this is the draw that moves the sliding drawer.
        drawer.computeScroll();
        ShadowLooper.idleMainLooper();
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));

        // The first back press shows the againfinsh hint in a snackbar and leaves the screen open.
        home.onBackPressed();
        ShadowLooper.idleMainLooper();
        TextView hint = (TextView) home.findViewById(R.id.snackbar_text);
        assertEquals(home.getString(R.string.againfinsh), hint.getText().toString());
        assertFalse(home.isFinishing());
        // The screen reads the wall clock, which Robolectric leaves running.
        Thread.sleep(2100);
        // More than 2.1 s after the first press, that press no longer counts, so this one starts a
        // new pair. The press right after it exits and also finishes the list screen opened
        // earlier.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing() && list.isFinishing());
    }

    @Test
    public void buttonsOpenTheirScreensOnceStorageIsGranted() {
        // With both permissions granted up front, the cut button opens the music list at once,
        // with no request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        home.findViewById(R.id.cutMusic).performClick();
        assertEquals(AllMusicListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void buttonsWaitForThePermissionResult() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        ShadowActivity shadow = shadowOf(home);
        // Home asks for storage on start with request code 2, and granting that request opens
        // nothing. The buttons ask with code 1.
        assertEquals(2, shadow.getLastRequestedPermission().requestCode);
        // Clearing the queue makes the following null checks see only what the permission result
        // starts.
        shadow.clearNextStartedActivities();
        home.onRequestPermissionsResult(2, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertNull(shadow.getNextStartedActivity());

        home.findViewById(R.id.myCut).performClick();
        assertEquals(1, shadow.getLastRequestedPermission().requestCode);
        shadow.clearNextStartedActivities();
        // A denial, or a grant of only the first of the two permissions, starts nothing. Only both
        // granted opens the screen of the button that asked.
        home.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertNull(shadow.getNextStartedActivity());
        home.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertNull(shadow.getNextStartedActivity());
        home.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(MyCutListActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // The record button also uses code 1, and the same grant now starts the system sound
        // recorder instead of the cut list, so the result follows the last button pressed.
        home.findViewById(R.id.record).performClick();
        shadow.clearNextStartedActivities();
        home.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(android.provider.MediaStore.Audio.Media.RECORD_SOUND_ACTION, shadow.getNextStartedActivity().getAction());
    }

    @Test
    public void shareRateAndOtherAppsLeadToTheStore() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        // Share sends plain text ending in the store details path. Rate opens that page through a
        // market URI, and the other-apps item searches the publisher.
        home.findViewById(R.id.share).performClick();
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=zerg.audiocutter"));
        home.findViewById(R.id.giveMeGood).performClick();
        assertEquals("market://details?id=zerg.audiocutter", shadowOf(home).getNextStartedActivity().getDataString());
        home.findViewById(R.id.otherApp).performClick();
        assertEquals("market://search?q=pub:zerg", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void aRecordingOpensTheEditor() throws Exception {
        FakeMediaStore.install();
        File recording = FakeMediaStore.audio(new File(Environment.getExternalStorageDirectory(), "Sounds"), "rec.amr", 3000);
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        // The recorder may return either a file URI or a media-store content URI. Both must lead
        // to the recording's path, which is handed to the editor as its data.
        Uri[] results = {Uri.fromFile(recording), Uri.parse("content://media/external/audio/media/1")};
        for (Uri result : results) {
            home.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(result));
            Intent edit = shadowOf(home).getNextStartedActivity();
            assertEquals(RindEdActivity.class.getName(), edit.getComponent().getClassName());
            assertEquals(recording.getPath(), edit.getDataString());
        }
    }
}
