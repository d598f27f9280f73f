/*
 * Lets the user place a camera or gallery photo on a screen built from the "MY_PREF" preferences,
 * then captures the composed layout to a PNG and writes the paths back to those preferences. Init
 * runs only once read-storage permission is held. If BG is not 1, it builds on a worker thread
 * (AsyncHelper via cutBitmap) a background with a mask-shaped hole and lays a matching shape frame
 * over it. Otherwise it shows the stored "imageNF" photo, scaled by CheckDimensions. Saving sets
 * okPressed, which switches onBackPressed from showing the exit dialog to finishing, possibly
 * after an interstitial. bgPos also decides which preference keys and file names are used.
 */
package com.prisanex.photobg.tupetemplate;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisanex.photobg.tupetemplate.helper.DialogExit;
import com.prisanex.photobg.tupetemplate.helper.DialogShapes;
import com.prisanex.photobg.tupetemplate.helper.DialogTutorial;
import com.prisanex.photobg.tupetemplate.helper.ImageHelper;
import com.prisanex.photobg.tupetemplate.helper.RDSImageView;
import com.prisanex.photobg.tupetemplate.interfaces.DialogClickListener;
import com.wamslib.WAMS;
import com.wamslib.WAMSActivity;
import com.wamslib.manager.ProviderManager;

import java.io.File;
import java.io.IOException;

