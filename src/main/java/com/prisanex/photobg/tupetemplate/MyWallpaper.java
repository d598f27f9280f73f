/*
 * Runs a live wallpaper whose engine repaints every FRAME_MS on the main looper while visible.
 * Becoming visible, or a surface change while visible, reloads settings from MY_PREF and the
 * activity preferences and respawns the background flakes. Each frame moves every flake by the
 * real time elapsed, restarts background flakes that left the screen and drops touch flakes that
 * did, then paints the image and both lists. Flakes spawn only once the surface size is known.
 */
package com.prisanex.photobg.tupetemplate;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The live wallpaper: the chosen image (activity/type "0": the file at PBGW, else drawable
 * predefined<type>) under falling particles, with more particles where the screen is touched.
 */
public class MyWallpaper extends WallpaperService {

    private static final long FRAME_MS = 40;
    // Steps in x and y of Flake's directions 1 to 8: down, up, right, left, down-right, up-left,
    // down-left, up-right.
    private static final int[][] STEPS = {{0, 1}, {0, -1}, {1, 0}, {-1, 0}, {1, 1}, {-1, -1}, {-1, 1}, {1, -1}};
    // Sideways drift in px per second for each unit of a flake's angle.
    private static final float DRIFT = 20f;

    @Override
    public Engine onCreateEngine() {
        return new FlakesEngine();
    }

    class FlakesEngine extends Engine {
        /**
         * draw runs on the main looper, posted through mDrawRunner; removing that runnable from
         * this handler is how each path stops the frame loop.
         */
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private final Runnable mDrawRunner = new Runnable() {
            @Override
            public void run() {
                draw();
            }
        };
        /**
         * Background flakes: mDropDensity of them after a load with a known surface size, reused
         * in place through Restart instead of being replaced.
         */
        final ArrayList<Flake> flakes = new ArrayList<Flake>();
        /**
         * Flakes added by touch; this list grows with each down or move event and shrinks only as
         * flakes leave the screen or settings reload.
         */
        final ArrayList<Flake> touchFlakes = new ArrayList<Flake>();
        private final Matrix mMatrix = new Matrix();
        private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private final float mDensity = getResources().getDisplayMetrics().density;
        private SurfaceHolder mHolder;
        private boolean mVisible = false;
        private int mWidth, mHeight;
        private Bitmap mImage, mParticle;
        private int mDirection, mSpeed, mSize, mDropDensity;
        /**
         * Uptime of the last frame; loadSettings resets it so the first frame after being hidden
         * does not move flakes by the whole hidden time.
         */
        private long mLastFrame;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            setTouchEventsEnabled(true);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            mHolder = holder;
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            mHolder = holder;
            mWidth = width;
            mHeight = height;
            // When hidden, nothing is loaded here; onVisibilityChanged loads and draws once the
            // wallpaper shows again.
            if (mVisible) {
                loadSettings();
                draw();
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            mVisible = visible;
            if (visible) {
                loadSettings();
                draw();
            } else {
                mHandler.removeCallbacks(mDrawRunner);
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            mVisible = false;
            mHolder = null;
            mHandler.removeCallbacks(mDrawRunner);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            mHandler.removeCallbacks(mDrawRunner);
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            int action = event.getActionMasked();
            // With no particle bitmap loaded, touches add nothing; every move event adds one
            // flake, so a drag leaves a trail.
            if (mParticle != null && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)) {
                touchFlakes.add(Flake.createFlake(mParticle, event.getX(), event.getY(), mSpeed, mSize, mDropDensity, mDensity));
            }
            super.onTouchEvent(event);
        }

        /** Rereads the chosen image, particle and movement, and spawns DENSITY new flakes. */
        private void loadSettings() {
            SharedPreferences prefs = getSharedPreferences("MY_PREF", MODE_PRIVATE);
            // The SPEED, SIZE and DENSITY defaults match those ParticleSettings shows; DIRECTION 1
            // is down.
            mDirection = prefs.getInt("DIRECTION", 1);
            mSpeed = prefs.getInt("SPEED", 100);
            mSize = prefs.getInt("SIZE", 30);
            mDropDensity = prefs.getInt("DENSITY", 40);
            // The resource id is looked up by name, e.g. PARTICLE 3 gives drawable particle3; a
            // null bitmap keeps draw from painting.
            mParticle = BitmapFactory.decodeResource(getResources(), drawable("particle" + prefs.getInt("PARTICLE", 1)));
            // The type comes from the activity preferences that PredefinedWallpapers writes; its
            // default "0" selects the user's photo at the PBGW path.
            String type = getSharedPreferences("activity", MODE_PRIVATE).getString("type", "0");
            if (type.equals("0")) {
                mImage = BitmapFactory.decodeFile(prefs.getString("PBGW", ""));
            } else {
                mImage = BitmapFactory.decodeResource(getResources(), drawable("predefined" + type));
            }
            // Both lists are emptied so a changed direction, size or particle applies to every
            // flake at once.
            flakes.clear();
            touchFlakes.clear();
            // Width and height are 0 until onSurfaceChanged; if visibility arrives first no flakes
            // spawn, and the surface change then reloads them.
            if (mWidth > 0 && mHeight > 0) {
                for (int i = 0; i < mDropDensity; i++) {
                    flakes.add(Flake.createFlake(mWidth, mHeight, mParticle, mDirection, mSpeed, mSize, mDropDensity, mDensity));
                }
            }
            mLastFrame = SystemClock.uptimeMillis();
        }

