/*
 * Main menu activity that reads the screen size, wires three menu buttons, sets up the image
 * loader and the WAMS ad layer, and covers the screen with a loading overlay until a start phase
 * ends. That phase ends in one of three ways: the first countdown timer finishes, a start
 * interstitial loads while the activity is in front, or the one-second fallback timer fires after
 * a resume. The fields showAppStart, inFocus, resumeCounter and mProviderManager are shared
 * between the WAMS callbacks and the lifecycle methods to decide which of these wins. On first
 * run, AsyncHelper composes default background bitmaps in the background and stores their file
 * paths under MY_PREF.
 */
package com.prisanex.photobg.tupetemplate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAd;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.prisanex.photobg.tupetemplate.helper.CountDownTimer;
import com.prisanex.photobg.tupetemplate.helper.ImageHelper;
import com.prisanex.photobg.tupetemplate.promotion.PromoWall;
import com.wamslib.WAMS;
import com.wamslib.WAMSActivity;
import com.wamslib.manager.ProviderManager;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes itself to WAMS as the callback receiver in onCreate and acts as the click listener for
 * the three menu buttons.
 */
public class MainScreen extends WAMSActivity implements View.OnClickListener {

    Button imgPredefined, imgCustomize,imgMoreApps;
    private int SCREEN_WIDTH, SCREEN_HEIGHT;
    RelativeLayout BannerHolder, mRelativeLayout;

    Typeface tf;
    /**
     * Stays null until onWAMSNativeReady, and is kept so that onResume can rebuild the native ad
     * view.
     */
    NativeAd nativeAd = null;
    ImageLoader imageLoader;

