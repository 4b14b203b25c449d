/*
 * Caches typefaces loaded from app assets by asset name, shared across threads under one lock.
 */
package com.pelnonix.android.ypmobile.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class Typefaces {
    private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();


    public static Typeface get(Context c, String assetName) {
        synchronized (cache) {
            if (cache.containsKey(assetName) == false) {
                try {
                    final Typeface t = Typeface.createFromAsset(c.getAssets(), assetName);
                    cache.put(assetName, t);
                } catch (Exception e) {
                    // A failed load returns null without caching, so a later call retries it.
                    return null;
                }
            }
            return cache.get(assetName);
        }
    }
}
