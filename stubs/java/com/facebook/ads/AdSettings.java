// Stand-in for the Facebook Audience Network SDK: the called member only; no ad is served.
package com.facebook.ads;

public class AdSettings {
    public static void addTestDevice(String deviceHash) {
    }
}
