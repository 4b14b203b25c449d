// Stand-in for Google AdSense for Search native ads: com.google.android.gms.internal.skipjack.zzbi, the base of the ad view builders (zzan, zzao).
package com.google.android.gms.internal.skipjack;

import android.content.Context;

abstract class zzbi {
    /** Creates the view. */
    protected abstract zzbf zza(Context context, zzaz attrs);

    /** Lays out the view. */
    protected void zza(Context context, zzbf adView, zzaz attrs) {
    }

    /** Fills the view. */
    protected void zzb(Context context, zzbf adView, zzaz attrs) {
    }
}
