package com.google.android.gms.ads.afsn;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.afsn.search.SearchAdOptions;
import com.google.android.gms.ads.afsn.search.SearchAdRequest;
import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.internal.skipjack.zzn;

/**
 * Controller that creates search ad views and loads ads into them.
 */
@KeepForSdk
public final class SearchAdController {

    /**
     * Every public method forwards to this one zzn instance, which is created in the constructor
     * and never replaced.
     */
    private final zzn zza;

    /**
     * Creates a new SearchAdController.
     *
     * @param context the ad's Context
     * @param options the options that govern how the ads are requested and shown
     * @param listener an implementation of {@link AdListener}
     */
    @KeepForSdk
    public SearchAdController(
            Context context,
            String pubid,
            String unitid,
            SearchAdOptions options,
            AdListener listener) {
        // The publisher and unit IDs are passed on as given; nothing here checks any argument for
        // null or empty.
        zza = new zzn(context, pubid, unitid, options, listener);
    }

    /**
     * Creates the view that displays the ads.
     *
     * @return the view itself
     */
    @KeepForSdk
    public final View createAdView() {
        return zza.zza();
    }

    /**
     * Loads ads for the given request.
     *
     * @param request {@link SearchAdRequest} object that holds the parameters of the ad request
     */
    @KeepForSdk
    public final void loadAds(SearchAdRequest request) {
        zza.zza(request);
    }

    /**
     * Loads more ads.
     */
    @KeepForSdk
    public final void loadMoreAds() {
        zza.zzb();
    }

    /**
     * Populates the given ad view.
     */
    @KeepForSdk
    public final void populateAdView(View adView, String adsreq) {
        zza.zza(adView, adsreq);
    }

    /**
     * Gets the number of ads that were loaded.
     *
     * @return the number of loaded ads
     */
    @KeepForSdk
    public final int numAdsLoaded() {
        return zza.zzc();
    }

    /**
     * Compare the result with the three constants below rather than with literal numbers.
     */
    @KeepForSdk
    public final int experimentVariantStatus() {
        return zza.zzd();
    }

    /**
     * These public values are what callers compare experimentVariantStatus() against, so changing
     * them breaks existing comparisons.
     */
    @KeepForSdk public static final int NOT_SELECTED_FOR_EXPERIMENT = 0;
    @KeepForSdk public static final int IS_EXPERIMENT_VARIANT = 1;
    @KeepForSdk public static final int IS_EXPERIMENT_CONTROL = 2;
}
