/*
 * Runs the customisation menu: five buttons each open a screen for one setting, and the
 * live-preview button builds a wallpaper image on a worker thread, then opens the system live
 * wallpaper screen. Choices are read from the "MY_PREF" shared preferences. The background task
 * saves the built image's path under "PBGW" and stores the background index it was built for under
 * "BG1". A later preview with the same index can then use the stored "PBG" path without building
 * anything. The picture screen needs read access to external storage, which is requested when that
 * button is clicked and checked again in the permission callback.
 */
package com.prisanex.photobg.tupetemplate;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisanex.photobg.tupetemplate.helper.ImageHelper;
import com.wamslib.WAMS;
import com.wamslib.WAMSActivity;
import com.wamslib.manager.ProviderManager;

public class CustomiseWallpaper extends WAMSActivity implements View.OnClickListener {
    TextView txtHeader;
    Button btnBG, btnSetPicture, btnParticle, btnSettings, btnMovement, btnLivePreview;
    Typeface tf;

    /**
     * Set in onCreate and changed again only when a grant arrives in onRequestPermissionsResult.
     */
    private boolean havePermissions = false;
    /**
     * onRequestPermissionsResult checks this code to know the result is for this storage request.
     */
    private final int PERMISSION_REQUEST = 1234;

    ImageView imgCustomiseBack;

    ProgressDialog progressDialog;

    RelativeLayout BannerHolder;

    /**
     * Side length of the square mask and shape images drawn in the middle of the preview.
     */
    int SCALE_SIZE = 0;

