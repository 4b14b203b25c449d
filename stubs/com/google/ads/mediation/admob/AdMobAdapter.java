// Stand-in for Google Mobile Ads: com.google.ads.mediation.admob.AdMobAdapter (names the network extras of an ad request).
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
