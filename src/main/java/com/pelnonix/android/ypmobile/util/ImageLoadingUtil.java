/*
 * Loads image URLs or paths into ImageViews with Glide through one shared instance, created when
 * the class loads. Both loading methods centre-crop the image and cache the transformed resource
 * on disk. setGlideImageLoading forces a Bitmap request with asBitmap, while
 * setGlideImageCenterCrop lets Glide choose the resource type. clearGlideImage cancels any pending
 * load for the view and releases what Glide holds for it.
 */
package com.pelnonix.android.ypmobile.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Class to load images into image views with Glide
 *
 */

public class ImageLoadingUtil {

    private static final ImageLoadingUtil mInstance = new ImageLoadingUtil();

    public static ImageLoadingUtil getInstance() {
        return mInstance;
    }

    private ImageLoadingUtil() {
    }

    public void setGlideImageLoading(Context context, String loadVal, ImageView imageView) {
        try {
            RequestBuilder<Bitmap> bitmapTypeRequest = Glide.with(context).asBitmap();
            bitmapTypeRequest = bitmapTypeRequest.load(loadVal);
            bitmapTypeRequest
                    .apply(new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                    .into(imageView)
            ;
        } catch (IllegalArgumentException ex){
            // Glide.with throws IllegalArgumentException for an activity that has been destroyed.
            // The failure is only logged with the view's tag, and the view keeps whatever it was
            // showing.
            Log.wtf("Glide-Tag", "TAG: "+ imageView.getTag());
        }
    }

    public void setGlideImageCenterCrop(Context context, String loadVal, ImageView imageView) {
        try {
            Glide.with(context)
                    .load(loadVal)
                    .apply(new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                    .into(imageView)
            ;
        } catch (IllegalArgumentException ex){
            Log.wtf("Glide-Tag", "TAG: "+ imageView.getTag());
        }
    }

    public void clearGlideImage(Context context, ImageView imageView) {
        // Call this before reusing or discarding the view so that a late load does not land in it.
        Glide.with(context).clear(imageView);
    }

}