    /**
     * The first timer drives the normal loading phase, while the second is a one-second fallback
     * that only onResume starts.
     */
    CountDownTimer mCountDownTimer = null;
    CountDownTimer mCountDownTimerSecond = null;
    RelativeLayout loadingHolder;
    ProgressDialog mProgressDialog;
    AVLoadingIndicatorView avi;
    /**
     * True until the loading phase ends, either through a timer or through the start interstitial
     * being shown; once false, a later start interstitial is not shown directly.
     */
    boolean showAppStart = true;
    /**
     * Holds a start interstitial provider that loaded while it could not be shown, so that the
     * second timer can show it later.
     */
    ProviderManager mProviderManager;
    /**
     * Set by onPause, so the first onResume after onCreate leaves both timers untouched.
     */
    boolean resumeCounter = false;
    boolean inFocus = true;
    RelativeLayout nativeAdClick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_screen);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        SCREEN_HEIGHT = displaymetrics.heightPixels;
        SCREEN_WIDTH = displaymetrics.widthPixels;

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.please_wait));
        mProgressDialog.setCancelable(false);

        // Init must come after the screen size is read, because it may start AsyncHelper, whose
        // bitmaps are sized from SCREEN_WIDTH and SCREEN_HEIGHT; a zero size would make
        // Bitmap.createBitmap throw.
        Init();
        initImageLoader();

        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");

        //INIT AND SETUP WAMS
        WAMS.getInstance().init(this,this,this);
        WAMS.getInstance().setShowLog(true);

        //INIT AND SHOW LOADING
        initLoading();
    }

    private void initImageLoader() {

        // Images are cached on disk and stretched exactly to the view size, and RGB_565 uses two
        // bytes per pixel with no alpha, half of ARGB_8888; the weak memory cache lets the garbage
        // collector reclaim images. This loader is used for the native ad icon.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this)//context
                .defaultDisplayImageOptions(defaultOptions)
                .memoryCache(new WeakMemoryCache());
        ImageLoaderConfiguration config = builder.build();

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    private void initLoading(){

        avi = findViewById(R.id.avi);
        avi.show();

        loadingHolder = findViewById(R.id.loading_holder);


        // Runs for loading_time_ms, a value parsed from a string resource, and ignores ticks; it
        // starts at once and ends the loading phase without any interstitial.
        mCountDownTimer = new CountDownTimer(Integer.parseInt(getString(R.string.loading_time_ms)), 1000) {

            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                showAppStart = false;
                avi.hide();
                // The overlay fades over 500 ms and only then becomes GONE, so it keeps covering
                // the buttons until the fade has finished.
                loadingHolder.animate().alpha(0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        loadingHolder.setVisibility(View.GONE);
                    }
                });
                Log.e("TICK","FINISH");
            }

        }.start();

        // Built here but not started; onResume starts it when the activity returns during the
        // loading phase. If the interstitial is shown, the overlay is hidden later in
        // onInterstitialClose for the Start action.
        mCountDownTimerSecond = new CountDownTimer(1000, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                avi.hide();
                if(mProviderManager != null){
                    WAMS.getInstance().showInterstitialAtStart(MainScreen.this,MainScreen.this,mProviderManager);
                }else{
                    loadingHolder.setVisibility(View.GONE);
                }
                showAppStart = false;
            }
        };
    }

    private void Init() {
        tf = Typeface.createFromAsset(getAssets(), getString(R.string.font));
        BannerHolder = findViewById(R.id.BannerHolder);
        mRelativeLayout = findViewById(R.id.relativeNativeSmall);
        imgPredefined = findViewById(R.id.imgPredefined);
        imgPredefined.setOnClickListener(this);
        imgPredefined.setTypeface(tf);
        imgCustomize = findViewById(R.id.imgCustomize);
        imgCustomize.setOnClickListener(this);
        imgCustomize.setTypeface(tf);

        imgMoreApps = findViewById(R.id.imgMoreApps);
        imgMoreApps.setOnClickListener(this);
        imgMoreApps.setTypeface(tf);
        // A has_more_apps value of 0 hides the button. onClick handles 1 and 2, so any other value
        // shows a button that does nothing when tapped.
        if(Integer.parseInt(getString(R.string.has_more_apps)) == 0){
            imgMoreApps.setVisibility(View.GONE);
        }else{
            imgMoreApps.setVisibility(View.VISIBLE);
        }

        //SAVING DEFAULT //
        // First-run block, which runs only while FIRST_TIME is still 0. The flag is set to 1 right
        // after the task starts, not when it finishes.
        if (getSharedPreferences("MY_PREF", MODE_PRIVATE).getInt("FIRST_TIME", 0) == 0) {
            AsyncHelper helper = new AsyncHelper();
            helper.execute();
            // Writes the "image" path on the main thread right away; onPostExecute later saves
            // first.png again and writes the same key.
            getSharedPreferences("MY_PREF", MODE_PRIVATE).edit()
                    .putString("image", ImageHelper.saveBitmapAppFolder(BitmapFactory.decodeResource(getResources(), R.drawable.first_image), this, "first.png"))
                    .apply();
            getSharedPreferences("MY_PREF", MODE_PRIVATE).edit().putInt("FIRST_TIME", 1).apply();
        }
    }

    /**
     * Returns a scale factor so that an image of width by height covers a target of width1 by
     * height1. When both sides are larger or both are smaller, it takes the larger ratio; for
     * example, 1000x2000 onto 500x800 gives max(0.5, 0.4) = 0.5, which yields 500x1000. When only
     * one side is larger, it scales by the other side's ratio; for example, 1200x600 onto
     * 1080x1920 gives 1920/600 = 3.2, which yields 3840x1920.
     */
    private float CheckDimensions(int width, int height, int width1, int height1) {
        if (width >= width1 && height >= height1) {
            return Math.max((float) width1 / width, (float) height1 / height);
        }
        if (width <= width1 && height <= height1) {
            return Math.max((float) width1 / width, (float) height1 / height);
        }
        if (width > width1 && height <= height1) {
            return (float) height1 / height;
        }
        if (height > height1 && width <= width1) {
            return (float) width1 / width;
        }
        return 1.0f;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgPredefined:
                Intent in = new Intent(MainScreen.this, PredefinedWallpapers.class);
                startActivity(in);
                break;
            case R.id.imgCustomize:
                Intent in1 = new Intent(MainScreen.this, CustomiseWallpaper.class);
                startActivity(in1);
                break;
            case R.id.imgMoreApps:
                // A value of 1 opens the in-app promotion wall, and a value of 2 opens the
                // link_to_channel address in any app that handles ACTION_VIEW.
                if(Integer.parseInt(getString(R.string.has_more_apps)) == 1){
                    Intent more = new Intent(MainScreen.this, PromoWall.class);
                    startActivity(more);
                }else if(Integer.parseInt(getString(R.string.has_more_apps)) == 2){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.link_to_channel)));
                    startActivity(intent);
                }
                break;
        }
    }


    /**
     * Shows the progress dialog while composing a screen-sized default background off the main
     * thread, then saves that result and two plain versions of first_image as files and stores
     * their paths.
     */
    private class AsyncHelper extends AsyncTask<Void, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap result = Bitmap.createBitmap(SCREEN_WIDTH, SCREEN_HEIGHT, Bitmap.Config.ARGB_8888);
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.first_image);
            Bitmap shape = BitmapFactory.decodeResource(getResources(), R.drawable.shape1);
            // The shape becomes a square with the screen width as its side, so on a 1080x1920
            // screen it is 1080x1080 and is drawn at (0, 420), centred vertically.
            shape = Bitmap.createScaledBitmap(shape, SCREEN_WIDTH, SCREEN_WIDTH, false);

            Canvas canvas = new Canvas(result);
            // first_image is drawn at its decoded size from the top-left corner, without scaling
            // to the screen; the cut-out layer from cutBitmap is drawn over it next.
            canvas.drawBitmap(bitmap, new Matrix(), null);
            canvas.drawBitmap(cutBitmap(1, 1), new Matrix(), null);
            canvas.drawBitmap(shape, (canvas.getWidth() - shape.getWidth()) / 2, (canvas.getHeight() - shape.getHeight()) / 2, null);

            // Only the inputs are recycled here; result is handed on to onPostExecute.
            bitmap.recycle();
            shape.recycle();
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Both "image" and "imageNF" point to the same first.png file, an unscaled copy of
            // first_image.
            String path = ImageHelper.saveBitmapAppFolder(BitmapFactory.decodeResource(getResources(), R.drawable.first_image), MainScreen.this, "first.png");
            getSharedPreferences("MY_PREF", MODE_PRIVATE).edit().putString("image", path).apply();
            getSharedPreferences("MY_PREF", MODE_PRIVATE).edit().putString("imageNF", path).apply();

            // "PBG" points to the composed bitmap from doInBackground, saved as resultImage.png.
            getSharedPreferences("MY_PREF", MODE_PRIVATE).edit().putString("PBG", ImageHelper.saveBitmapAppFolder(bitmap, MainScreen.this, "resultImage.png")).apply();

            Bitmap fitted = BitmapFactory.decodeResource(getResources(), R.drawable.first_image);
            // This scales first_image so it covers the screen; for example, 720x1280 on a
            // 1080x1920 screen gives max(1.5, 1.5) = 1.5, which yields 1080x1920, saved as
            // resultImage1.png under "PBGNF".
            float scale = CheckDimensions(fitted.getWidth(), fitted.getHeight(), SCREEN_WIDTH, SCREEN_HEIGHT);
            fitted = Bitmap.createScaledBitmap(fitted, (int) (fitted.getWidth() * scale), (int) (fitted.getHeight() * scale), true);
            getSharedPreferences("MY_PREF", MODE_PRIVATE).edit().putString("PBGNF", ImageHelper.saveBitmapAppFolder(fitted, MainScreen.this, "resultImage1.png")).apply();
            fitted.recycle();
            // Dismissed only after every file is saved and every path is stored, so the menu stays
            // blocked until the defaults exist.
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
         // When no exit interstitial is shown, the activity and WAMS are finished at once;
         // otherwise finishing waits for onInterstitialClose with the Exit action.
         if(!WAMS.getInstance().showInterstitial(this, getString(R.string.Exit),this)){
             WAMS.getInstance().finish();
             System.gc();
             Runtime.getRuntime().gc();
             finish();
         }
    }

    @Override
    public void onInterstitialClose(String actionId) {
        // The action id is compared, ignoring case, with the Start and Exit string resources.
        // Closing the start interstitial only removes the loading overlay.
        if (actionId.equalsIgnoreCase(getString(R.string.Start))) {
            loadingHolder.setVisibility(View.GONE);

        }else if(actionId.equalsIgnoreCase(getString(R.string.Exit))){
            WAMS.getInstance().finish();
            System.gc();
            Runtime.getRuntime().gc();
            finish();
        }
    }

    @Override
    public void onAppStartReady(boolean isStartInterstitial) {
        if(isStartInterstitial){
            WAMS.getInstance().loadInterstitialAtStart(this,this);
        }
    }

    @Override
    public void onAppStartLoaded(int networkId, ProviderManager providerManager) {
        // The interstitial is shown immediately only during the loading phase and while the
        // activity is in front. The first timer is cancelled so it does not also fade the overlay;
        // otherwise the provider is kept for the second timer.
        if(showAppStart && inFocus){
            avi.hide();
            WAMS.getInstance().showInterstitialAtStart(this, this, providerManager);
            mCountDownTimer.cancel();
            showAppStart = false;
        }else{
            mProviderManager = providerManager;
        }
    }

    @Override
    public void onAppStartAllFailed() {

    }

    @Override
    public void onWAMSBannerReady(String actionId) {
        // A non-null banner replaces whatever BannerHolder held before.
        View banner = WAMS.getInstance().addBanner(this, getString(R.string.Banner));
        if(banner!= null){
            BannerHolder.removeAllViews();
            BannerHolder.addView(banner);
        }
    }

    @Override
    public void onWAMSReady(boolean hasInit) {
    }

    @Override
    public void onWAMSNativeReady(String actionId) {
        nativeAd = WAMS.getInstance().getNativeAd(this, getString(R.string.Native));
        Log.e("WAMS NATIVE READY", "YEEEEES");
        createNativeAd(nativeAd);
    }


    private void createNativeAd(NativeAd ad){
        // With no ad, or no container in the layout, the container is hidden instead.
        if(ad != null && mRelativeLayout!=null) {

            final LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final RelativeLayout adView = (RelativeLayout) inflater.inflate(R.layout.native_add_small, null);


            ImageView mMainIcon = adView.findViewById(R.id.main_native_icon);

            // An icon that fails to load is only logged, so the title and call to action are still
            // filled in.
            try {
                imageLoader.displayImage(ad.getAdIcon().getUrl(), mMainIcon);
            } catch (Exception ed) {
                Log.e("NATIVE_TEST", "Can not load ad icon for error: " + ed.toString());
            }

            TextView mMainTitle = adView.findViewById(R.id.main_native_title);

            String textTitle = ad.getAdTitle();

            // Truncation keeps the title at no more than 30 characters: 27 characters plus "..."
            // makes 30. The call to action is handled the same way at 22 plus "..." for 25.
            if(textTitle.length()>30){
                textTitle = textTitle.substring(0,27) + "...";
            }
            mMainTitle.setText(textTitle);

            TextView mMainCtaText = adView.findViewById(R.id.main_native_cta_text);

            String textDescript = ad.getAdCallToAction();

            if(textDescript.length()>25){
                textDescript = textDescript.substring(0, 22) + "...";
            }

            mMainCtaText.setText(textDescript);

            RelativeLayout ctaHolder = adView.findViewById(R.id.main_native_cta_holder);

            List<View> clickableViews = new ArrayList<View>();
            clickableViews.add(mMainIcon);
            clickableViews.add(ctaHolder);

            RelativeLayout nativeAdClick = adView.findViewById(R.id.main_native_click);

            // Clicks are tracked only on the icon and the call-to-action holder, with
            // main_native_click registered as the ad's view.
            ad.registerViewForInteraction(nativeAdClick, clickableViews);

            AdChoicesView adChoicesView = new AdChoicesView(this, ad, true);
            RelativeLayout choiceHolder = adView.findViewById(R.id.choise_holder);
            if(adChoicesView!=null) {
                choiceHolder.removeAllViews();
                choiceHolder.addView(adChoicesView);
            }

            // Old views are removed first, because this method runs on every onResume and would
            // otherwise stack copies of the ad.
            mRelativeLayout.removeAllViews();
            mRelativeLayout.setVisibility(View.VISIBLE);
            mRelativeLayout.addView(adView);

        }else{
            if(mRelativeLayout != null)
                mRelativeLayout.setVisibility(View.GONE);
            Log.v("NATIVE_TEST", "object NOT received");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The native view is rebuilt from the stored ad; a null ad hides the container.
        createNativeAd(nativeAd);

        Log.e("TAG","On Resume");
        Log.e("TAG","resumeCounter: " + resumeCounter);
        Log.e("TAG","showAppStart: " + showAppStart);

        inFocus = true;
        // Returning during the loading phase cancels the long timer and shows any pending
        // interstitial after one second; otherwise the paused first timer is resumed.
        if(showAppStart && resumeCounter){
            Log.e("TAG","Second Counter Started");
            mCountDownTimer.cancel();
            mCountDownTimerSecond.start();
        }else if(mCountDownTimer != null && resumeCounter){
            mCountDownTimer.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        inFocus = false;
        Log.e("TAG","On Pause");
        // The timer is paused so that time spent in the background does not count toward loading;
        // resumeCounter tells onResume a pause happened.
        if(mCountDownTimer != null){
            mCountDownTimer.pause();
            resumeCounter = true;
        }
    }

    /**
     * Loads "bg"+iBG and "mask"+iMASK by resource name, so cutBitmap(1, 1) uses bg1 and mask1; the
     * background is scaled to the screen size and the mask to a square with the screen width as
     * its side.
     */
    private Bitmap cutBitmap(int iBG, int iMASK) {
        Bitmap resultBitmap, bgBitmap, maskBitmap;
        bgBitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("bg" + iBG, "drawable", getPackageName()));
        bgBitmap = Bitmap.createScaledBitmap(bgBitmap, SCREEN_WIDTH, SCREEN_HEIGHT, false);
        maskBitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("mask" + iMASK, "drawable", getPackageName()));
        maskBitmap = Bitmap.createScaledBitmap(maskBitmap, SCREEN_WIDTH, SCREEN_WIDTH, false);
        resultBitmap = Bitmap.createBitmap(bgBitmap.getWidth(), bgBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas mainCanvas = new Canvas(resultBitmap);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        p.setAntiAlias(true);
        p.setDither(true);
        // With SRC_OUT on an empty transparent canvas, the mask is copied unchanged, centred on
        // the canvas.
        mainCanvas.drawBitmap(maskBitmap, (mainCanvas.getWidth() - maskBitmap.getWidth()) / 2, (mainCanvas.getHeight() - maskBitmap.getHeight()) / 2, p);
        // With SRC_OUT, the background keeps only the pixels where the mask is transparent, so the
        // result is the background with a hole in the mask's shape; outside the mask square, the
        // background stays whole.
        mainCanvas.drawBitmap(bgBitmap, 0, 0, p);
        maskBitmap.recycle();
        bgBitmap.recycle();
        return resultBitmap;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismissing here stops the dialog from outliving the activity window if AsyncHelper is
        // still running.
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
    }
}
