/*
 * Copies an input stream into a file in the app's cache directory and returns its path. Also
 * provides a float array copy, angle wrapping to [0, 2pi) used by ESGeometry, and a map of soft
 * bitmap references.
 */
package com.rallerex.android.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.nio.FloatBuffer;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ESUtilities {
    public static final ConcurrentHashMap<String, SoftReference<Bitmap>> sSoftBitmapCache;

    static {

        // The third argument true orders entries by access, so the eldest is the least recently
        // used; removeEldestEntry runs after each put.
        LinkedHashMap<String, Bitmap> sHardBitmapCache = new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {

            @Override
            protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
                // Above 32 entries the eldest moves into sSoftBitmapCache as a soft reference,
                // which the garbage collector may clear.
                if (size() > 32) {
                    sSoftBitmapCache.put(eldest.getKey(), new SoftReference<>(eldest.getValue()));
                    return true;
                }
                return false;
            }
        };
        sSoftBitmapCache = new ConcurrentHashMap<>(16);
    }

    /**
     * Copies the first count floats of src into dst from index 0; fewer than count floats in src
     * throws BufferUnderflowException.
     */
    public static void memcpy(float[] dst, float[] src, int count) {
        FloatBuffer.wrap(src).get(dst, 0, count);
    }

    /**
     * Wraps radians into [0, 2pi): -pi/2 gives floor(-0.25) = -1 and so 3pi/2.
     */
    public static double modcrs(double theta) {
        return theta - Math.floor(theta / 6.283185307179586d) * 6.283185307179586d;
    }

    private static void saveDataFile(InputStream inStream, String dstFile) throws Exception {
        String dstDir = new File(dstFile).getParent();
        File file = new File(dstDir);
        if (!file.exists() && !file.mkdirs()) {
            throw new Exception(String.format(Locale.ENGLISH, "Failed to create directory: %s", dstDir));
        }
        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(dstFile);
            byte[] buffer = new byte[4096];
            // Copies in 4096-byte chunks until read returns -1; inStream is left open for the
            // caller.
            while (true) {
                int len = inStream.read(buffer);
                if (len == -1) {
                    break;
                }
                outStream.write(buffer, 0, len);
            }
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Throwable t) {
            // On any failure the output is closed and the original throwable rethrown; close
            // errors are only printed.
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            throw t;
        }
    }

    public static String saveDataToCache(Context context, InputStream inStream, String dstFileName) throws Exception {
        String state = Environment.getExternalStorageState();
        File cacheDir = Environment.MEDIA_MOUNTED.equals(state) ? context.getExternalCacheDir() : context.getCacheDir();
        // Only the last name part is kept, so a/b/c.png is written as c.png in the chosen cache
        // directory, replacing any file there.
        File dstFile = new File(cacheDir, new File(dstFileName).getName());
        String dstFilePath = dstFile.getCanonicalPath();
        saveDataFile(inStream, dstFilePath);
        return dstFilePath;
    }
}
