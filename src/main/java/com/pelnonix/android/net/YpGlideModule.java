/*
 * Configures Glide at app startup by sizing its disk cache, memory cache and bitmap pool from one
 * share of the maximum heap, and makes ARGB_8888 the default decode format.
 */
package com.pelnonix.android.net;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

public class YpGlideModule extends AppGlideModule {

	@Override
	public void applyOptions(Context context, GlideBuilder builder){
		int heapSize = (int) Runtime.getRuntime().maxMemory();
		// One sixth of the maximum heap, so 192 MB gives 32 MB. The same byte limit is used for
		// all three caches below.
		int memoryCacheSize = heapSize / 6;

		builder.setDiskCache(new InternalCacheDiskCacheFactory(context, memoryCacheSize));
		builder.setMemoryCache(new LruResourceCache(memoryCacheSize));
		builder.setBitmapPool(new LruBitmapPool(memoryCacheSize));
		builder.setDefaultRequestOptions(new RequestOptions()
				.format(DecodeFormat.PREFER_ARGB_8888)
		);
	}
}
