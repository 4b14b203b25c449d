// Stand-in for Google AdSense for Search native ads: com.google.android.gms.internal.skipjack.zzbo, the tracker of clicked URLs (records nothing here).
package com.google.android.gms.internal.skipjack;

import android.net.Uri;

final class zzbo {
    void zza(Uri.Builder uri, String animationId) {
    }
}
