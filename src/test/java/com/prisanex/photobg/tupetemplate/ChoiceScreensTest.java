/*
 * Robolectric tests that open each choice screen, tap a thumbnail, button, bar or radio button,
 * and check the value saved in MY_PREF or the activity preferences, plus the finishing or preview
 * intent that follows.
 */
package com.prisanex.photobg.tupetemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The screens that store one choice each. */
@RunWith(RobolectricTestRunner.class)
public class ChoiceScreensTest {

    SharedPreferences prefs;

    @Before
    public void setUp() {
        // Mode 0 is MODE_PRIVATE, the same preferences file the screens write; Robolectric starts
        // each test with a fresh application, so it begins empty.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MY_PREF", 0);
    }

    /** Opens the screen, taps thumbnail position and returns the screen. */
    <T extends Activity> T tapThumbnail(Class<T> screen, int position) {
        // setup runs create, start and resume, so the grid is laid out and the tapped holder
        // exists; a position off screen would give null.
        T activity = Robolectric.buildActivity(screen).setup().get();
        RecyclerView recycler = activity.findViewById(R.id.recyclerThumbnails);
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
        return activity;
    }

    @Test
    public void backgroundAndParticleThumbnailsStoreTheirNumber() {
        RecyclerView backgrounds = Robolectric.buildActivity(ChooseBackground.class).setup().get().findViewById(R.id.recyclerThumbnails);
        // Backgrounds start at bg0, so the grid has backgrounds_num + 1 items.
        assertEquals(Integer.parseInt(RuntimeEnvironment.getApplication().getString(R.string.backgrounds_num)) + 1,
                backgrounds.getAdapter().getItemCount());
        // Opening the screen stores nothing, so the default 1 comes back.
        assertEquals(1, prefs.getInt("BG", 1));
        assertTrue(tapThumbnail(ChooseBackground.class, 2).isFinishing());
        // Position 2 is bg2, stored as 3; position 0 next gives 1.
        assertEquals(3, prefs.getInt("BG", 0));
        tapThumbnail(ChooseBackground.class, 0);
        assertEquals(1, prefs.getInt("BG", 0));

        assertTrue(tapThumbnail(ChooseParticles.class, 1).isFinishing());
        // Particles start at particle1, so position 1 is particle2, stored as 2.
        assertEquals(2, prefs.getInt("PARTICLE", 0));
        tapThumbnail(ChooseParticles.class, 2);
        assertEquals(3, prefs.getInt("PARTICLE", 0));
    }

    @Test
    public void predefinedThumbnailSetsTheTypeAndOpensThePreview() {
        Activity activity = tapThumbnail(PredefinedWallpapers.class, 1);
        // The type is stored as a string, position 1 giving "2".
        assertEquals("2", activity.getSharedPreferences("activity", 0).getString("type", ""));
        // The wallpaper preview is opened with this app's MyWallpaper as the component.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        assertEquals(new ComponentName(activity, MyWallpaper.class),
                intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }

    @Test
    public void particleSettingsShowAndStoreSpeedSizeAndDensity() {
        ParticleSettings settings = Robolectric.buildActivity(ParticleSettings.class).setup().get();
        // Opening the settings writes nothing, since the listeners are set after the stored values
        // are shown.
        assertTrue(prefs.getAll().isEmpty());
        SeekBar speed = settings.findViewById(R.id.seekSpeed), size = settings.findViewById(R.id.seekSize);
        RadioGroup density = settings.findViewById(R.id.radioDensity);
        assertEquals(100, speed.getProgress());
        speed.setProgress(250);
        // Size progress 5 plus MIN_SIZE 10 stores 15, which shows as progress 5 on reopening.
        size.setProgress(5);
        density.findViewWithTag("60").performClick();
        assertEquals(250, prefs.getInt("SPEED", 0));
        assertEquals(15, prefs.getInt("SIZE", 0));
        assertEquals(60, prefs.getInt("DENSITY", 0));
        density.findViewWithTag("20").performClick();
        assertEquals(20, prefs.getInt("DENSITY", 0));

        // Opened again, the screen shows what is stored.
        ActivityController<ParticleSettings> again = Robolectric.buildActivity(ParticleSettings.class).setup();
        assertEquals(250, ((SeekBar) again.get().findViewById(R.id.seekSpeed)).getProgress());
        assertEquals(5, ((SeekBar) again.get().findViewById(R.id.seekSize)).getProgress());
        RadioGroup group = again.get().findViewById(R.id.radioDensity);
        assertEquals(group.findViewWithTag("20").getId(), group.getCheckedRadioButtonId());
        again.get().onBackPressed();
        assertTrue(again.get().isFinishing());
    }

    @Test
    public void movementButtonsStoreTheirDirection() {
        // Direction 1 (down) and 7 (down-left) check the first button and a later one.
        for (int direction : new int[]{1, 7}) {
            ParticleMovement movement = Robolectric.buildActivity(ParticleMovement.class).setup().get();
            ViewGroup buttons = movement.findViewById(R.id.linearDirections);
            assertEquals(8, buttons.getChildCount());
            // Child direction - 1 must be the button tagged with that direction.
            buttons.getChildAt(direction - 1).performClick();
            assertEquals(direction, prefs.getInt("DIRECTION", 0));
            assertTrue(movement.isFinishing());
        }
    }
}
