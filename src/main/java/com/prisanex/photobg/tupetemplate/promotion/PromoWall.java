/*
 * Activity that shows a cross-promotion list and, optionally, one featured app, both read from
 * remote XML. onCreate wires the views and starts DownloadCrossPromotionApps. That task shows a
 * blocking progress dialog and runs PromoWallParser on a worker thread. Then, on the UI thread, it
 * fills the featured section and a PromoWallRecyclerAdapter from the parser's public fields, or
 * shows the empty-list text on failure. Taps on a row or on the featured button open the stored
 * market link with ACTION_VIEW. Leaving goes through a WAMS interstitial: the activity finishes at
 * once when none is shown, and otherwise when the close callback reports the Back action.
 */
package com.prisanex.photobg.tupetemplate.promotion;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.prisanex.photobg.tupetemplate.R;
import com.wamslib.WAMS;
import com.wamslib.WAMSActivity;
import com.wamslib.manager.ProviderManager;

import java.io.IOException;
import java.net.MalformedURLException;

public class PromoWall extends WAMSActivity implements View.OnClickListener, PromoWallRecyclerAdapter.ListViewClickListener {

    RecyclerView promoRecycler;
    PromoWallRecyclerAdapter promoRecyclerAdapter;
    PromoWallParser promoParser;
    TextView emptyListTextView;

    // navigation bar 'back' button
    ImageView backButton;
    // for image loading
    DisplayImageOptions options;

    // variables for one promo app
    View oneAppView;
    /**
     * Featured-app section; hidden until parsing reports a featured app and its setup succeeds.
     */
    RelativeLayout oneAppLayout;
    ImageView onePromoGraphicImage;
    TextView oneAppTitle;
    LinearLayout oneButton;

