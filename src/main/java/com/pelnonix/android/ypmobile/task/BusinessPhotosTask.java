/*
 * Loads photos for a business from blob/ypid through a YupTask, which returns the raw reply as a
 * string. The string is parsed here, and its relations array becomes BusinessPhoto objects.
 */
package com.pelnonix.android.ypmobile.task;

import android.content.Context;
import android.net.Uri;

import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.data.BusinessPhoto;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessPhotosTask extends Task<BusinessPhoto[]> {

    private YupTask m_task;

    public BusinessPhotosTask(Context context) {
        m_task = new YupTask(context);
    }

    /**
     * This must be called before execute, since it alone sets the path. Uri.encode escapes
     * characters such as a slash so the ypid stays one path segment.
     */
    public void setYpid(String ypid) {
        m_task.setPath("blob/ypid/" + Uri.encode(ypid));
    }

    public void setOffset(int offset) {
        m_task.setParam("offset", Integer.toString(offset));
    }

    public void setLimit(int limit) {
        m_task.setParam("limit", Integer.toString(limit));
    }

    @Override
    public BusinessPhoto[] execute() throws Exception {
        String json = m_task.execute();
        try {
            JSONArray array = new JSONObject(json).getJSONArray("relations");
            return BusinessPhoto.parseJSONArray(array);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
