// Stand-in for Google AdSense for Search native ads: com.google.android.gms.internal.skipjack.zzaz, the attributes of an ad template.
// The stand-in has no templates, so it holds no attributes and every lookup gives its default.
package com.google.android.gms.internal.skipjack;

import android.content.Context;

final class zzaz {
    /** The orientation ("ROW" or "COLUMN"). */
    Object zza(String dflt) {
        return dflt;
    }

    /** The gravity name. */
    String zzb(Object dflt) {
        return dflt == null ? null : dflt.toString();
    }

    /** A number attribute. */
    int zza(String key, int dflt) {
        return dflt;
    }

    /** A size attribute in pixels. */
    int zza(String key, int dflt, Context context) {
        return dflt;
    }

    /** A text attribute. */
    String zza(String key, String dflt) {
        return dflt;
    }
}
