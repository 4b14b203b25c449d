// Stand-in for Google AdSense for Search native ads: com.google.android.gms.internal.skipjack.zzat, the container of a linear ad.
package com.google.android.gms.internal.skipjack;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

final class zzat extends LinearLayout implements zzbf {
    zzat(Context context) {
        super(context);
    }

    @Override
    public View zza() {
        return this;
    }

    @Override
    public void zza(String value) {
    }
}
