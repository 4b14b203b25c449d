// Stand-in for Google AdSense for Search native ads: com.google.android.gms.internal.skipjack.zzbe, what is known about a click on an ad.
package com.google.android.gms.internal.skipjack;

import java.util.HashMap;
import java.util.Map;

final class zzbe {
    private final String zza;
    private final Map<String, String> zzb = new HashMap<>();

    zzbe(String nb) {
        zza = nb;
    }

    /** Parameters for the click URL. */
    Map<String, String> zzf() {
        return zzb;
    }

    /** The "nb" value, or null. */
    String zzg() {
        return zza;
    }
}
