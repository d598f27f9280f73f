/*
 * Robolectric tests for the MyWallpaper live-wallpaper engine. Each test stores an image under
 * PBGW and particle settings in MY_PREF, then starts an engine on a holder built by
 * StartExample.surfaceHolder over the frame bitmap. Time is advanced on the main looper so the
 * engine draws, and share() samples frame to see what was drawn. The tests also reach into the
 * engine's flakes and touchFlakes lists to check counts, positions and removal. Settings are read
 * when the engine becomes visible, so preferences changed while it is hidden take effect on the
 * next onVisibilityChanged(true).
 */
package com.prisanex.photobg.tupetemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.prisanex.photobg.tupetemplate.helper.ImageHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** The live wallpaper engine. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyWallpaperTest {

    /**
     * The surface size passed to onSurfaceChanged, and the size of frame.
     */
    static final int W = 540, H = 960;
    SharedPreferences prefs;
    /**
     * The bitmap the fake holder draws into; share() reads it back after each idle.
     */
    Bitmap frame = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);

    @Before
    public void setUp() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MY_PREF", 0);
        // The user's composed image, as live preview stores it: bg3 (orange).
        storeImage(BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), R.drawable.bg3));
        // PARTICLE selects the flake bitmap; the centre-pixel check in the first test depends on
        // this value being 2.
        prefs.edit().putInt("PARTICLE", 2).commit();
    }

    void storeImage(Bitmap bitmap) {
        // saveBitmapAppFolder returns the saved path, and storing it under PBGW is what makes the
        // engine draw this image (the orange check below relies on it).
        prefs.edit().putString("PBGW", ImageHelper.saveBitmapAppFolder(bitmap, RuntimeEnvironment.getApplication(), "resultImage.png")).commit();
    }

    MyWallpaper.FlakesEngine startEngine() {
        // onCreateEngine returns the engine as the base type, hence the cast to reach the flakes
        // lists.
        MyWallpaper.FlakesEngine engine = (MyWallpaper.FlakesEngine) Robolectric.setupService(MyWallpaper.class).onCreateEngine();
        SurfaceHolder holder = StartExample.surfaceHolder(frame);
        // The calls follow the system lifecycle order (create, surface created, size known,
        // visible), so drawing starts only once the engine knows W by H.
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, 0, W, H);
        engine.onVisibilityChanged(true);
        return engine;
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** How many of a 10x10 grid of the frame's pixels have the colour. */
    int share(int color) {
        // Samples the centres of a 10x10 grid of cells: x = 27, 81, ... 513 for W = 540 and y =
        // 48, 144, ... 912 for H = 960, so the count runs from 0 to 100.
        int n = 0;
        for (int i = 0; i < 100; i++) {
            if (frame.getPixel(W / 20 + (i % 10) * W / 10, H / 20 + (i / 10) * H / 10) == color) n++;
        }
        return n;
    }

    @Test
    public void drawsTheImageAndDensityFlakesOfTheChosenParticle() {
        MyWallpaper.FlakesEngine engine = startEngine();
        // 100 ms of looper time is enough for at least one frame to be drawn.
        idle(100);
        assertTrue(share(0xFFE67E22) > 80);
        // With no DENSITY stored, 40 flakes are spawned; the later part shows that DENSITY 20
        // gives 20.
        assertEquals(40, engine.flakes.size());
        Flake flake = engine.flakes.get(0);
        assertEquals(0xFFFF6FB5, flake.bitmap.getPixel(flake.bitmap.getWidth() / 2, flake.bitmap.getHeight() / 2));

        // Hidden, it draws no more; shown again, it rereads the settings.
        engine.onVisibilityChanged(false);
        prefs.edit().putInt("DENSITY", 20).commit();
        // Erasing to fully transparent means share(0) == 100 proves nothing was drawn while the
        // engine was hidden.
        frame.eraseColor(0);
        idle(500);
        assertEquals(100, share(0));
        engine.onVisibilityChanged(true);
        // Becoming visible again rereads DENSITY and rebuilds the flakes, with no extra idle
        // needed.
        assertEquals(20, engine.flakes.size());
    }

    @Test
    public void flakesMoveAlongTheirDirectionAndComeBackAfterLeaving() {
        // Direction 1 must move each flake mainly downwards and direction 4 mainly leftwards; the
        // other direction values are not checked here.
        for (int direction : new int[]{1, 4}) {
            prefs.edit().putInt("DIRECTION", direction).commit();
            MyWallpaper.FlakesEngine engine = startEngine();
            // Positions are copied out before the frames run, because the Flake objects are moved
            // in place.
            float[][] before = new float[engine.flakes.size()][];
            for (int i = 0; i < before.length; i++) {
                before[i] = new float[]{engine.flakes.get(i).x, engine.flakes.get(i).y};
            }
            idle(100);
            for (int i = 0; i < before.length; i++) {
                float dx = engine.flakes.get(i).x - before[i][0], dy = engine.flakes.get(i).y - before[i][1];
                if (direction == 1) assertTrue(dy > Math.abs(dx));
                else assertTrue(-dx > Math.abs(dy));
            }
        }
        // Direction 4 (left): one past the left side comes back on the right.
        MyWallpaper.FlakesEngine engine = startEngine();
        Flake flake = engine.flakes.get(0);
        // Moving x 10 px past -width puts the whole flake left of the screen, so the next frame
        // must wrap it to x >= W.
        flake.x = -flake.width - 10;
        idle(50);
        assertTrue(flake.x >= W);
    }

    @Test
    public void aTouchAddsFlakesThatAreDroppedOnceTheyLeave() {
        // Over a transparent image each frame starts from black, so no flake leaves a trail.
        storeImage(Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888));
        MyWallpaper.FlakesEngine engine = startEngine();
        // A DOWN event at (100, 200) adds exactly one touch flake, placed at that point.
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
        assertEquals(1, engine.touchFlakes.size());
        assertEquals(100, engine.touchFlakes.get(0).x, 0);
        assertEquals(200, engine.touchFlakes.get(0).y, 0);
        idle(100);
        assertTrue(share(0xFF000000) > 80);
        assertTrue(engine.touchFlakes.get(0).y > 200);
        // Placing the flake one pixel below the bottom edge makes the next frames remove it from
        // touchFlakes.
        engine.touchFlakes.get(0).y = H + 1;
        idle(50);
        assertTrue(engine.touchFlakes.isEmpty());
    }

    @Test
    public void aPredefinedTypeShowsItsDrawable() {
        // type "2" in the activity preferences makes the engine draw a predefined drawable instead
        // of the PBGW image.
        RuntimeEnvironment.getApplication().getSharedPreferences("activity", 0).edit().putString("type", "2").commit();
        startEngine();
        idle(100);
        assertTrue(share(0xFF7B1E3A) > 80);
    }

    @Test
    public void aTallParticleKeepsItsProportions() {
        // 100x150: each flake is one and a half widths high, when spawned, touched or restarted.
        Bitmap tall = Bitmap.createBitmap(100, 150, Bitmap.Config.ARGB_8888);
        // Factory spawn, spawn at a touch point, and Restart are each checked against the 100:150
        // ratio, with 1 to 2 px tolerance for rounding.
        Flake flake = Flake.createFlake(W, H, tall, 1, 100, 30, 40, 2f);
        assertEquals(flake.width * 1.5f, flake.bitmap.getHeight(), 1);
        flake = Flake.createFlake(tall, 100, 200, 100, 30, 40, 2f);
        assertEquals(flake.width * 1.5f, flake.bitmap.getHeight(), 1);
        flake.Restart(W, H, 1, 100, 30, tall, 40, 2f);
        assertEquals(flake.width * 1.5f, flake.height, 2);
    }
}
