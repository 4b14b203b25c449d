// Stand-in for Google AdSense for Search native ads: com.google.android.gms.internal.skipjack.zzs, the handler of errors in ad code.
package com.google.android.gms.internal.skipjack;

import android.util.Log;

final class zzs {
    void zza(Throwable t) {
        Log.e("AdSense for Search", "error", t);
    }
}