public class SetPicture extends WAMSActivity implements View.OnClickListener, DialogClickListener {
    /**
     * Filled from the display metrics in Init and used as the target size for decoding, scaling
     * and layout resets.
     */
    int SCREEN_HEIGHT = 0;
    int SCREEN_WIDTH;
    /**
     * The shorter screen side, so masks and frames are squares that fit either orientation: on
     * 1080x1920 it is 1080.
     */
    int SCALE_SIZE=0;
    /**
     * Only maskPos has an initializer, but both ints start at 0; Init overwrites both from BG and
     * MK, defaulting to 1.
     */
    int bgPos,maskPos=0;
    private static int PERMISSION_REQUEST=9999;
    private static int CAMERA = 1234;
    DialogShapes dialogShapes;
    DialogExit dialogExit;
    /**
     * False until a save starts or the exit dialog is confirmed; onBackPressed uses it to choose
     * between showing the exit dialog and leaving.
     */
    boolean okPressed=false;
    /**
     * Lets the first AsyncHelper result restore the saved "image" photo, so later shape changes
     * keep whatever photo is showing.
     */
    boolean firstTime=true;
    private static int GALLERY = 4321;
    ImageView imgCamera, imgGallery, imgShapes,imgBack;
    ImageView imgBG,imgFrame;
    RelativeLayout BannerHolder;
    ProgressDialog mProgressDialog;
    LinearLayout mLinearLayout;
    Uri uri;
    RelativeLayout mRelativeLayout;
    /**
     * Path of the photo last chosen or captured, written to preferences on save when not null.
     */
    String myPath;
    RDSImageView mRDSImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_picture);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions();
            }else {
                Init();
            }
        }else {
            Init();
        }

    }

    private void requestPermissions() {
        // The rationale dialog cannot be cancelled, so the user must pick either Ok, which asks
        // again, or Cancel, which closes the screen.
        if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)){
            AlertDialog.Builder adb=new AlertDialog.Builder(this);
            adb.setTitle("Need to enable permission");
            adb.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(SetPicture.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST);
                }
            });
            adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            AlertDialog dialogA=adb.create();
            dialogA.setCancelable(false);
            dialogA.show();
        }else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode==PERMISSION_REQUEST){
            if(grantResults.length>0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
                Init();
            }else {
                finish();
            }
        }
    }

    /**
     * Reads the screen size, wires the buttons and chooses between the shape mode and the
     * plain-photo mode from the BG preference.
     */
    private void Init() {
        mProgressDialog=new ProgressDialog(this);
        mProgressDialog.setMessage("Please wait...");
        mProgressDialog.setCancelable(false);
        BannerHolder=findViewById(R.id.BannerHolder);
        firstTime=true;
        dialogExit=new DialogExit(this,this);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        SCREEN_HEIGHT = displaymetrics.heightPixels;
        SCREEN_WIDTH = displaymetrics.widthPixels;
        // Example: landscape 1920x1080 gives SCALE_SIZE 1080.
        if(SCREEN_WIDTH>SCREEN_HEIGHT){
            SCALE_SIZE=SCREEN_HEIGHT;
        }else {
            SCALE_SIZE=SCREEN_WIDTH;
        }
        imgBG=findViewById(R.id.imgBG);
        imgFrame=findViewById(R.id.imgFrame);
        Typeface tf=Typeface.createFromAsset(getAssets(),getString(R.string.font));
        TextView txtHeader=findViewById(R.id.txtHeader);
        txtHeader.setTypeface(tf);
        mRelativeLayout=findViewById(R.id.relativeImagesHolder);
        imgShapes=findViewById(R.id.imgShapes);
        imgShapes.setOnClickListener(this);
        imgBack=findViewById(R.id.imgBack);
        imgBack.setOnClickListener(this);
        imgCamera=findViewById(R.id.imgCamera);
        imgCamera.setOnClickListener(this);
        imgGallery=findViewById(R.id.imgGallery);
        imgGallery.setOnClickListener(this);
        mRDSImageView=findViewById(R.id.imgRDS);
        mLinearLayout=findViewById(R.id.linearButtonHolder);
        // A missing BG key reads as 1, which selects the plain-photo mode with no shape dialog.
        bgPos=getSharedPreferences("MY_PREF",MODE_PRIVATE).getInt("BG",1);
        maskPos=getSharedPreferences("MY_PREF",MODE_PRIVATE).getInt("MK",1);
        if (bgPos!=1){
            mRDSImageView.SCALE_ENABLED=true;
            // dialogShapes exists only in this branch, and the else branch hides imgShapes, so its
            // click handler is never reached with a null dialog.
            dialogShapes=new DialogShapes(SetPicture.this);
            dialogShapes.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // BG is reread from preferences rather than taken from bgPos, and the mask
                    // index comes from DialogShapes.itemPos. Nothing is redrawn when the dialog
                    // was closed with back.
                    if (!DialogShapes.backPressed) {
                        bgPos = getSharedPreferences("MY_PREF", MODE_PRIVATE).getInt("BG", 1);
                        maskPos = DialogShapes.itemPos;
                        AsyncHelper asyncHelper=new AsyncHelper();
                        asyncHelper.execute(bgPos,maskPos);
                    }
                }
            });
            // First render uses the stored BG and MK values; later renders are triggered by the
            // shape dialog's dismiss listener.
            AsyncHelper asyncHelper=new AsyncHelper();
            asyncHelper.execute(bgPos,maskPos);
        }else {
            mRDSImageView.SCALE_ENABLED=false;
            imgShapes.setVisibility(View.GONE);
            // Reloads the photo saved by an earlier visit in this mode; the path comes from
            // "imageNF", with "A" as the fallback when the key is absent.
            Bitmap bitmap=checkRotation(getSharedPreferences("MY_PREF",MODE_PRIVATE).getString("imageNF","A"));
            float scaled=CheckDimensions(bitmap.getWidth(),bitmap.getHeight(),SCREEN_WIDTH,SCREEN_HEIGHT);
            bitmap=Bitmap.createScaledBitmap(bitmap,(int)(bitmap.getWidth()*scaled),(int)(bitmap.getHeight()*scaled),true);
            mRDSImageView.Reset(bitmap.getWidth(),bitmap.getHeight(),SCREEN_WIDTH,SCREEN_HEIGHT);
            mRDSImageView.setImageBitmap(bitmap);
        }

    }

    @Override
    public void onClick(View v) {
        // imgBack does not go back directly; it saves first, and the save's onPostExecute then
        // calls onBackPressed.
        switch (v.getId()){
            case R.id.imgBack:
                okPressed=true;
                // Replacing the message is permanent, so any later showing of this progress dialog
                // also reads as saving.
                mProgressDialog.setMessage(getString(R.string.saving_picture));
                AsyncHelperSave asyncHelperSave=new AsyncHelperSave();
                asyncHelperSave.execute(mRelativeLayout);
                break;
            case R.id.imgShapes:
                dialogShapes.show();
                break;
            case R.id.imgCamera:
                OpenCamera();
                break;
            case R.id.imgGallery:
                OpenGallery();
                break;
        }
    }
    /**
     * Every branch ends with the larger of screenWidth/image_width and screenHeight/image_height,
     * so the scaled image covers the screen in both directions. Example: 4000x3000 on 1080x1920
     * gives max(0.27, 0.64) = 0.64, so 2560x1920. Example: 1200x1000 takes the third branch,
     * giving 1.92, so 2304x1920.
     */
    private float CheckDimensions(int image_width, int image_height, int screenWidth, int screenHeight) {
        float scale = 1.0f;
        if (image_width >= screenWidth && image_height >= screenHeight) {
            float scaleW = (float) screenWidth / (float) image_width;
            float scaleH = (float) screenHeight / (float) image_height;
            scale = Math.max(scaleW, scaleH);
        } else if (image_width <= screenWidth && image_height <= screenHeight) {
            float scaleW = (float) screenWidth / (float) image_width;
            float scaleH = (float) screenHeight / (float) image_height;
            scale = Math.max(scaleW, scaleH);
        } else if (image_width > screenWidth && image_height <= screenHeight) {
            scale = (float) screenHeight / (float) image_height;
        } else if (image_height > screenHeight && image_width <= screenWidth) {
            scale = (float) screenWidth / (float) image_width;
        }
        return scale;
    }
    private Bitmap cutBitmap(int nrBg,int nrMask){
        // Background resources are numbered one below bgPos, so BG value 2 loads "bg1". Masks use
        // nrMask unchanged.
        Bitmap bitmapBG = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("bg" + (nrBg-1), "drawable", getPackageName()));
        // The background is stretched to the exact screen size, so its aspect ratio is not kept.
        bitmapBG=Bitmap.createScaledBitmap(bitmapBG,SCREEN_WIDTH,SCREEN_HEIGHT,false);
        Bitmap bitmapMask = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("mask" + nrMask, "drawable", getPackageName()));
        bitmapMask=Bitmap.createScaledBitmap(bitmapMask,SCALE_SIZE,SCALE_SIZE,false);
        // ARGB_8888 keeps an alpha channel, so the cut-out area stays transparent and the photo
        // behind imgBG can show through.
        Bitmap result=Bitmap.createBitmap(bitmapBG.getWidth(), bitmapBG.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
            // Cut the centered mask shape out of the background
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            // SRC_OUT keeps source pixels only where the destination is transparent. The mask,
            // drawn first onto the empty canvas, lands intact. The background, drawn second,
            // survives only outside the mask, so swapping the two draws would change the result.
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
            p.setAntiAlias(true);
            p.setDither(true);
            // Integer centering: on a 1080x1920 canvas a 1080 mask is placed at (0, 420).
            canvas.drawBitmap(bitmapMask, ((canvas.getWidth() - bitmapMask.getWidth()) / 2) , ((canvas.getHeight() - bitmapMask.getHeight()) / 2), p);
            canvas.drawBitmap(bitmapBG, 0, 0, p);
            // Both inputs have already been drawn into result, so they can be released here. Only
            // result is returned.
            bitmapMask.recycle();
            bitmapBG.recycle();
            return result;
        }
    /**
     * Does nothing when the device reports no camera. The capture goes to a fixed images.jpeg
     * under the app's external files dir, overwritten each time. myPath is kept because the camera
     * result carries no path.
     */
    private void OpenCamera() {
        if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)){
            Intent cameraintent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File f=new File(getExternalFilesDir(Environment.getDataDirectory().getAbsolutePath()).getAbsolutePath() + File.separator + "images.jpeg");
            myPath=f.getAbsolutePath();
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                uri = FileProvider.getUriForFile(this, getString(R.string.app_id_string), f);
            }else {
                uri=Uri.fromFile(f);
            }
            cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(cameraintent,CAMERA);
        }
        }

    /**
     * Only pickIntent, an ACTION_PICK over external images, is started, and its result comes back
     * under GALLERY.
     */
    private void OpenGallery() {
        Intent gintent=new Intent(Intent.ACTION_GET_CONTENT);
        gintent.setType("image/*");
        Intent pickIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickIntent.setType("image/*");
        startActivityForResult(pickIntent, GALLERY);
    }
    /**
     * Reads the DATA column of the first row; no row yields null. Any exception, including a null
     * cursor, falls back to the URI's own path.
     */
    private String getRealPathFromURI(Uri contentURI) {
        String result;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(contentURI, proj, null, null, null);

            if (cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                result = cursor.getString(column_index);
            } else {
                result = null;
            }
            cursor.close();
        } catch (Exception e) {
            result = contentURI.getPath();
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       if(requestCode==GALLERY && resultCode== Activity.RESULT_OK){
           if(data!=null){
               Uri selectImage=data.getData();
               myPath=getRealPathFromURI(selectImage);
               Bitmap bitmap=checkRotation(myPath);
               if (bgPos==1){
                   float scaled=CheckDimensions(bitmap.getWidth(),bitmap.getHeight(),SCREEN_WIDTH,SCREEN_HEIGHT);
                   bitmap=Bitmap.createScaledBitmap(bitmap,(int)(bitmap.getWidth()*scaled),(int)(bitmap.getHeight()*scaled),true);
               }
               mRDSImageView.Reset(bitmap.getWidth(),bitmap.getHeight(),SCREEN_WIDTH,SCREEN_HEIGHT);
               mRDSImageView.setImageBitmap(bitmap);
           }
       }else if(requestCode==CAMERA && resultCode== Activity.RESULT_OK){
           // Reads the file named in OpenCamera, since EXTRA_OUTPUT makes the camera write there
           // rather than return data.
           Bitmap bitmap=checkRotation(myPath);
           if (bgPos==1){
               float scaled=CheckDimensions(bitmap.getWidth(),bitmap.getHeight(),SCREEN_WIDTH,SCREEN_HEIGHT);
               bitmap=Bitmap.createScaledBitmap(bitmap,(int)(bitmap.getWidth()*scaled),(int)(bitmap.getHeight()*scaled),true);
              }
           mRDSImageView.Reset(bitmap.getWidth(),bitmap.getHeight(),SCREEN_WIDTH,SCREEN_HEIGHT);
           mRDSImageView.setImageBitmap(bitmap);
       }

        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Renders the given view to a bitmap on a worker thread and saves it as a PNG. The two modes
     * use separate file names, so neither overwrites the other's result.
     */
    private class AsyncHelperSave extends AsyncTask<View,Void,String>{

        @Override
        protected String doInBackground(View... params) {
            Bitmap bitmap= ImageHelper.getBitmapFromView(params[0]);
            String path;
            if (bgPos!=1){
                path=ImageHelper.saveBitmapAppFolder(bitmap, SetPicture.this,"resultImage.png");
            }else {
                path=ImageHelper.saveBitmapAppFolder(bitmap, SetPicture.this,"resultImage1.png");
            }
            return path;
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(String path) {
            if (bgPos==1){
                if(myPath!=null){
                    getSharedPreferences("MY_PREF",MODE_PRIVATE).edit().putString("imageNF",myPath).apply();
                }
                getSharedPreferences("MY_PREF",MODE_PRIVATE).edit().putString("PBGNF",path).apply();
            }else {
                if(myPath!=null){
                    getSharedPreferences("MY_PREF",MODE_PRIVATE).edit().putString("image",myPath).apply();
                }
                getSharedPreferences("MY_PREF",MODE_PRIVATE).edit().putString("PBG",path).apply();
            }
            getSharedPreferences("MY_PREF",MODE_PRIVATE).edit().putInt("MK",maskPos).apply();
            mProgressDialog.dismiss();
            onBackPressed();
        }
    }
    /**
     * Takes bgPos and maskPos as its two parameters, builds the cut-out background off the main
     * thread and sets up the frame and first photo on the main thread.
     */
    private class AsyncHelper extends AsyncTask<Integer,Void,Bitmap>{

        @Override
        protected Bitmap doInBackground(Integer... params) {
            return cutBitmap(params[0],params[1]);
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            imgBG.setImageBitmap(bitmap);
            // Uses the field maskPos, which matches the value passed to execute because both
            // callers set it before starting the task.
            Bitmap bitmapFrame=BitmapFactory.decodeResource(getResources(),getResources().getIdentifier("shape"+maskPos,"drawable",getPackageName()));
            bitmapFrame=Bitmap.createScaledBitmap(bitmapFrame,SCALE_SIZE,SCALE_SIZE,false);
            imgFrame.setImageBitmap(bitmapFrame);
            // The stored "image" photo is restored only on the first render and is not passed
            // through CheckDimensions.
            if(firstTime){
                firstTime=false;
                if(!getSharedPreferences("MY_PREF",MODE_PRIVATE).getString("image","A").equals("A")){
                        Bitmap bitmap2=checkRotation(getSharedPreferences("MY_PREF",MODE_PRIVATE).getString("image","A"));
                        mRDSImageView.Reset(bitmap2.getWidth(),bitmap2.getHeight(),SCREEN_WIDTH,SCREEN_HEIGHT);
                        mRDSImageView.setImageBitmap(bitmap2);
                }
            }
            mProgressDialog.dismiss();
            // The tutorial appears once: the flag is set to 1 right after showing it.
            if(getSharedPreferences("MY_PREF",MODE_PRIVATE).getInt("TUTORIAL",0)==0){
                DialogTutorial dialogTutorial=new DialogTutorial(SetPicture.this);
                dialogTutorial.show();
                getSharedPreferences("MY_PREF",MODE_PRIVATE).edit().putInt("TUTORIAL",1).apply();
            }
        }
    }
    @Override
    public void onWAMSBannerReady(String actionID) {
        View view= WAMS.getInstance().addBanner(SetPicture.this,getString(R.string.Banner));
        if(view!=null){
            BannerHolder.removeAllViews();
            BannerHolder.addView(view);
        }
    }

    /**
     * Decodes the file sampled toward screen size, then rotates it by the EXIF orientation
     * converted to degrees by ImageHelper.exifToDegrees. If reading EXIF throws IOException, the
     * rotation stays 0 and an unrotated copy is returned.
     */
    private Bitmap checkRotation(String myPath) {
        Bitmap original = ImageHelper.decodeSampledBitmapFromFile(myPath, SCREEN_WIDTH, SCREEN_HEIGHT);
        ExifInterface exif ;
        int rotation=0;
        int rotationInDegrees=0;
        try {
            exif=new ExifInterface(myPath);
            rotation=exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
            rotationInDegrees=ImageHelper.exifToDegrees(rotation);
            Log.e("rotation",String.valueOf(rotationInDegrees));
        } catch (IOException e) {
            e.printStackTrace();
        }
        Matrix myMatrix = new Matrix();
        myMatrix.postRotate(rotationInDegrees);
        return Bitmap.createBitmap(original,0,0,original.getWidth(),original.getHeight(),myMatrix,true);
    }

    @Override
    public void onBackPressed() {
        if(okPressed){
            if(!WAMS.getInstance().showInterstitial(this,getString(R.string.Forward),this)){
                System.gc();
                Runtime.getRuntime().gc();
                finish();
            }
        }else {
            dialogExit.show();
        }
    }

    @Override
    public void onInterstitialClose(String actionID) {
        if(actionID.equals(getString(R.string.Forward))){
            System.gc();
            Runtime.getRuntime().gc();
            finish();
        }
    }

    @Override
    public void onAppStartReady(boolean isAppOnTop) {

    }

    @Override
    public void onAppStartLoaded(int networkId, ProviderManager providerManager) {

    }

    @Override
    public void onAppStartAllFailed() {

    }

    @Override
    public void onDialogButtonClick(View v) {
        if (v.getId()==R.id.imgNo){
            dialogExit.dismiss();
        }else if (v.getId()==R.id.imgOK){
            okPressed=true;
            onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(dialogExit!=null){
            dialogExit.dismiss();
        }
        if(mProgressDialog!=null){
            mProgressDialog.dismiss();
        }
    }
}
