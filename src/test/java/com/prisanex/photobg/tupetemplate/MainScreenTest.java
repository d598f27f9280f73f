/*
 * Robolectric tests for MainScreen: the first-start save of default images, the timed loading
 * overlay, the menu buttons, and hiding the more-apps entry. Time is driven by advancing the main
 * looper's clock with idle(), and AsyncTask work runs inline, so saves finish inside setup().
 * Native graphics mode lets the test decode saved PNGs and read real pixels. WithoutMoreApps swaps
 * in a Resources wrapper to change a single string value without changing the app's resources.
 */
package com.prisanex.photobg.tupetemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;

import com.prisanex.photobg.tupetemplate.promotion.PromoWall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;

/** The start and the main menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {

    @Before
    public void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Moves the paused main looper's clock forward by millis and runs every message that falls due
     * in that span; this is what lets the loading timer expire or stay pending.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void firstStartSavesTheDefaultCompositeOnce() {
        // The qualifiers fix a 360dp-wide screen at xhdpi (2x), which gives the 720 px width
        // asserted below.
        MainScreen activity = Robolectric.buildActivity(MainScreen.class).setup().get();
        SharedPreferences prefs = activity.getSharedPreferences("MY_PREF", 0);
        assertEquals(1, prefs.getInt("FIRST_TIME", 0));
        // Each of the four stored paths must point to an existing file, not merely be set.
        for (String key : new String[]{"image", "imageNF", "PBG", "PBGNF"}) {
            assertTrue(key, new File(prefs.getString(key, "")).isFile());
        }
        // first_image (blue) shows through the mask1 hole in bg1 (green), under the shape1 ring (gold).
        Bitmap pbg = BitmapFactory.decodeFile(prefs.getString("PBG", ""));
        // Worked offsets for w = 720: the second blue check sits 720*55/200 = 198 px below the
        // centre, and the gold check sits 720*26/200 = 93 px (integer division) below the top of a
        // centred w-by-w square, (h - w)/2.
        int w = pbg.getWidth(), h = pbg.getHeight();
        assertEquals(0xFF27AE60, pbg.getPixel(3, 3));
        assertEquals(720, w);
        assertEquals(0xFF2E86DE, pbg.getPixel(w / 2, h / 2));
        assertEquals(0xFF2E86DE, pbg.getPixel(w / 2, h / 2 + w * 55 / 200));
        assertEquals(0xFFF1C40F, pbg.getPixel(w / 2, (h - w) / 2 + w * 26 / 200));

        // After PBG is deleted, a second start must not recreate it, because FIRST_TIME is already
        // 1 from the first start.
        new File(prefs.getString("PBG", "")).delete();
        Robolectric.buildActivity(MainScreen.class).setup();
        assertFalse(new File(prefs.getString("PBG", "")).exists());
    }

    @Test
    public void loadingEndsAfterItsTimeAndWaitsWhilePaused() {
        MainScreen activity = Robolectric.buildActivity(MainScreen.class).setup().get();
        View overlay = activity.findViewById(R.id.loading_holder);
        // 600 ms of slack beyond the configured loading time covers any fade or posting delay
        // before the overlay is set to GONE.
        idle(Integer.parseInt(activity.getString(R.string.loading_time_ms)) + 600);
        assertEquals(View.GONE, overlay.getVisibility());

        ActivityController<MainScreen> paused = Robolectric.buildActivity(MainScreen.class).setup();
        overlay = paused.get().findViewById(R.id.loading_holder);
        // The timer runs for 1 s, then is paused; 20 s of idling while paused must leave the
        // overlay up, so the countdown does not advance during a pause. Within 1 s of resuming, it
        // hides.
        idle(1000);
        paused.pause();
        idle(20000);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        paused.resume();
        idle(1000);
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void menuStartsEachScreenAndBackExits() {
        MainScreen activity = Robolectric.buildActivity(MainScreen.class).setup().get();
        // Parallel arrays: the button at index i must start the screen at index i.
        Class<?>[] screens = {PredefinedWallpapers.class, CustomiseWallpaper.class, PromoWall.class};
        int[] buttons = {R.id.imgPredefined, R.id.imgCustomize, R.id.imgMoreApps};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** A MainScreen whose has_more_apps reads 0. */
    public static class WithoutMoreApps extends MainScreen {
        /**
         * Cached so every getResources call returns the same wrapper rather than building a new
         * one.
         */
        Resources resources;

        @Override
        public Resources getResources() {
            if (resources == null) {
                Resources base = super.getResources();
                // The wrapper reuses the real assets, metrics and configuration, so every lookup
                // except getString(int) for has_more_apps behaves as it does without the override.
                resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        return id == R.string.has_more_apps ? "0" : super.getString(id);
                    }
                };
            }
            return resources;
        }
    }

    @Test
    public void moreAppsIsHiddenWhenTheAppHasNone() {
        MainScreen activity = Robolectric.buildActivity(WithoutMoreApps.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.imgMoreApps).getVisibility());
    }
}
