/*
 * Builds image ads inside a zzaw container. zza adds two wrap-content ImageViews to the container,
 * the background first and then the foreground. zzb reads the "bu" and "fu" image URLs and the "w"
 * and "h" sizes, removes the container's padding from each size, and starts one async task per
 * image with the resulting width and height.
 */
package com.google.android.gms.internal.skipjack;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

/** Builder of image ads. */
public final class zzan extends zzbi {
    @Override
    protected final zzbf zza(Context context, zzaz attrs) {
        return new zzaw(context);
    }

    @Override
    protected final void zzb(Context context, zzbf adView, zzaz attrs) {
        zzaw container = (zzaw) adView;
        super.zzb(context, container, attrs);
        String bgUrl = attrs.zza("bu", "");
        String fgUrl = attrs.zza("fu", "");
        int widthAttr = attrs.zza("w", -1, context);
        // With the default of -1 the width is negative, so container.zza is skipped. For example,
        // w=300 with 10 px of padding on each side gives 280.
        int width = widthAttr - container.getPaddingLeft() - container.getPaddingRight();
        if (width > 0) {
            container.zza(width);
        }
        int heightAttr = attrs.zza("h", -1, context);
        // Unlike the width, the height is not checked for being positive and is passed to the
        // image tasks as is.
        int height = heightAttr - container.getPaddingTop() - container.getPaddingBottom();
        new zzaq(this, bgUrl, width, height, context, container).execute(new Void[0]);
        new zzap(this, fgUrl, width, height, context, container).execute(new Void[0]);
    }

    @Override
    protected final void zza(Context context, zzbf adView, zzaz attrs) {
        zzaw container = (zzaw) adView;
        super.zza(context, container, attrs);
        // The background view is added before the foreground, so the foreground is the later child
        // of the container.
        ImageView bgImageView = new ImageView(context);
        bgImageView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        container.addView(bgImageView);
        ImageView fgImageView = new ImageView(context);
        fgImageView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        container.addView(fgImageView);
    }
}
