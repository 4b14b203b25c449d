// Stand-in for Google AdSense for Search native ads: com.google.android.gms.internal.skipjack.zzbc, a handler of clicks on an ad.
package com.google.android.gms.internal.skipjack;

import android.view.View;

interface zzbc {
    void zza(View view, String url, zzbe clickInfo);
}
