// Stand-in for the WAMS ad mediation library's activity base class: the callbacks the screens
// override, none of which the plain stand-in ever calls.
package com.wamslib;

import android.app.Activity;

import com.wamslib.manager.ProviderManager;

public class WAMSActivity extends Activity {
    public void onInterstitialClose(String placement) {
    }

    public void onAppStartReady(boolean isStartInterstitial) {
    }

    public void onAppStartLoaded(int networkId, ProviderManager providerManager) {
    }

    public void onAppStartAllFailed() {
    }

    public void onWAMSBannerReady(String placement) {
    }

    public void onWAMSReady(boolean hasInit) {
    }

    public void onWAMSNativeReady(String placement) {
    }
}
