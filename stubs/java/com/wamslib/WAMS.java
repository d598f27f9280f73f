// Stand-in for the WAMS ad mediation library, which can't be had here. Plain: no ad is ever
// loaded or shown, so every placement answers "nothing shown" and callers go on at once.
package com.wamslib;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.facebook.ads.NativeAd;
import com.wamslib.manager.ProviderManager;

public class WAMS {
    private static final WAMS INSTANCE = new WAMS();

    public static WAMS getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, Context context, WAMSActivity listener) {
    }

    public void setShowLog(boolean showLog) {
    }

    /** Returns whether an interstitial was shown; none ever is. */
    public boolean showInterstitial(Activity activity, String placement, WAMSActivity listener) {
        return false;
    }

    public void loadInterstitialAtStart(Activity activity, WAMSActivity listener) {
    }

    public void showInterstitialAtStart(Activity activity, WAMSActivity listener, ProviderManager provider) {
    }

    public View addBanner(Activity activity, String placement) {
        return null;
    }

    public NativeAd getNativeAd(Activity activity, String placement) {
        return null;
    }

    public void finish() {
    }
}
