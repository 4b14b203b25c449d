/*
 * Builds a photo URL on the CDN host from a path and optional size and crop settings, then
 * downloads the image bytes. Setters only store values, and buildRequestUrl composes the URL when
 * execute runs, so the settings can be set in any order.
 */
package com.pelnonix.android.ypmobile.task;

import android.content.Context;

import com.pelnonix.android.task.HttpTask;
import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.data.Data;

public class PhotoCDNTask extends Task<byte[]> {

    /**
     * The host is read once, when the task is created, so later changes to the debug setting don't
     * affect this instance.
     */
    private final String HOST_URL = Data.debugSettings().cdnUrl().get();

    private String m_path;
    private int m_width;
    private int m_height;
    private boolean m_crop;

    public PhotoCDNTask(Context context)
    {
    }

    public void setPath(String path) {
        m_path = path;
    }

    public void setWidth(int width) {
        m_width = width;
    }

    public void setHeight(int height) {
        m_height = height;
    }

    public void setCrop(boolean crop) {
        m_crop = crop;
    }

    @Override
    public byte[] execute() throws Exception {
        String url = buildRequestUrl();

        HttpTask task = new HttpTask(url);
        return task.execute();
    }

    public String buildRequestUrl() {
        StringBuilder builder = new StringBuilder(HOST_URL);
        builder.append(m_path);
        formFileName(builder);
        return builder.toString();
    }

    /**
     * A suffix is appended only when width is positive. Example: width 200, height 150 and crop
     * true give "_200x150_crop.jpg"; width 200 with height 0 gives "_200.jpg"; width 0 adds
     * nothing and leaves the bare path.
     */
    private void formFileName(StringBuilder builder) {
        if (m_width > 0) {
            builder.append("_");
            builder.append(m_width);
            if (m_height > 0) {
                builder.append("x");
                builder.append(m_height);
            }
            if (m_crop) {
                builder.append("_crop");
            }
            builder.append(".jpg");
        }
    }

}
