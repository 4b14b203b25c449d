// Stand-in for Google AdSense for Search native ads: com.google.android.gms.internal.skipjack.zzn, the engine behind SearchAdController.
// It loads no ads: every load answers "no fill" to the listener on the main thread.
package com.google.android.gms.internal.skipjack;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.afsn.AdListener;
import com.google.android.gms.ads.afsn.search.SearchAdOptions;
import com.google.android.gms.ads.afsn.search.SearchAdRequest;

public final class zzn {
    /** The code of a request that was answered with no ad. */
    private static final int NO_FILL = 3;

    private final Context zza;
    private final AdListener zzb;

    public zzn(Context context, String pubId, String unitId, SearchAdOptions options, AdListener listener) {
        zza = context;
        zzb = listener;
    }

    /** An empty ad view. */
    public final View zza() {
        return new FrameLayout(zza);
    }

    /** Loads ads for a request. */
    public final void zza(SearchAdRequest request) {
        noFill();
    }

    /** Loads more ads. */
    public final void zzb() {
        noFill();
    }

    /** Fills an ad view: there is no ad to put in it. */
    public final void zza(View adView, String adsReq) {
    }

    /** Number of ads loaded. */
    public final int zzc() {
        return 0;
    }

    /** Experiment status: not selected. */
    public final int zzd() {
        return 0;
    }

    private void noFill() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (zzb != null) {
                    zzb.onAdFailedToLoad(NO_FILL);
                }
            }
        });
    }
}
