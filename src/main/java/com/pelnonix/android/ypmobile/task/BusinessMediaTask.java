/*
 * Fetches the media gallery of a business, identified by ypid, from the business media endpoint
 * and wraps its items in a MediaData. Offset and limit setters page the request. A reply with no
 * media object, or one with an empty or missing data array, gives null instead of an empty result.
 */
package com.pelnonix.android.ypmobile.task;

import android.content.Context;

import com.pelnonix.android.task.Task;
import com.pelnonix.android.ypmobile.data.MediaData;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusinessMediaTask extends Task<MediaData> {

    private final SyndicationTask m_task;

    public BusinessMediaTask(Context context, String ypid) {
        m_task = new SyndicationTask(context);
        m_task.setPath("v2/consumer/business/media");
        m_task.setParam("additional_media", true);
        m_task.setParam("ypid", ypid);
        m_task.setParam("fix_gallery", "true");
    }

    /**
     * Paging uses the short keys o and h for offset and limit, e.g. offset 20 with limit 10 asks
     * for items 20 to 29.
     */
    public void setOffset(int offset) {
        m_task.setParam("o", Integer.toString(offset));
    }

    public void setLimit(int limit) {
        m_task.setParam("h", Integer.toString(limit));
    }

    @Override
    public MediaData execute() throws Exception {
        JSONObject response = m_task.execute();
        return parseMediaData(response);
    }

    private static MediaData parseMediaData(JSONObject response) {
        JSONObject mediaObject = response.optJSONObject("media");
        if (mediaObject == null) {
            return null;
        }

        // Only the data array is read. The type argument lets parseMediaByType read any array key
        // inside the media object.
        MediaData data = parseMediaByType(mediaObject, "data");

       if (data != null) {
           // total_count is recorded only when items exist. It defaults to 0 when missing, and it
           // is lost when the data array is empty because data is null then.
           data.totalCount = mediaObject.optInt("total_count");
       }

        return data;
    }

    private static MediaData parseMediaByType(JSONObject mediaObject, String type) {
        JSONArray array = mediaObject.optJSONArray(type);

        // An empty array is treated the same as a missing one, so MediaData is never built with
        // zero items.
        if (array != null && array.length() > 0) {
            return new MediaData(array);
        }

        return null;
    }
}
