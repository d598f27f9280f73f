/*
 * Robolectric tests for the CustomiseWallpaper hub: each button click is checked against the next
 * activity it starts, and storage-permission answers are fed straight into
 * onRequestPermissionsResult. Live preview is checked for the system chooser intent it fires and
 * for what it writes to the MY_PREF preferences. Preferences persist across the activities built
 * within one test, so a test seeds keys in prefs before calling open() and reads the results
 * afterwards. The shared setUp makes AsyncTask work run inline, so anything the hub saves in the
 * background is finished before the next assertion.
 */
package com.prisanex.photobg.tupetemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The customise hub and its live preview. */
@RunWith(RobolectricTestRunner.class)
public class CustomiseWallpaperTest {

    SharedPreferences prefs;

    @Before
    public void setUp() {
        // Running AsyncTask bodies on the calling thread lets a click's background save complete
        // inside performClick, so keys such as PBGW can be read on the very next line.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The same preferences file the activity reads, so values committed here are what the hub
        // sees when it opens.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MY_PREF", 0);
    }

    /**
     * setup() drives create, start and resume, so views exist and click listeners are attached;
     * each call gives a fresh hub over the same preferences.
     */
    CustomiseWallpaper open() {
        return Robolectric.buildActivity(CustomiseWallpaper.class).setup().get();
    }

    /**
     * Each call pops one intent from the shadow's queue, so consecutive calls check one click
     * each; a click that started nothing yields null and the test fails with a
     * NullPointerException.
     */
    String clickAndGetStarted(CustomiseWallpaper hub, int button) {
        hub.findViewById(button).performClick();
        return shadowOf(hub).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void hubOpensEachScreenAndBackCloses() {
        // With storage already granted, the Set Picture button starts SetPicture directly instead
        // of first requesting the permission, as the next test shows.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        CustomiseWallpaper hub = open();
        assertEquals(ChooseBackground.class.getName(), clickAndGetStarted(hub, R.id.btnSetBackground));
        assertEquals(SetPicture.class.getName(), clickAndGetStarted(hub, R.id.btnSetPicture));
        assertEquals(ChooseParticles.class.getName(), clickAndGetStarted(hub, R.id.btnChooseParticles));
        assertEquals(ParticleSettings.class.getName(), clickAndGetStarted(hub, R.id.btnSettings));
        assertEquals(ParticleMovement.class.getName(), clickAndGetStarted(hub, R.id.btnMovement));
        hub.findViewById(R.id.imgBackCustomise).performClick();
        assertTrue(hub.isFinishing());
    }

    @Test
    public void setPictureAsksForStorageFirst() {
        CustomiseWallpaper hub = open();
        hub.findViewById(R.id.btnSetPicture).performClick();
        // Without the grant, the click records a permission request rather than starting an
        // activity.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(hub).getLastRequestedPermission().requestedPermissions[0]);
        String[] permission = {Manifest.permission.READ_EXTERNAL_STORAGE};

        // A granted answer for that permission starts SetPicture.
        hub.onRequestPermissionsResult(1234, permission, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(SetPicture.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());

        hub = open();
        // Emptying the queue first means the null below can come only from the empty answer.
        shadowOf(hub).clearNextStartedActivities();
        // An interrupted request, answered with empty arrays, changes nothing.
        hub.onRequestPermissionsResult(1234, new String[0], new int[0]);
        assertNull(shadowOf(hub).getNextStartedActivity());
        assertNull(ShadowAlertDialog.getLatestDialog());

        // A denial with no rationale due offers the app's settings page.
        hub.onRequestPermissionsResult(1234, permission, new int[]{PackageManager.PERMISSION_DENIED});
        // The cast assumes the denial showed a dialog; if it showed none, getLatestDialog returns
        // null and the click fails.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the work posted by the button click so the settings intent is in the queue before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(hub).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data is the package: scheme followed by this app's own package name, which opens its
        // details page.
        assertEquals("package:" + hub.getPackageName(), settings.getDataString());
    }

    /**
     * Opens a fresh hub, presses live preview and checks that the system live-wallpaper chooser is
     * asked to show MyWallpaper and that type in the activity preferences is reset to "0"; the
     * tests below then read what was stored.
     */
    Intent livePreview() {
        CustomiseWallpaper hub = open();
        hub.findViewById(R.id.btnLivePreview).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(hub).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        assertEquals(new ComponentName(hub, MyWallpaper.class),
                intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        assertEquals("0", hub.getSharedPreferences("activity", 0).getString("type", ""));
        return intent;
    }

    @Test
    public void livePreviewStoresTheImageForTheChosenBackground() {
        // Case BG 1: the assertions show PBGW takes the PBGNF path (/plain.png) and BG1 records 1.
        prefs.edit().putInt("BG", 1).putString("PBGNF", "/plain.png").putString("PBG", "/shaped.png").commit();
        livePreview();
        assertEquals("/plain.png", prefs.getString("PBGW", ""));
        assertEquals(1, prefs.getInt("BG1", 0));

        // The background the shaped image was built for: used as it is.
        prefs.edit().putInt("BG", 3).putInt("BG1", 3).commit();
        livePreview();
        assertEquals("/shaped.png", prefs.getString("PBGW", ""));

        // Another background: composed anew from PBG.
        Robolectric.buildActivity(MainScreen.class).setup();
        prefs.edit().putInt("BG", 2).putString("PBG", prefs.getString("image", "")).commit();
        livePreview();
        String composed = prefs.getString("PBGW", "");
        assertTrue(composed.endsWith("resultImage.png"));
        // The path alone is not enough: the composed file must actually exist on disk.
        assertTrue(new File(composed).isFile());
        assertEquals(2, prefs.getInt("BG1", 0));
    }
}
