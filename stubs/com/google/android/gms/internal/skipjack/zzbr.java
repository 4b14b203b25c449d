// Stand-in for Google AdSense for Search native ads: com.google.android.gms.internal.skipjack.zzbr (per-context setup; nothing to do here).
package com.google.android.gms.internal.skipjack;

import android.content.Context;

final class zzbr {
    private zzbr() {
    }

    static void zza(Context context) {
    }
}
