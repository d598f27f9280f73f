/*
 * Robolectric tests for SetPicture, the screen where a photo is placed under a frame or shape and
 * saved. setUp grants storage, writes a red 300x200 JPEG and stores its path as image and imageNF
 * with BG 2; in these tests BG 2 is the shaped mode and BG 1 the plain one. The tests read the
 * bitmaps shown in the ImageViews, feed synthetic multi-touch events to RDSImageView, return
 * picked and captured photos through the shadow activity, and check what Done saves into MY_PREF.
 * Native graphics mode gives real pixels and real EXIF handling, and AsyncTask work runs inline so
 * saves finish before assertions.
 */
package com.prisanex.photobg.tupetemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.prisanex.photobg.tupetemplate.helper.DialogExit;
import com.prisanex.photobg.tupetemplate.helper.DialogShapes;
import com.prisanex.photobg.tupetemplate.helper.DialogTutorial;
import com.prisanex.photobg.tupetemplate.helper.RDSImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

/** Placing the photo in the chosen shape and saving the result. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SetPictureTest {

    Application app;
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        prefs = app.getSharedPreferences("MY_PREF", 0);
        // An upright photo, so any rotation seen later comes only from the EXIF tag written in a
        // specific test.
        String photo = photo(new File(app.getFilesDir(), "photo.jpg"), 300, 200, ExifInterface.ORIENTATION_NORMAL);
        prefs.edit().putString("image", photo).putString("imageNF", photo).putInt("BG", 2).commit();
    }

    /** A JPEG of the given size in red, with the given EXIF orientation. */
    static String photo(File file, int width, int height, int orientation) throws Exception {
        // The photo is written as a plain JPEG first and the EXIF orientation added after;
        // saveAttributes rewrites the file in place.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 90 JPEG makes the red inexact, which is why the saved result is checked with
            // ranges rather than an exact colour.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return file.getPath();
    }

    static Bitmap shown(Activity activity, int id) {
        // The casts assume the view holds a BitmapDrawable; any other drawable throws
        // ClassCastException.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    static void idle() {
        // Runs every message due on the main looper, such as dialog and redraw work posted by
        // clicks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void shapedModeShowsTheBackgroundHoleAndFrameOverThePhotoWithTheTutorialOnce() {
        SetPicture activity = Robolectric.buildActivity(SetPicture.class).setup().get();
        Bitmap bg = shown(activity, R.id.imgBG), frame = shown(activity, R.id.imgFrame);
        assertEquals(0xFF27AE60, bg.getPixel(2, 2));
        // An alpha of 0 at the centre of the background shows the shape's hole was cut there.
        assertEquals(0, Color.alpha(bg.getPixel(bg.getWidth() / 2, bg.getHeight() / 2)));
        // The ring is checked w*26/200 px below the top, e.g. 52 px for a 400 px-wide frame.
        assertEquals(0xFFF1C40F, frame.getPixel(frame.getWidth() / 2, frame.getWidth() * 26 / 200));
        // In shaped mode the photo is shown at its own 300 px width, not scaled to the screen.
        assertEquals(300, shown(activity, R.id.imgRDS).getWidth());
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogTutorial);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgShapes).getVisibility());

        // Clearing the recorded dialogs means only the second start's dialogs are seen; whatever
        // marked the tutorial as shown is kept, so it must not appear again.
        ShadowDialog.reset();
        Robolectric.buildActivity(SetPicture.class).setup();
        assertFalse(ShadowDialog.getLatestDialog() instanceof DialogTutorial);
    }

    @Test
    public void plainModeCoversTheScreenWithTheNoFramePhoto() {
        prefs.edit().putInt("BG", 1).commit();
        SetPicture activity = Robolectric.buildActivity(SetPicture.class).setup().get();
        Bitmap photo = shown(activity, R.id.imgRDS);
        View screen = activity.getWindow().getDecorView();
        // Scaling rounds down, so a side may come out a pixel short.
        assertTrue(photo.getWidth() >= screen.getWidth() - 1 && photo.getHeight() >= screen.getHeight() - 1);
        assertEquals(View.GONE, activity.findViewById(R.id.imgShapes).getVisibility());
    }

    @Test
    public void galleryAndCameraPhotosAreShownUpright() throws Exception {
        SetPicture activity = Robolectric.buildActivity(SetPicture.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.imgGallery).performClick();
        // The same intent must be handed back to receiveResult so the result is matched to this
        // request.
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File turned = new File(app.getFilesDir(), "turned.jpg");
        // A 200x100 photo tagged ROTATE_90 must be shown as 100x200 once turned upright.
        photo(turned, 200, 100, ExifInterface.ORIENTATION_ROTATE_90);
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(turned)));
        assertEquals(100, shown(activity, R.id.imgRDS).getWidth());
        assertEquals(200, shown(activity, R.id.imgRDS).getHeight());

        // Declaring a camera lets the camera button go ahead and fire the capture intent.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        activity.findViewById(R.id.imgCamera).performClick();
        Intent capture = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // The output is a content URI from a provider whose authority is app_id_string.
        assertEquals(app.getString(R.string.app_id_string), output.getAuthority());
        // No camera runs, so the test writes the captured photo itself to the path the activity
        // reads it from.
        photo(new File(activity.getExternalFilesDir(Environment.getDataDirectory().getAbsolutePath()), "images.jpeg"),
                120, 80, ExifInterface.ORIENTATION_NORMAL);
        // Null result data: the activity must take the photo from that file, as the 120 px width
        // shows.
        shadow.receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(120, shown(activity, R.id.imgRDS).getWidth());
    }

    static MotionEvent touch(int action, float... xy) {
        // xy holds (x, y) pairs, one pair per pointer; pointer ids run from 0 to n - 1.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // The long obtain form is needed to pass several pointers in one event.
        return MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Drags by (10, 20), then spreads two fingers from 100 to 200 px apart; returns the matrix. */
    static float[] gesture(RDSImageView view) {
        // Reset gives a known starting matrix; the plain-mode checks show it starts at translation
        // (100, 100) with scale 1.
        view.Reset(100, 100, 300, 300);
        view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 0));
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, 20));
        // Pointer index 1 is packed into the action bits; the two fingers start 100 px apart (x 10
        // and 110).
        view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 20, 110, 20));
        // The second finger moves to x 210, making the span 200 px, a 200/100 = 2 ratio.
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, 20, 210, 20));
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values;
    }

    @Test
    public void oneFingerMovesThePhotoAndTwoScaleItInShapedModeOnly() {
        float[] shaped = gesture(Robolectric.buildActivity(SetPicture.class).setup().get().findViewById(R.id.imgRDS));
        // Shaped mode applies the 2x pinch.
        assertEquals(2, shaped[Matrix.MSCALE_X], 0.01);

        prefs.edit().putInt("BG", 1).commit();
        float[] plain = gesture(Robolectric.buildActivity(SetPicture.class).setup().get().findViewById(R.id.imgRDS));
        // Plain mode ignores the pinch: the scale stays 1 and only the one-finger drag of (10, 20)
        // moves the photo.
        assertEquals(1, plain[Matrix.MSCALE_X], 0.01);
        assertEquals(100 + 10, plain[Matrix.MTRANS_X], 0.01);
        assertEquals(100 + 20, plain[Matrix.MTRANS_Y], 0.01);
    }

    @Test
    public void aPickedShapeRedrawsAndBackInTheDialogChangesNothing() {
        SetPicture activity = Robolectric.buildActivity(SetPicture.class).setup().get();
        activity.findViewById(R.id.imgShapes).performClick();
        idle();
        Dialog shapes = ShadowDialog.getLatestDialog();
        assertTrue(shapes instanceof DialogShapes);
        Bitmap frame = shown(activity, R.id.imgFrame);
        shapes.onBackPressed();
        // assertSame checks the very same Bitmap object, so backing out of the dialog did not
        // redraw the frame.
        assertSame(frame, shown(activity, R.id.imgFrame));

        activity.findViewById(R.id.imgShapes).performClick();
        idle();
        RecyclerView recycler = shapes.findViewById(R.id.recyclerShapes);
        // Position 1 is shape2, the second entry in the list.
        recycler.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.relativeItemShapes).performClick();
        idle();
        frame = shown(activity, R.id.imgFrame);
        // shape2 is a red square outline.
        assertEquals(0xFFE74C3C, frame.getPixel(frame.getWidth() / 2, frame.getWidth() * 26 / 200));
        // mask2's square hole reaches corners that mask1's round one does not.
        Bitmap bg = shown(activity, R.id.imgBG);
        int w = bg.getWidth();
        // The point sits 15% of w in from the corner of the centred w-by-w square, inside mask2's
        // square hole but outside mask1's circle.
        assertEquals(0, Color.alpha(bg.getPixel(w * 15 / 100, (bg.getHeight() - w) / 2 + w * 15 / 100)));
    }

    @Test
    public void doneSavesTheComposedViewAndCloses() {
        SetPicture activity = Robolectric.buildActivity(SetPicture.class).setup().get();
        activity.findViewById(R.id.imgBack).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertTrue(prefs.getString("PBG", "").endsWith("resultImage.png"));
        Bitmap saved = BitmapFactory.decodeFile(prefs.getString("PBG", ""));
        // The saved width matches the relativeImagesHolder view, so it is the composed view that
        // gets saved.
        assertEquals(activity.findViewById(R.id.relativeImagesHolder).getWidth(), saved.getWidth());
        // The bottom-left corner comes from the green background, not from the photo.
        assertEquals(0xFF27AE60, saved.getPixel(2, saved.getHeight() - 2));
        int photo = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
        assertTrue(Color.red(photo) > 200 && Color.green(photo) < 50);
        assertEquals(1, prefs.getInt("MK", 0));

        prefs.edit().putInt("BG", 1).commit();
        activity = Robolectric.buildActivity(SetPicture.class).setup().get();
        activity.findViewById(R.id.imgBack).performClick();
        idle();
        // Plain mode saves to resultImage1.png under PBGNF rather than PBG.
        assertTrue(prefs.getString("PBGNF", "").endsWith("resultImage1.png"));
        assertTrue(new File(prefs.getString("PBGNF", "")).isFile());
    }

    @Test
    public void backAsksBeforeLeavingAndADeniedPermissionCloses() {
        SetPicture activity = Robolectric.buildActivity(SetPicture.class).setup().get();
        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof DialogExit);
        // No only dismisses the dialog and the activity stays open.
        exit.findViewById(R.id.imgNo).performClick();
        assertFalse(activity.isFinishing());
        assertFalse(exit.isShowing());
        activity.onBackPressed();
        exit.findViewById(R.id.imgOK).performClick();
        assertTrue(activity.isFinishing());

        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(SetPicture.class).setup().get();
        // A denied storage answer closes the screen.
        activity.onRequestPermissionsResult(9999, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
    }
}
