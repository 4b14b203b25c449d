/*
 * Provides an ImageView that also acts as a zzbf. zza loads an image from a URL through a zzau
 * async task, adding "https:" in front of scheme-relative URLs. onMeasure turns on
 * adjustViewBounds when the drawable's intrinsic size exceeds the size given by the measure spec.
 */
package com.google.android.gms.internal.skipjack;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/** Adjusts its bounds if the image exceeds the measured size. */
public final class zzar extends ImageView implements zzbf {
    public zzar(Context context) {
        super(context);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        // Without a drawable there is no intrinsic size to compare, so the default measurement is
        // used.
        if (drawable == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        int maxWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int maxHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        // The flag is only ever set to true here, never back to false, so once enabled it stays
        // on. For example, a 400 px wide drawable with a 300 px spec size enables it.
        if (width > maxWidth || height > maxHeight) {
            setAdjustViewBounds(true);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public final void zza(String imageUrl) {
        if (imageUrl.startsWith("//")) {
            String urlStr = String.valueOf(imageUrl);
            imageUrl = urlStr.length() != 0
                    ? "https:".concat(urlStr) : new String("https:");
        }
        new zzau(this, imageUrl).execute(new Void[0]);
    }

    @Override
    public final View zza() {
        return this;
    }
}
