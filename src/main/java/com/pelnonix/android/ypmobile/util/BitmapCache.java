/*
 * Keeps images by URL, in insertion order, as PNG bytes, and saves and restores them through the
 * DataBlob methods. put compresses a Bitmap into bytes. get decodes those bytes again. marshall
 * writes the URL list and then one byte entry per URL. unmarshall reads the entries back by the
 * same index. CREATOR rebuilds a cache from a Parcel through the inherited readFromParcel.
 */
package com.pelnonix.android.ypmobile.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.data.DataBlobStream;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Images kept by URL, stored as PNG bytes so the cache can be saved with the session it belongs
 * to.
 */
public class BitmapCache extends DataBlob {

    private final Map<String, byte[]> m_images = new LinkedHashMap<>();

    public Bitmap get(String url) {
        byte[] data = m_images.get(url);
        // An unknown URL gives null. Each hit decodes the bytes afresh, so every call returns a
        // new Bitmap.
        return data != null ? BitmapFactory.decodeByteArray(data, 0, data.length) : null;
    }

    public void put(String url, Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 does not change the bytes. A second put for
        // the same URL replaces the earlier bytes.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        m_images.put(url, out.toByteArray());
    }

    /**
     * The URLs go under "urls" and each image under "image<index>" in the same order.
     */
    @Override
    public byte[] marshall() {
        DataBlobStream stream = new DataBlobStream();
        String[] urls = m_images.keySet().toArray(new String[0]);
        stream.write("urls", urls);
        for (int i = 0; i < urls.length; i++) {
            stream.write("image" + i, m_images.get(urls[i]));
        }
        return stream.marshall();
    }

    @Override
    public void unmarshall(byte[] blob) {
        DataBlobStream stream = new DataBlobStream(blob);
        // The old images are dropped before reading, so a blob without "urls" leaves the cache
        // empty.
        m_images.clear();
        String[] urls = stream.readStringArray("urls");
        if (urls == null) {
            return;
        }
        for (int i = 0; i < urls.length; i++) {
            byte[] data = stream.readByteArray("image" + i);
            // When an image is missing from the blob, its URL is skipped. Later entries still pair
            // up, because each index is read from its own key.
            if (data != null) {
                m_images.put(urls[i], data);
            }
        }
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator<BitmapCache>() {
        @Override
        public BitmapCache createFromParcel(Parcel source) {
            BitmapCache cache = new BitmapCache();
            cache.readFromParcel(source);
            return cache;
        }

        @Override
        public BitmapCache[] newArray(int size) {
            return new BitmapCache[size];
        }
    };
}
