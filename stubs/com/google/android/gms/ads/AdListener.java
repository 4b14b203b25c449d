// Stand-in for Google Mobile Ads: com.google.android.gms.ads.AdListener.
// Its failure with a LoadAdError is also reported as the older failure with a code.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
        onAdFailedToLoad(error.getCode());
    }

    public void onAdLeftApplication() {
    }
}
