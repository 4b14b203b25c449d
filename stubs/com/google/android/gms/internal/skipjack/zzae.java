// Stand-in for Google AdSense for Search native ads: com.google.android.gms.internal.skipjack.zzae (sets up the request executor; nothing to do here).
package com.google.android.gms.internal.skipjack;

import android.content.Context;

final class zzae {
    private zzae() {
    }

    static void zza(zzz executor, Context context) {
    }
}
