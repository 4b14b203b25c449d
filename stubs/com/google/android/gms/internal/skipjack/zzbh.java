// Stand-in for Google AdSense for Search native ads: com.google.android.gms.internal.skipjack.zzbh (view decoration; nothing to draw here).
package com.google.android.gms.internal.skipjack;

import android.view.View;

final class zzbh {
    private static final zzbh INSTANCE = new zzbh();

    static zzbh zza() {
        return INSTANCE;
    }

    /** Sets a rounded border on a view. */
    void zza(View view, boolean rounded) {
    }
}
