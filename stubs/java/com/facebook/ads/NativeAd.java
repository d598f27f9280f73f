// Stand-in for the Facebook Audience Network SDK's native ad: the called members only. The
// plain ad stand-in never hands one out, so nothing here is ever filled.
package com.facebook.ads;

import android.view.View;

import java.util.List;

public class NativeAd {
    public Image getAdIcon() {
        return null;
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
    }

    public static class Image {
        public String getUrl() {
            return null;
        }
    }
}
