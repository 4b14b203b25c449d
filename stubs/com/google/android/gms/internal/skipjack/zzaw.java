// Stand-in for Google AdSense for Search native ads: com.google.android.gms.internal.skipjack.zzaw, the container of an image ad.
package com.google.android.gms.internal.skipjack;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

final class zzaw extends LinearLayout implements zzbf {
    zzaw(Context context) {
        super(context);
    }

    /** Sets the width in pixels. */
    void zza(int width) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            lp.width = width;
        }
        setLayoutParams(lp);
    }

    @Override
    public View zza() {
        return this;
    }

    @Override
    public void zza(String value) {
    }
}