        private int drawable(String name) {
            return getResources().getIdentifier(name, "drawable", getPackageName());
        }

        /** Moves every flake by the time since the last frame, draws a frame and plans the next. */
        void draw() {
            // Clears a pending frame so calls from the lifecycle methods never start a second loop
            // alongside the posted one.
            mHandler.removeCallbacks(mDrawRunner);
            if (mHolder == null || mWidth <= 0 || mParticle == null) {
                return;
            }
            long now = SystemClock.uptimeMillis();
            // Real elapsed time keeps motion independent of frame delays; e.g. flake.speed 100
            // over 40 ms gives a step of 4 px along the direction.
            float seconds = (now - mLastFrame) / 1000f;
            mLastFrame = now;
            for (Flake flake : flakes) {
                move(flake, seconds);
                if (hasLeft(flake)) {
                    flake.Restart(mWidth, mHeight, mDirection, mSpeed, mSize, mParticle, mDropDensity, mDensity);
                }
            }
            for (Iterator<Flake> it = touchFlakes.iterator(); it.hasNext(); ) {
                Flake flake = it.next();
                move(flake, seconds);
                if (hasLeft(flake)) {
                    it.remove();
                }
            }
            Canvas canvas = mHolder.lockCanvas();
            if (canvas != null) {
                try {
                    drawFrame(canvas);
                } finally {
                    mHolder.unlockCanvasAndPost(canvas);
                }
            }
            if (mVisible) {
                mHandler.postDelayed(mDrawRunner, FRAME_MS);
            }
        }

        /** Along the direction by speed, sideways by angle and offset, and turned by rotationSpeed. */
        private void move(Flake flake, float seconds) {
            // mDirection must lie in 1..8 to index STEPS.
            int[] step = STEPS[mDirection - 1];
            float distance = flake.speed * seconds;
            // Drift goes at right angles to the step: moving down (0,1) shifts x by -drift, moving
            // right (1,0) shifts y by +drift.
            float drift = (flake.angle * DRIFT + flake.offset) * seconds;
            flake.x += step[0] * distance - step[1] * drift;
            flake.y += step[1] * distance + step[0] * drift;
            flake.rotation += flake.rotationSpeed * seconds;
        }

        /** Whether the flake has passed the far side of the screen in a way it moves. */
        private boolean hasLeft(Flake flake) {
            int[] step = STEPS[mDirection - 1];
            // Only edges the flake moves toward are tested, and it counts as gone only once wholly
            // past them.
            return (step[0] > 0 && flake.x > mWidth) || (step[0] < 0 && flake.x + flake.width < 0)
                    || (step[1] > 0 && flake.y > mHeight) || (step[1] < 0 && flake.y + flake.height < 0);
        }

        private void drawFrame(Canvas canvas) {
            // Cleared first, so nothing of earlier frames shows where the image is transparent.
            canvas.drawColor(Color.BLACK);
            if (mImage != null) {
                // A null source rect stretches the whole image over the surface, ignoring its
                // aspect ratio.
                canvas.drawBitmap(mImage, null, new Rect(0, 0, mWidth, mHeight), mPaint);
            }
            for (Flake flake : flakes) {
                drawFlake(canvas, flake);
            }
            for (Flake flake : touchFlakes) {
                drawFlake(canvas, flake);
            }
        }

        private void drawFlake(Canvas canvas, Flake flake) {
            // Rotation about the bitmap's own centre comes before the move, so flake.x, flake.y is
            // the top-left of the unrotated bitmap.
            mMatrix.setRotate(flake.rotation, flake.bitmap.getWidth() / 2f, flake.bitmap.getHeight() / 2f);
            mMatrix.postTranslate(flake.x, flake.y);
            canvas.drawBitmap(flake.bitmap, mMatrix, mPaint);
        }
    }
}
