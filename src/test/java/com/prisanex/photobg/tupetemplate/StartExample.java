/*
 * Renders the launcher activity and the live wallpaper off-device with Robolectric's native
 * graphics, then saves each result as a PNG. The activity is drawn straight from its decor view.
 * The wallpaper engine is given a proxy holder whose canvas draws into a bitmap. Both parts
 * advance the paused main looper so that delayed work runs before capture.
 */
package com.prisanex.photobg.tupetemplate;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.time.Duration;

/**
 * Starts the app as the launcher would and the wallpaper as the system would, under Robolectric,
 * and writes what each shows to target/main-screen.png and target/wallpaper.png.
 * Run: mvn -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    /** The host's side of a wallpaper surface: every lockCanvas draws into frame. */
    static SurfaceHolder surfaceHolder(Bitmap frame) {
        // Only lockCanvas gets an answer. Every other holder method returns null, so
        // unlockCanvasAndPost does nothing and the frame keeps whatever was drawn last.
        return (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(), new Class<?>[]{SurfaceHolder.class},
                (proxy, method, args) -> method.getName().equals("lockCanvas") ? new Canvas(frame) : null);
    }

    static void save(Bitmap bitmap, String name) throws IOException {
        // The target directory must already exist (Maven creates it); otherwise the stream
        // constructor throws.
        try (FileOutputStream out = new FileOutputStream(new File("target", name))) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void start() throws IOException {
        MainScreen activity = Robolectric.buildActivity(MainScreen.class).setup().get();
        // Runs past the configured loading time plus 600 ms, so post-load views are in place. For
        // example, 3000 gives 3600 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Integer.parseInt(activity.getString(R.string.loading_time_ms)) + 600));
        View screen = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        save(shot, "main-screen.png");

        // The lifecycle calls below follow the order the system uses: create, surface created,
        // size set, then visible.
        WallpaperService.Engine engine = Robolectric.setupService(MyWallpaper.class).onCreateEngine();
        Bitmap frame = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        SurfaceHolder holder = surfaceHolder(frame);
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, 0, frame.getWidth(), frame.getHeight());
        engine.onVisibilityChanged(true);
        // Lets two seconds of posted drawing run before the frame is saved.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        save(frame, "wallpaper.png");
    }
}
