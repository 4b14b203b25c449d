// Stand-in for Google Mobile Ads: com.google.android.gms.ads.AdSize.
package com.google.android.gms.ads;

public final class AdSize {
    /** The size of a search ad: full width, height set by the ad. */
    public static final AdSize SEARCH = new AdSize();

    private AdSize() {
    }
}
