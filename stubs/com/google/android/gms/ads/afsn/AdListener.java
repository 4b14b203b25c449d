// Stand-in for Google AdSense for Search native ads (play-services-afs-native): com.google.android.gms.ads.afsn.AdListener.
package com.google.android.gms.ads.afsn;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }
}