    /**
     * Receives the WAMS banner view once one is ready.
     */
    RelativeLayout BannerHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo_wall);
        initialize();

        // Runs after initialize() because onPreExecute already touches the list and empty-text
        // views.
        new DownloadCrossPromotionApps().execute();
    }


    void initialize() {
        BannerHolder = findViewById(R.id.BannerHolder);
        backButton = findViewById(R.id.promo_back_button);
        backButton.setOnClickListener(this);
        emptyListTextView = findViewById(R.id.emptyListText);
        promoRecycler = findViewById(R.id.promo_recycler);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        promoRecycler.setHasFixedSize(true);
        promoRecycler.setLayoutManager(llm);
        promoRecycler.setItemAnimator(new DefaultItemAnimator());
        // Both the list and the empty text start hidden; the task decides which one ends up shown.
        promoRecycler.setVisibility(View.GONE);
        emptyListTextView.setVisibility(View.GONE);

        // initialize one promo app
        oneAppLayout = findViewById(R.id.promo_app);
        oneAppLayout.setVisibility(View.GONE);
        oneAppView = findViewById(R.id.one_app_promo_layer);
        onePromoGraphicImage = oneAppView.findViewById(R.id.one_app_promo_feature);
        oneAppTitle = oneAppView.findViewById(R.id.one_app_title);
        oneButton = oneAppView.findViewById(R.id.one_app_button);
    }

    /**
     * Only the back button's id is handled; clicks from any other view are ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.promo_back_button:
                onBackPressed();
                break;
        }
    }

    public void listViewClickListener(View v, int position) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Position indexes the parser's appMarketLinks, the same list the adapter was built from,
        // so row n opens the nth collected link.
        intent.setData(Uri.parse(promoParser.appMarketLinks.get(position)));
        Log.v("LINK_TEST", promoParser.appMarketLinks.get(position));
        try {
            // If no app can handle the link, startActivity throws ActivityNotFoundException, which
            // is turned into a toast instead of a crash.
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(),
                    "Error while starting Google Play Store, please try again later!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onAppStartReady(boolean interstitialReady) {

    }

    @Override
    public void onAppStartLoaded(int numberOfProviders, ProviderManager activeProvider) {

    }

    @Override
    public void onAppStartAllFailed() {

    }

    @Override
    public void onBackPressed() {
        // When showInterstitial returns false nothing was shown, so the activity finishes now;
        // otherwise finishing waits for onInterstitialClose.
        if (!WAMS.getInstance().showInterstitial(this, getString(R.string.Back), this)) {
            finish();
        }
    }

    @Override
    public void onInterstitialClose(String actionId) {
        // Only a close for the Back action, compared case-insensitively, ends the activity; other
        // actions leave it open.
        if (actionId.equalsIgnoreCase(getString(R.string.Back))) {
            finish();
        }

    }

    @Override
    public void onWAMSBannerReady(String actionId) {
        // addBanner can return null, in which case the holder keeps its current content. Otherwise
        // the old views are removed first, so only one banner is shown.
        View view = WAMS.getInstance().addBanner(this, getString(R.string.Banner));
        if (view != null) {
            BannerHolder.removeAllViews();
            BannerHolder.addView(view);
        }
    }

    /**
     * Arguments and progress are not used; the result is 1 on success and -1 on failure.
     */
    class DownloadCrossPromotionApps extends AsyncTask<Integer, Integer, Integer> {
        String errorMessage = "";
        ProgressDialog dialog;

        protected void onPreExecute() {
            super.onPreExecute();
            emptyListTextView.setVisibility(View.GONE);
            promoRecycler.setVisibility(View.VISIBLE);
            // Theme 0 selects the default dialog theme; the dialog cannot be cancelled and stays
            // until onPostExecute dismisses it.
            dialog = new ProgressDialog(PromoWall.this, 0);
            dialog.setMessage("Loading application list...");
            dialog.setCancelable(false);
            dialog.setIndeterminate(true);
            dialog.show();
        }

        protected Integer doInBackground(Integer... args) {
            // A fresh parser per run, assigned to the activity field so that onPostExecute and the
            // click handlers read the same instance. parseXML does network I/O, which is why it
            // runs on this worker thread.
            promoParser = new PromoWallParser(PromoWall.this);
            try {
                promoParser.parseXML();
            } catch (Exception e) {
                // The exception's message is preferred, and a null message falls back to a type
                // name. For example, the message-less Exception that parseXML throws for an empty
                // list yields "Exception".
                if (e.getMessage() != null) {
                    errorMessage = e.getMessage();
                } else if (e instanceof NullPointerException) {
                    errorMessage = "NullPointerException";
                } else if (e instanceof IOException) {
                    errorMessage = "IOException";
                } else if (e instanceof MalformedURLException) {
                    errorMessage = "MalformedURLException";
                } else {
                    errorMessage = "Exception";
                }
                return -1;
            }
            return 1;
        }

        protected void onPostExecute(Integer result) {
            if (result == 1) {
                // oneAppExists is 0 when no featured entry was parsed, when its download failed,
                // or when its link contains this app's package name.
                if (promoParser == null || promoParser.oneAppExists == 0) {
                    Log.v("ONE_APP_TEST", "view gone 2");
                    oneAppLayout.setVisibility(View.GONE);
                } else {
                    try {
                        // Configure the shared ImageLoader instance
                        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(PromoWall.this)
                                .memoryCache(new LruMemoryCache(1 * 1024 * 1024))
                                .discCacheFileNameGenerator(new HashCodeFileNameGenerator()).build();
                        ImageLoader.getInstance().init(config);
                        // Create display options to be used with displayImage method
                        options = new DisplayImageOptions.Builder()
                                .showImageOnLoading(R.drawable.loading)
                                .showImageForEmptyUri(R.drawable.loading)
                                .showImageOnFail(R.drawable.loading)
                                .cacheInMemory(true)
                                .build();
                        ImageLoader.getInstance().displayImage(promoParser.onePromoGraphic, onePromoGraphicImage, options);
                        oneAppTitle.setText(promoParser.oneTitle);
                        // Set onClick event for download button
                        oneButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // The link is read from promoParser at the moment the button is
                                // tapped.
                                intent.setData(Uri.parse(promoParser.oneMarketLink));
                                try {
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(getApplicationContext(), "Error while starting Google Play Store, please try again later!", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        oneAppLayout.setVisibility(View.VISIBLE);
                        Log.v("ONE_APP_TEST", "view visible");
                    } catch (Exception e) {
                        Log.v("ONE_APP_TEST", "view gone 1");
                        oneAppLayout.setVisibility(View.GONE);
                    }
                }

                if (promoParser != null) {
                    if (promoParser.appCategories != null && promoParser.appTitles != null) {
                        try {
                            // The four lists are parallel: the parser appends to all of them
                            // together, so index n in each describes the same app.
                            promoRecyclerAdapter = new PromoWallRecyclerAdapter(getApplicationContext(), PromoWall.this,
                                    promoParser.appTitles,
                                    promoParser.appIconLinks,
                                    promoParser.appMarketLinks,
                                    promoParser.appCategories);
                            promoRecycler.setAdapter(promoRecyclerAdapter);
                            emptyListTextView.setVisibility(View.GONE);
                            promoRecycler.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            if (e.getMessage() != null) {
                                errorMessage = e.getMessage();
                            } else if (e instanceof NullPointerException) {
                                errorMessage = "NullPointerException";
                            } else if (e instanceof IOException) {
                                errorMessage = "IOException";
                            } else if (e instanceof MalformedURLException) {
                                errorMessage = "MalformedURLException";
                            } else {
                                errorMessage = "Exception";
                            }
                        }
                    }
                }
            } else {
                // Failure path: the list is hidden and the empty-list text is shown instead.
                Log.v("VISIBILITY_TEST", "don't show!");
                emptyListTextView.setVisibility(View.VISIBLE);
                promoRecycler.setVisibility(View.GONE);
            }

            // Dismissed on every outcome, with a check for a dialog that is no longer showing, and
            // then cleared so it is not reused.
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = null;
            }
        }
    }

    int getNumberOfElements(String category) {
        // The category argument does not change the result: this is the total number of collected
        // apps, and promoParser must already be set.
        return promoParser.appMarketLinks.size();
    }

}