    /**
     * Size of the built preview bitmap and of the stretched background.
     */
    private int SCREEN_HEIGHT, SCREEN_WIDTH;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customise_wallpaper);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        this.SCREEN_HEIGHT = displaymetrics.heightPixels;
        this.SCREEN_WIDTH = displaymetrics.widthPixels;

        // The shorter screen edge is used so the square fits in either orientation, e.g. 1080x1920
        // gives 1080.
        if (SCREEN_WIDTH > SCREEN_HEIGHT)
            SCALE_SIZE = SCREEN_HEIGHT;
        else SCALE_SIZE = SCREEN_WIDTH;

        // Before Android M, storage access is granted at install time, so the flag starts true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            havePermissions = ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        } else havePermissions = true;

        BannerHolder = findViewById(R.id.BannerHolder);

        // The dialog cannot be cancelled; it is shown while the preview task runs and dismissed in
        // onPostExecute, or in onDestroy if the activity goes first.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);

        // The font asset path comes from a string resource, and the same typeface is used for the
        // header and every button.
        tf = Typeface.createFromAsset(getAssets(), getString(R.string.font));

        txtHeader = findViewById(R.id.txtHeader);
        txtHeader.setTypeface(tf);

        btnBG = findViewById(R.id.btnSetBackground);
        btnBG.setOnClickListener(this);
        btnBG.setTypeface(tf);

        btnSetPicture = findViewById(R.id.btnSetPicture);
        btnSetPicture.setOnClickListener(this);
        btnSetPicture.setTypeface(tf);

        btnParticle = findViewById(R.id.btnChooseParticles);
        btnParticle.setOnClickListener(this);
        btnParticle.setTypeface(tf);

        btnSettings = findViewById(R.id.btnSettings);
        btnSettings.setOnClickListener(this);
        btnSettings.setTypeface(tf);

        btnMovement = findViewById(R.id.btnMovement);
        btnMovement.setOnClickListener(this);
        btnMovement.setTypeface(tf);

        btnLivePreview = findViewById(R.id.btnLivePreview);
        btnLivePreview.setOnClickListener(this);
        btnLivePreview.setTypeface(tf);

        imgCustomiseBack = findViewById(R.id.imgBackCustomise);
        imgCustomiseBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBackCustomise:
                onBackPressed();
                break;
            case R.id.btnSetBackground:
                Intent in = new Intent(this, ChooseBackground.class);
                startActivity(in);
                break;
            case R.id.btnSetPicture:
                // Without the permission the click only starts a request;
                // onRequestPermissionsResult opens the picture screen once access is granted.
                if (havePermissions) {
                    in = new Intent(this, SetPicture.class);
                    startActivity(in);
                } else requestPermission();
                break;
            case R.id.btnChooseParticles:
                in = new Intent(this, ChooseParticles.class);
                startActivity(in);
                break;
            case R.id.btnSettings:
                in = new Intent(this, ParticleSettings.class);
                startActivity(in);
                break;
            case R.id.btnMovement:
                in = new Intent(this, ParticleMovement.class);
                startActivity(in);
                break;
            case R.id.btnLivePreview:
                // Both indices default to 1 and reach the task as params[0] and params[1].
                int bgPos = getSharedPreferences("MY_PREF", MODE_PRIVATE).getInt("BG", 1);
                int maskPos = getSharedPreferences("MY_PREF", MODE_PRIVATE).getInt("MK", 1);

                AsyncHelper asyncHelper = new AsyncHelper();
                asyncHelper.execute(bgPos, maskPos);
                break;
        }
    }

    /**
     * doInBackground builds the image path on a worker thread; onPreExecute and onPostExecute run
     * on the main thread around it, showing and then dismissing the progress dialog.
     */
    private class AsyncHelper extends AsyncTask<Integer, Void, String> {

        @Override
        protected String doInBackground(Integer... params) {
            String imageURI = null;

            // A background index of 1 takes the path stored under "PBGNF" as it is, with no
            // drawing.
            if (getSharedPreferences("MY_PREF", MODE_PRIVATE).getInt("BG", 1) == 1)
                imageURI = getSharedPreferences("MY_PREF", MODE_PRIVATE).getString("PBGNF", "A");
            else if (getSharedPreferences("MY_PREF", MODE_PRIVATE).getInt("BG", 1) ==
                    getSharedPreferences("MY_PREF", MODE_PRIVATE).getInt("BG1", 1)) {

                imageURI = getSharedPreferences("MY_PREF", MODE_PRIVATE).getString("PBG", "A");
            } else {
                // Otherwise three layers are drawn onto a screen-sized ARGB canvas in this order:
                // the "PBG" picture, the background with the mask cut out, then the shape in the
                // centre.
                Bitmap resultImage = Bitmap.createBitmap(SCREEN_WIDTH, SCREEN_HEIGHT, Bitmap.Config.ARGB_8888);

                // The drawable name is "shape" plus the "MK" preference, e.g. MK 3 gives shape3;
                // the value is read from preferences again here, not taken from params[1].
                Bitmap shape = BitmapFactory.decodeResource(getResources(),
                        getResources().getIdentifier
                                ("shape" + getSharedPreferences
                                        ("MY_PREF", MODE_PRIVATE).getInt("MK", 1), "drawable", getPackageName()));

                // The shape is stretched to a SCALE_SIZE square, whatever its aspect ratio.
                shape = Bitmap.createScaledBitmap(shape, SCALE_SIZE, SCALE_SIZE, false);

                Canvas canvas = new Canvas(resultImage);

                Bitmap picture = BitmapFactory.decodeFile(
                        getSharedPreferences("MY_PREF", MODE_PRIVATE)
                                .getString("PBG", "A"));

                // An identity matrix draws the picture unscaled at the top-left corner, so only
                // its top-left screen-sized area can show.
                canvas.drawBitmap(picture, new Matrix(), null);

                // Background index first, mask index second, matching execute(bgPos, maskPos).
                Bitmap bitmap = cutBitmap(params[0], params[1]);
                canvas.drawBitmap(bitmap, new Matrix(), null);

                // Centring uses integer division, e.g. a 1080x1920 canvas and a 1080 shape give
                // (0, 420).
                canvas.drawBitmap(
                        shape,
                        (canvas.getWidth() - shape.getWidth()) / 2,
                        (canvas.getHeight() - shape.getHeight()) / 2,
                        null);

                // The saved path becomes the argument of onPostExecute.
                imageURI = ImageHelper.saveBitmapAppFolder(resultImage, CustomiseWallpaper.this, "resultImage.png");
            }
            return imageURI;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String pathImage) {
            super.onPostExecute(pathImage);

            // A null path leaves "BG1" and "PBGW" as they were, but the wallpaper screen below is
            // still opened.
            if (pathImage != null) {
                // Storing the current "BG" as "BG1" lets the next preview with the same background
                // skip the drawing.
                getSharedPreferences("MY_PREF", MODE_PRIVATE).edit()
                        .putInt("BG1", getSharedPreferences("MY_PREF", MODE_PRIVATE).getInt("BG", 0))
                        .apply();


                getSharedPreferences("MY_PREF", MODE_PRIVATE).edit()
                        .putString("PBGW", pathImage).apply();
            }

            // From Jelly Bean on, the intent names MyWallpaper so the system opens its preview
            // directly; older versions get the general live wallpaper chooser. Both branches first
            // write "type" = "0" to the "activity" preferences.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                intent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT", new ComponentName(CustomiseWallpaper.this, MyWallpaper.class));
                getSharedPreferences("activity", MODE_PRIVATE).edit().putString("type", "0").apply();
                startActivity(intent);
            } else {
                Intent intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                getSharedPreferences("activity", MODE_PRIVATE).edit().putString("type", "0").apply();
                startActivity(intent);
            }

            progressDialog.dismiss();
        }
    }

    /**
     * Returns a screen-sized bitmap of the background drawable with a hole in the shape of the
     * centred mask. Drawable names use BG - 1 and MK, e.g. BG 2 and MK 3 give bg1 and mask3.
     */
    private Bitmap cutBitmap(int BG, int MK) {

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                getResources().getIdentifier("bg" + (BG - 1), "drawable", getPackageName()));

        // The background is stretched to exactly the screen size, without keeping its aspect
        // ratio.
        bitmap = Bitmap.createScaledBitmap(bitmap, this.SCREEN_WIDTH, this.SCREEN_HEIGHT, false);

        Bitmap mask = BitmapFactory.decodeResource(getResources(),
                getResources().getIdentifier
                        ("mask" + MK, "drawable", getPackageName()));

        mask = Bitmap.createScaledBitmap(mask, SCALE_SIZE, SCALE_SIZE, false);

        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(result);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // With SRC_OUT the mask, drawn first on the empty canvas, appears in full. The background
        // drawn next is kept only where the mask is transparent and cleared where it is opaque.
        // Swapping the two draws would change which image is cut.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        paint.setAntiAlias(true);
        paint.setDither(true);
        canvas.drawBitmap(mask, (canvas.getWidth() - mask.getWidth()) / 2
                , (canvas.getHeight() - mask.getHeight()) / 2, paint);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        // Only result is used after drawing; it is returned and belongs to the caller.
        mask.recycle();
        bitmap.recycle();

        return result;
    }

    @Override
    public void onBackPressed() {
        // If showInterstitial returns false, the activity finishes here; otherwise
        // onInterstitialClose finishes it when the "Back" placement closes.
        if (!WAMS.getInstance().showInterstitial(CustomiseWallpaper.this, getString(R.string.Back),
                CustomiseWallpaper.this)) {
            System.gc();
            Runtime.getRuntime().gc();
            finish();
        }
    }

    @Override
    public void onWAMSBannerReady(String placementID) {
        // A non-null banner replaces whatever the holder showed before; a null view leaves the
        // holder unchanged.
        View view = WAMS.getInstance().addBanner(CustomiseWallpaper.this, getString(R.string.Banner));
        if (view != null) {
            BannerHolder.removeAllViews();
            BannerHolder.addView(view);
        }
    }

    @Override
    public void onInterstitialClose(String placementID) {
        // Only the placement named by the Back string finishes the activity, matched without
        // regard to case.
        if (placementID.equalsIgnoreCase(getString(R.string.Back))) {
            System.gc();
            Runtime.getRuntime().gc();
            finish();
        }
    }

    /**
     * The app-start callbacks below are empty and do nothing on this screen.
     */
    @Override
    public void onAppStartLoaded(int index, ProviderManager provider) {

    }

    @Override
    public void onAppStartReady(boolean state) {

    }

    @Override
    public void onAppStartAllFailed() {

    }

    private void requestPermission() {
        // When a rationale should be shown, a dialog with only an OK button comes first and that
        // button sends the request; otherwise the request is sent at once.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            adb.setTitle(getString(R.string.permission));
            adb.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(CustomiseWallpaper.this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            PERMISSION_REQUEST);
                }
            });
            AlertDialog dialogA = adb.create();
            dialogA.show();


        } else {
            ActivityCompat.requestPermissions(CustomiseWallpaper.this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    PERMISSION_REQUEST);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result is an interrupted request, as when the prompt is asked for again while
        // it is open; it changes nothing.
        if (grantResults.length == 0) return;

        // A grant opens the picture screen straight away, so the user does not have to click
        // again.
        if (requestCode == PERMISSION_REQUEST && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            havePermissions = true;
            Intent in = new Intent(CustomiseWallpaper.this, SetPicture.class);
            startActivity(in);
        } else {
            // After a denial, a false rationale check (as after the user chose not to be asked
            // again) shows a dialog offering the app's settings page; otherwise nothing happens.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(CustomiseWallpaper.this, permissions[0])) {
                AlertDialog.Builder adb = new AlertDialog.Builder(this);
                adb.setTitle(getString(R.string.permission));
                adb.setNegativeButton(getString(R.string.settings), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens this app's details page in system settings, where the permission
                        // can be granted by hand; the flags keep that page out of history and the
                        // recent-apps list.
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        startActivity(intent);
                    }
                });
                // The positive button here is labelled cancel and only closes the dialog.
                adb.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog dialogA = adb.create();
                dialogA.show();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here stops the dialog from outliving the activity if it is destroyed while
        // the task is still running.
        if (progressDialog != null)
            progressDialog.dismiss();
    }
}
